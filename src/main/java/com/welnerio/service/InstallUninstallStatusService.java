/*
 * Runs once per start intent on the IntentService worker thread, posting the user id, the device's
 * ANDROID_ID and the status install as a form. The flag under IS_UPDATE_PKG_ON_SERVER is set only
 * when the JSON reply's code reads as the string 200. A failed request, a reply that isn't JSON or
 * any other code leaves the flag unset. The service never checks the flag itself, so every start
 * sends the report.
 */
package com.welnerio.service;

import android.app.IntentService;
import android.content.Intent;
import android.provider.Settings;

import com.welnerio.http.RestClient;
import com.welnerio.preferences.PrefEntity;
import com.welnerio.preferences.Preferences;
import com.welnerio.utils.CommonUtils;

import org.json.JSONObject;

/**
 * Tells the server that the app is installed for the logged-in user on this device, once:
 * is_pkg_update_server is set when the server has taken it.
 */
public class InstallUninstallStatusService extends IntentService
{
    public InstallUninstallStatusService()
    {
        super("InstallUninstallStatusService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        RestClient mRestClient = new RestClient("http://c.sound-service.example/rest/v9/api/installStatus/");
        // Sends an empty user_id when none is stored, because getPreference reads a missing key as
        // an empty string.
        mRestClient.addParam("user_id", Preferences.getPreference(this, PrefEntity.USER_ID));
        mRestClient.addParam("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        mRestClient.addParam("status", "install");
        try
        {
            String result = mRestClient.execute(RestClient.RequestMethod.POST);
            if (new JSONObject(result).getString("code").equals("200"))
                Preferences.setPreference(this, PrefEntity.IS_UPDATE_PKG_ON_SERVER, true);
        }
        catch (Exception e)
        {
            CommonUtils.showLog("install status: " + e);
        }
    }
}
