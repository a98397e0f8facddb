/*
 * Reacts to connectivity changes. When NetworkUtil reports a connection, it shows a toast, starts
 * SaveMobileNumberService if the mobile number is verified, and starts the three upload services
 * for videos, own sounds and favourites. When offline it only sets the message, which that path
 * never shows.
 */
package com.welnerio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welnerio.preferences.PrefEntity;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.SaveMobileNumberService;
import com.welnerio.service.UploadFavService;
import com.welnerio.service.UploadMySoundService;
import com.welnerio.service.UploadVelfieVideoService;
import com.welnerio.utils.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    /**
     * status and message are fields so that RefreshCurrentPage can read the message that onReceive
     * sets; onReceive must set it before the call.
     */
    boolean status;
    String message;
    String mycurrentclass;
    @Override
    public void onReceive(final Context context, final  Intent intent) 
    {
        status = NetworkUtil.getConnectivityStatus(context);
        if(status==true)
        {
            message="Your device is currently connected to the Internet.";
            RefreshCurrentPage(context);
            syncVelfieVideos(context);
            syncMySounds(context);
            syncFavSounds(context);
        }
        else
        {
            message="Your device is currently not connected to the Internet.";
        }
    }
    private void RefreshCurrentPage(Context context)
    {
       Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
       // Only the value "1", which SimpleSmsReceiver stores after a code match, starts the save
       // service.
       if(Preferences.getPreference(context, PrefEntity.MOBILE_NUM_VARIFIED).equalsIgnoreCase("1"))
       {
    	   Intent serviceIntent = new Intent(context, SaveMobileNumberService.class);
    	   context.startService(serviceIntent);
       }
       
    }
	/**
	 * Each sync method only starts its service; the service does its work after this receiver
	 * returns.
	 */
	private void syncVelfieVideos(Context context) {
  			Intent uploadVideoIntent = new Intent(context, UploadVelfieVideoService.class);
  			context.startService(uploadVideoIntent);
  		}
	private void syncMySounds(Context context)
	{
		Intent uploadMySoundIntent = new Intent(context, UploadMySoundService.class);
		context.startService(uploadMySoundIntent);
		
	}
	private void syncFavSounds(Context context)
	{
		Intent uploadFavIntent = new Intent(context, UploadFavService.class);
		context.startService(uploadFavIntent);
		
	}
    
}
