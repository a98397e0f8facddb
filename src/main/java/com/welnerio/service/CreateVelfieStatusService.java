/*
 * Posts one record to the server on a background worker. It carries the sound id, type and app
 * type extras, the stored user id, and the last saved location. Nothing is read back from the
 * response, and failures are only printed.
 */
package com.welnerio.service;

import android.app.IntentService;
import android.content.Intent;

import com.welnerio.http.RestClient;
import com.welnerio.preferences.Preferences;

public class CreateVelfieStatusService extends IntentService
{
    private final String TAG = this.getClass().getSimpleName();
    private String soundId = "",type = "",appType = "",result="";

    public CreateVelfieStatusService()
    {
        super("CreateVelfieStatusService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Without extras the request is still sent, using the fields' current values, which are
        // empty strings for the first intent.
        if (intent.getExtras() != null)
        {
            soundId = intent.getStringExtra("SoundID");
            type = intent.getStringExtra("type");
            appType = intent.getStringExtra("appType");
        }
        try
        {
            RestClient mRestClient = new RestClient("http://c.sound-service.example/rest/v9/api/addVideo/");
            mRestClient.addParam("user_id",Preferences.getPreference(this,"user_id"));
            mRestClient.addParam("soundRelationId",soundId);
            mRestClient.addParam("Type",type);
            mRestClient.addParam("App_type",appType);
            // The location is sent as "latitude;longitude" built from the preference keys that
            // GPSTracker writes, for example "12.5;77.6".
            mRestClient.addParam("Location",Preferences.getPreference(this,"current_latitude")+";"+Preferences.getPreference(this,"current_longitude"));
            result = mRestClient.execute(RestClient.RequestMethod.POST);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
