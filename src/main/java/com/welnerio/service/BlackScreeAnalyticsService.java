/*
 * Posts an "exception" string and the stored user id to the server on a background worker, and
 * only when a network is available. The response is stored in result but never read, and any
 * failure is only printed.
 */
package com.welnerio.service;

import android.app.IntentService;
import android.content.Intent;

import com.welnerio.http.RestClient;
import com.welnerio.preferences.Preferences;
import com.welnerio.utils.CommonUtils;

public class BlackScreeAnalyticsService extends IntentService
{
    public BlackScreeAnalyticsService()
    {
        super("BlackScreeAnalyticsService");
    }
    public String strException="";
    private String result = "";


    @Override
    protected void onHandleIntent(Intent intent)
    {
        // An intent without extras sends nothing.
        if(intent.getExtras()!= null)
        {
            strException = intent.getExtras().getString("exception");
            blackScreenAnaytics(strException);
        }
    }

    public void blackScreenAnaytics(String strException)
    {
        try
        {
            if(CommonUtils.isNetworkAvailable(this))
            {
                RestClient mRestClient = new RestClient("http://c.sound-service.example/rest/v9/api/screen/");
                mRestClient.addParam("user_id",Preferences.getPreference(this, "user_id"));
                mRestClient.addParam("exception",strException);
                result = mRestClient.execute(RestClient.RequestMethod.POST);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
