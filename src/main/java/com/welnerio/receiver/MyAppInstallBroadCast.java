/*
 * Handles the install broadcast. It scans the intent extras for a "referrer" value, stores that
 * value trimmed, and sets the first-time referral flag to false. It then hands the same intent to
 * the Google Analytics CampaignTrackingReceiver and to Tracker. Any exception in the first part is
 * only printed, and Tracker still receives the intent afterwards.
 */
package com.welnerio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.mobileapptracker.Tracker;
import com.welnerio.preferences.PrefEntity;
import com.welnerio.preferences.Preferences;
import com.velfie.Consts;

import java.util.Iterator;
import java.util.Set;

public class MyAppInstallBroadCast extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try
		{
			String referrer = "";
			Bundle bundle = intent.getExtras();
	        if (bundle != null)
	        {
	            Set<String> keys = bundle.keySet();
	            Iterator<String> it = keys.iterator();
	           
	            while (it.hasNext())
	            {
	                String key = it.next();
	                
	                if(Consts.IS_DEBUG){
	                	Log.v("", "[" + key + "=" + bundle.get(key)+"]");
	                }
	                
	                // A compareTo result of 0 means an exact, case-sensitive match. When no such
	                // key exists, referrer stays the empty string, and the empty string is what
	                // gets stored.
	                if(key.compareTo("referrer")==0)
	                {
	                	referrer = (String)bundle.get(key);
	                }
	            }
	        }
	
	 		Preferences.setPreference(context, PrefEntity.REFERER_KEY, referrer.trim());
			Preferences.setPreference(context, PrefEntity.IS_FIRST_TIME_REFEER, false);
			new CampaignTrackingReceiver().onReceive(context, intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		Tracker tracker = new Tracker();
		tracker.onReceive(context, intent);
		
    }

}
