/*
 * Reads the rows not yet synced from MySoundDatabase and skips those not flagged as the user's
 * own. Each remaining sound file is uploaded in one multipart POST together with its tags, title,
 * lyrics and language, the user id and the stored location. A row is marked synced only when the
 * reply's code is the string 200, and the update matches on local path plus the my-sound flag 1.
 * Each sound runs in its own try, so one bad file or reply does not stop the others, and a row
 * that fails keeps its unsynced value.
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

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads the user's own sounds that were saved offline (sync_to_server_my_sound 0) the way
 * AddThreeTag does, and marks each uploaded one as synced.
 */
public class UploadMySoundService extends IntentService
{
    public UploadMySoundService()
    {
        super("UploadMySoundService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        MySoundDatabase mySoundDatabase = new MySoundDatabase(getApplicationContext());
        ArrayList<SoundModel> unsynced = mySoundDatabase.getUnSyncMySoundData(0);
        if (unsynced == null)
            return;
        for (SoundModel model : unsynced)
        {
            // Catalogue rows carry sync_to_server_my_sound 0 as well; only the user's own are sent.
            if (!"1".equals(model.getIsMySound()))
                continue;
            try
            {
                // A LinkedHashMap keeps insertion order, so the text parts go out in this order,
                // followed by the file.
                LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
                fields.put("SoundTags", model.getTags());
                fields.put("SoundTitle", model.getSoundName());
                fields.put("SoundLyrics", model.getSoundLyrics());
                // Sounds sent from here are always marked as not featured.
                fields.put("Featured", "0");
                fields.put("UserId", Preferences.getPreference(this, "user_id"));
                // Latitude and longitude are joined by a semicolon, e.g. 12.5;77.6; with neither
                // stored the field is just a semicolon.
                fields.put("Location", Preferences.getPreference(this, "current_latitude") + ";"
                        + Preferences.getPreference(this, "current_longitude"));
                fields.put("Language", model.getLanguage());
                String result = postMultipart("https://c.tagsound.example/rest/v9/api/addSound/", fields,
                        "SoundFile", new File(model.getLocalPath()), "audio/mp3");
                if (new JSONObject(result).getString("code").equals("200"))
                {
                    ContentValues values = new ContentValues();
                    values.put(MySoundDatabase.KEY_SYNC_TO_SERVER_MY_SOUND, 1);
                    // Only rows with this local path and the my-sound flag 1 are marked.
                    mySoundDatabase.mDatabase.update(MySoundDatabase.TABLE_MY_SOUND, values,
                            MySoundDatabase.KEY_LOCAL_PATH + "= ? AND " + MySoundDatabase.KEY_MY_SOUND + "= ?",
                            new String[] { model.getLocalPath(), "1" });
                }
            }
            catch (Exception e)
            {
                CommonUtils.showLog("my sound upload " + model.getLocalPath() + ": " + e);
            }
        }
    }

    /** Posts the fields and the file as a multipart form and returns the reply body. */
    static String postMultipart(String url, Map<String, String> fields, String fileField, File file, String mimeType)
            throws Exception
    {
        // BROWSER_COMPATIBLE mode writes only the Content-Disposition and Content-Type headers for
        // each part.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        for (Map.Entry<String, String> field : fields.entrySet())
        {
            // A null value becomes an empty text part, so every field name is always sent.
            entity.addPart(field.getKey(), new StringBody(field.getValue() == null ? "" : field.getValue(),
                    ContentType.create("text/plain", "UTF-8")));
        }
        // The file part takes the file's own name as its filename.
        entity.addPart(fileField, new FileBody(file, ContentType.create(mimeType), file.getName()));
        // Sent through RestClient's HttpURLConnection, as AddThreeTag does: the platform's legacy
        // Apache classes keep DefaultHttpClient from opening https connections.
        return new RestClient(url).post(entity);
    }
}
