/*
 * Reads the favourites not yet synced from MySoundDatabase and posts each one on the worker
 * thread, one request per sound. A row is marked synced, with the column set to "1", only after
 * its reply's integer code is 200. A row whose request fails keeps its unsynced value. Each sound
 * has its own try, so one failure does not stop the rest.
 */
package com.welnerio.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;

import com.welnerio.db.MySoundDatabase;
import com.welnerio.http.RestClient;
import com.welnerio.model.SoundModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.utils.CommonUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends the favourite changes that did not reach the server (sync_to_server_fav_my_sound 0) as
 * AddFavService does, and marks each one sent as synced.
 */
public class UploadFavService extends IntentService
{
    public UploadFavService()
    {
        super("UploadFavService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        MySoundDatabase mySoundDatabase = new MySoundDatabase(getApplicationContext());
        ArrayList<SoundModel> unsynced = mySoundDatabase.getUnSyncMyfavSound(0);
        // A null list means there is nothing to send.
        if (unsynced == null)
            return;
        for (SoundModel model : unsynced)
        {
            try
            {
                RestClient mRestClient = new RestClient("http://c.sound-service.example/rest/v9/api/Favourites/");
                mRestClient.addParam("UserId", Preferences.getPreference(this, "user_id"));
                mRestClient.addParam("SoundId", model.getSoundID());
                mRestClient.addParam("isFav", model.getIsFavorite());
                mRestClient.addParam("Featured", model.getTags());
                String result = mRestClient.execute(RestClient.RequestMethod.POST);
                // getInt accepts code as a number or a numeric string; a missing code throws and
                // is logged like a failed request.
                if (new JSONObject(result).getInt("code") == 200)
                {
                    ContentValues values = new ContentValues();
                    values.put(MySoundDatabase.KEY_SYNC_TO_SERVER_FAV_MY_SOUND, "1");
                    // The update is keyed by sound id and tags, the same pair sent in the request.
                    mySoundDatabase.updateColumn(model.getSoundID(), model.getTags(), values);
                }
            }
            catch (Exception e)
            {
                CommonUtils.showLog("favourite sync " + model.getSoundID() + ": " + e);
            }
        }
    }
}
