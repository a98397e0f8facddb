/*
 * Sends velfie videos to the server as multipart posts and records each accepted one in the local
 * database so it is not sent again. An intent carrying a videoPath uploads only that video; any
 * other intent walks the rows getUnSyncVelfieData(0) returns and uploads those whose file is on
 * the device. Both paths meet in upload, which sets the sync flag only on a "200" reply. A failed
 * or rejected upload therefore leaves its row for the next batch run.
 */
package com.welnerio.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;

import com.welnerio.db.MyWelnerioDatabase;
import com.welnerio.model.WelneRioModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.utils.CommonUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Uploads velfie videos and marks their my_welnerio rows as synced: the one named in the extras
 * (soundID, videoPath, timestamp, feature), or without extras every row not yet synced.
 */
public class UploadVelfieVideoService extends IntentService
{
    public UploadVelfieVideoService()
    {
        super("UploadVelfieVideoService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        MyWelnerioDatabase myWelnerioDatabase = new MyWelnerioDatabase(getApplicationContext());
        // The timestamp extra is read as a long and sent as its decimal text; when it is absent it
        // becomes "0".
        if (intent != null && intent.getStringExtra("videoPath") != null)
        {
            upload(myWelnerioDatabase, intent.getStringExtra("soundID"), intent.getStringExtra("videoPath"),
                    String.valueOf(intent.getLongExtra("timestamp", 0)), intent.getStringExtra("feature"));
            return;
        }
        // A null list means there is nothing to send.
        ArrayList<WelneRioModel> unsynced = myWelnerioDatabase.getUnSyncVelfieData(0);
        if (unsynced == null)
            return;
        for (WelneRioModel model : unsynced)
        {
            // Rows restored from the server (DownloadVelfieVideoSoundService) have no file here.
            if (!new File(model.getLocalPath()).isFile())
                continue;
            upload(myWelnerioDatabase, String.valueOf(model.getSoundId()), model.getLocalPath(), model.getTimeStamp(),
                    model.getTags());
        }
    }

    private void upload(MyWelnerioDatabase myWelnerioDatabase, String soundId, String videoPath, String timestamp,
            String feature)
    {
        try
        {
            // A LinkedHashMap keeps the form fields in the order they are put, so they are posted
            // in that order.
            LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
            fields.put("user_id", Preferences.getPreference(this, "user_id"));
            fields.put("SoundId", soundId);
            fields.put("Featured", feature);
            fields.put("velfie_timestamp", timestamp);
            String result = UploadMySoundService.postMultipart("http://c.sound-service.example/rest/v9/api/uploadVelfie/",
                    fields, "VideoFile", new File(videoPath), "video/mp4");
            // The reply must be JSON with a "code" field; a reply without it, or one that is not
            // JSON, throws and is logged below like a network failure.
            if (new JSONObject(result).getString("code").equals("200"))
            {
                ContentValues values = new ContentValues();
                values.put(MyWelnerioDatabase.KEY_SYNC_TO_SERVER, 1);
                // The row is matched by soundId, the same value that was posted as SoundId.
                myWelnerioDatabase.updateColumnVelfie(soundId, values);
            }
        }
        catch (Exception e)
        {
            // Every failure is only logged and no sync flag is set, so an unsynced row is offered
            // again by the next batch run.
            CommonUtils.showLog("velfie upload " + videoPath + ": " + e);
        }
    }
}
