/*
 * Sends a sound's favourite flag to the server in the background, then records in the local sound
 * database whether the request succeeded. onHandleIntent reads the "SoundId", "isFav" and
 * "feature" extras into fields. addFav posts them together with the stored user id. SetSync then
 * writes 1 or 0 into that sound's row. The fields are shared so that SetSync can find the row by
 * SoundId and feature without taking them as arguments.
 */
package com.welnerio.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import com.welnerio.db.MySoundDatabase;
import com.welnerio.http.RestClient;
import com.welnerio.preferences.Preferences;
import com.welnerio.utils.CommonUtils;
import com.velfie.Consts;

import org.json.JSONObject;

public class AddFavService extends IntentService
{
    private final String TAG = this.getClass().getSimpleName();
    private MySoundDatabase mySoundDatabase;
    private String SoundId = "",isFav = "",result = "",feature="";

    public AddFavService()
    {
        super("AddFavService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // The database handle is created for each intent so that SetSync has one when addFav
        // finishes.
        mySoundDatabase = new MySoundDatabase(getApplicationContext());
        if(intent.getExtras() != null)
        {
            SoundId = intent.getExtras().getString("SoundId");
            isFav = intent.getExtras().getString("isFav");
            feature = intent.getExtras().getString("feature");
            CommonUtils.showLog("feature: "+feature);
        }
        // If the id or the flag is empty, no request is made and the row's sync column is left as
        // it was.
        if(!SoundId.equals("") && !isFav.equals(""))
        {
            addFav(SoundId,isFav);
        }
    }

    public void addFav(String SoundId,String isFav)
    {
        RestClient mRestClient = new RestClient("http://c.sound-service.example/rest/v9/api/Favourites/");
        mRestClient.addParam("UserId", Preferences.getPreference(AddFavService.this, "user_id"));
        mRestClient.addParam("SoundId", SoundId);
        mRestClient.addParam("isFav", isFav);
        mRestClient.addParam("Featured",feature);
        try
        {
            result = mRestClient.execute(RestClient.RequestMethod.POST);
            // Only a JSON body whose "code" is 200 writes 1. A null response, any other code, or
            // an exception while posting or parsing writes 0.
            if (result != null)
            {
                if (Consts.IS_DEBUG)
                {
                    Log.e(TAG, "add fav response : " + result);
                }
                JSONObject mainJsonObj = new JSONObject(result);
                if (mainJsonObj.getInt("code") == 200)
                {
                    SetSync(1);
                }
                else
                {
                    SetSync(0);
                }
            }
            else
            {
                SetSync(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            SetSync(0);
        }
    }

    private void SetSync(int syncValue)
    {
        ContentValues mEntites = new ContentValues();
        mEntites.put("sync_to_server_fav_my_sound", String.valueOf(syncValue));
        // The row is found by the SoundId and feature fields set in onHandleIntent, not by
        // addFav's own SoundId parameter.
        mySoundDatabase.updateColumn(SoundId,feature, mEntites);
        CommonUtils.showLog("set sync: "+SoundId+" - "+syncValue);
    }

}
