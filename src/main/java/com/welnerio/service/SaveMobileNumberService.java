/*
 * Posts the stored user id, mobile number and SMS code as one form on the worker thread, and only
 * logs the reply or the exception; nothing is stored or retried, whatever the server answers.
 */
package com.welnerio.service;

import android.app.IntentService;
import android.content.Intent;

import com.welnerio.http.RestClient;
import com.welnerio.preferences.PrefEntity;
import com.welnerio.preferences.Preferences;
import com.welnerio.utils.CommonUtils;

/**
 * Sends the verified mobile number and its SMS code to the server (saveMobileNum), as
 * SimpleSmsReceiver does when the code arrives.
 */
public class SaveMobileNumberService extends IntentService
{
    public SaveMobileNumberService()
    {
        super("SaveMobileNumberService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        RestClient mRestClient = new RestClient("https://api.soundapp.example/rest/v9/api/saveMobileNum/");
        // All three values come from preferences, so they must be saved before the service starts;
        // missing ones are sent as empty strings.
        mRestClient.addParam("userId", Preferences.getPreference(this, PrefEntity.USER_ID));
        mRestClient.addParam("Mobile", Preferences.getPreference(this, PrefEntity.USER_MOBILE));
        mRestClient.addParam("code", Preferences.getPreference(this, PrefEntity.SMS_VARIFICATION_CODE));
        try
        {
            CommonUtils.showLog("save mobile number: " + mRestClient.execute(RestClient.RequestMethod.POST));
        }
        catch (Exception e)
        {
            CommonUtils.showLog("save mobile number: " + e);
        }
    }
}
