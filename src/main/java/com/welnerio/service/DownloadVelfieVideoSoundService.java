/*
 * Fetches the user's media lists from the server and copies them into two local databases. A POST
 * with the stored user id returns "Media_Details". Its "my_video" entries become WelneRioModel
 * rows in MyWelnerioDatabase, and its "my_sound" and "my_favourites" entries become SoundModel
 * rows in MySoundDatabase. Any missing key or parse error jumps to the catch: rows already
 * inserted stay, and the remaining lists are skipped.
 */
package com.welnerio.service;

import android.app.IntentService;
import android.content.Intent;

import com.welnerio.db.MySoundDatabase;
import com.welnerio.db.MyWelnerioDatabase;
import com.welnerio.http.RestClient;
import com.welnerio.model.SoundModel;
import com.welnerio.model.WelneRioModel;
import com.welnerio.preferences.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadVelfieVideoSoundService extends IntentService
{
    private final String TAG = this.getClass().getSimpleName();
    private String result = "";
    private MyWelnerioDatabase myWelnerioDatabase;
    private MySoundDatabase mySoundDatabase;

    public DownloadVelfieVideoSoundService()
    {
        super("CreateVelfieStatusService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            myWelnerioDatabase = new MyWelnerioDatabase(this);
            mySoundDatabase = new MySoundDatabase(this);

            RestClient mRestClient = new RestClient("http://c.sound-service.example/rest/v9/api/get_video_url/");
            mRestClient.addParam("user_id",Preferences.getPreference(this,"user_id"));
            result = mRestClient.execute(RestClient.RequestMethod.POST);
            if(result != null)
            {
                JSONObject mainJsonObj = new JSONObject(result);
                // getInt throws if "code" is missing, which ends the run in the catch. A code
                // other than 200 writes nothing.
                if(mainJsonObj != null && mainJsonObj.getInt("code") == 200)
                {
                    // getJSONObject and getJSONArray throw on a missing key, so a missing
                    // "my_video" list means neither sound list is stored either.
                    JSONObject mediaDetailObj = mainJsonObj.getJSONObject("Media_Details");
                    if(mediaDetailObj != null)
                    {
                        JSONArray myVideoArray = mediaDetailObj.getJSONArray("my_video");
                        if(myVideoArray != null && myVideoArray.length() > 0)
                        {
                            // Each video entry maps "SoundId" to a long id, "Name" to the uploader
                            // and "VideoUrl" to the URL, and is inserted one at a time.
                            for(int i = 0 ; i < myVideoArray.length(); i++)
                            {
                                JSONObject myVideoObj = myVideoArray.getJSONObject(i);
                                WelneRioModel velfieVideoModel = new WelneRioModel();
                                velfieVideoModel.setSoundId(myVideoObj.getLong("SoundId"));
                                velfieVideoModel.setSoundTitle(myVideoObj.getString("SoundTitle"));
                                velfieVideoModel.setSoundUploadedBy(myVideoObj.getString("Name"));
                                velfieVideoModel.setVideoURL(myVideoObj.getString("VideoUrl"));
                                myWelnerioDatabase.createValfee(velfieVideoModel);
                            }
                        }
                        // The video database is closed before the sound database is opened, so
                        // only one is open while the sound lists are written.
                        myWelnerioDatabase.closeDatabase();

                        // The sound database must be open before any createSound call here. It is
                        // closed after both sound lists are written.
                        mySoundDatabase.openDatabase();
                        JSONArray mySoundArray = mediaDetailObj.getJSONArray("my_sound");
                        if(mySoundArray != null && mySoundArray.length() > 0)
                        {
                            for(int i = 0 ; i< mySoundArray.length() ; i++)
                            {
                                JSONObject mySoundObj = mySoundArray.getJSONObject(i);
                                SoundModel soundModel = new SoundModel();
                                soundModel.setAddedBy(mySoundObj.getString("Name"));
                                // The server's "SoundName" holds the URL and "SoundTitle" holds
                                // the display name, which is why they go to setSoundUrl and
                                // setSoundName. "Featured" is stored as the tags.
                                soundModel.setSoundID(mySoundObj.getString("SoundId"));
                                soundModel.setSoundUrl(mySoundObj.getString("SoundName"));
                                soundModel.setSoundName(mySoundObj.getString("SoundTitle"));
                                soundModel.setLanguage(mySoundObj.getString("Language"));
                                soundModel.setSoundLyrics(mySoundObj.getString("SoundLyrics"));
                                soundModel.setTags(mySoundObj.getString("Featured"));
                                // These rows come from the server, so they are marked as the
                                // user's own sounds and flagged as already synced, both as own
                                // sound and as favourite.
                                soundModel.setIsMySound("1");
                                soundModel.setSyncMySoundToServer(1);
                                soundModel.setSyncMyfavToServer("1");
                                mySoundDatabase.createSound(soundModel,false);
                            }
                        }
                        JSONArray myFavoriteArray = mediaDetailObj.getJSONArray("my_favourites");
                        if(myFavoriteArray != null && myFavoriteArray.length() > 0)
                        {
                            for(int i = 0 ; i< myFavoriteArray.length() ; i++)
                            {
                                JSONObject myFavObj = myFavoriteArray.getJSONObject(i);
                                SoundModel soundModel = new SoundModel();
                                soundModel.setAddedBy(myFavObj.getString("Name"));
                                soundModel.setSoundID(myFavObj.getString("SoundId"));
                                soundModel.setSoundUrl(myFavObj.getString("SoundName"));
                                soundModel.setSoundName(myFavObj.getString("SoundTitle"));
                                soundModel.setLanguage(myFavObj.getString("Language"));
                                soundModel.setSoundLyrics(myFavObj.getString("SoundLyrics"));
                                soundModel.setTags(myFavObj.getString("Featured"));
                                // Favourites set only the favourite flag and its sync flag, and
                                // the own-sound fields keep SoundModel's defaults. A sound that
                                // appears in both lists is passed to createSound twice.
                                soundModel.setIsFavorite("1");
                                soundModel.setSyncMyfavToServer("1");
                                mySoundDatabase.createSound(soundModel,false);
                            }
                        }
                        mySoundDatabase.closeDatabase();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
