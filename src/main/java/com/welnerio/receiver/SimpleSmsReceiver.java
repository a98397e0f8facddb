/*
 * Verifies the user's mobile number from an incoming SMS. Two seconds after the SMS arrives, it
 * reads the first message PDU from the extras. If the sender address contains the expected marker,
 * it takes the eighth space-separated word of the body, with dots turned to spaces, as the code.
 * When that code equals the stored RANDOM_NUMBER, it saves the code and marks the number verified.
 * If a network is available, it then posts the user id, mobile number and code through
 * CommonAsyncTask.
 */
package com.welnerio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.util.Log;

import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.preferences.PrefEntity;
import com.welnerio.preferences.Preferences;
import com.welnerio.utils.CommonUtils;
import com.velfie.Consts;

import java.util.LinkedHashMap;

public class SimpleSmsReceiver extends BroadcastReceiver {
	private static final String TAG = "Message recieved";
	Bundle bundle;
	String str = "", no = "";
    /**
     * The context is kept in mContext because MobileVarificationCodeMatched and
     * saveMobileNumberAPI run later, from the posted Runnable, and take no context argument.
     */
    CommonAsyncTask saveMobileNumberAsyncTask;
    Context mContext = null;
	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			mContext = context;
			 bundle = intent.getExtras();
			if (bundle != null) {
				
				 // A Handler made here binds to the thread running onReceive, so the Runnable runs
				 // on that thread after 2000 ms; the bundle is read from the field at that time.
				 Handler mHandler = new Handler();
				 mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
						
							   try {
									
									final SmsMessage[] message = new SmsMessage[bundle
											.size()];

									message[0] = SmsMessage
											.createFromPdu((byte[]) ((Object[]) bundle
													.get("pdus"))[0]);
		
									no = message[0].getOriginatingAddress();
									if ((no != null)
											&& (no.trim().contains("VELFIE"))) {
											 // split(" ")[7] is the eighth word, so a shorter body
											 // throws, the inner catch prints the error, and the
											 // SMS is ignored. Replacing "." with a space and then
											 // trimming strips a trailing full stop, so "1234."
											 // becomes "1234".
											 String FinalCode = message[0].getMessageBody().split(" ")[7];
											 FinalCode = FinalCode.replace(".", " ");
											 if(Consts.IS_DEBUG)
													Log.v(TAG, "Sms code :"+FinalCode.trim()+" no "+no+"  mscAdd "+message[0].getServiceCenterAddress());
										 
											 
											 if(Preferences.getPreference(context, PrefEntity.RANDOM_NUMBER).compareTo("")!=0)
											 {
												 if(Preferences.getPreference(context, PrefEntity.RANDOM_NUMBER).trim().equals(FinalCode.trim()))
												 {
													 Preferences.setPreference(context, PrefEntity.SMS_VARIFICATION_CODE, FinalCode.trim());
													 Preferences.setPreference(context, PrefEntity.MOBILE_NUM_VARIFIED, "1");
													 MobileVarificationCodeMatched();
											 	 }
											 }
									 
									}
								} catch (Exception e) {
									e.printStackTrace();
								} 
					
						}
					}, 2000);
		  }
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void MobileVarificationCodeMatched() 
	{
		try
		{
			Preferences.setPreference(mContext, PrefEntity.MOBILE_VERIFICATION_STATUS, "1");
			saveMobileNumberAPI();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}  

	@SuppressWarnings("unchecked")
	private void saveMobileNumberAPI() 
	{
		    
			if (CommonUtils.isNetworkAvailable(mContext)) {
	            
	            
	    		saveMobileNumberAsyncTask = new CommonAsyncTask(mContext, null, "key", 112);
	    		LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
	    		mParams.put("userId", Preferences.getPreference(mContext, PrefEntity.USER_ID));
	    		mParams.put("Mobile", Preferences.getPreference(mContext, PrefEntity.USER_MOBILE));
	    		mParams.put("code", Preferences.getPreference(mContext, PrefEntity.SMS_VARIFICATION_CODE));
	    		
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    			saveMobileNumberAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"https://api.soundapp.example/rest/v9/api/saveMobileNum/",mParams, "POST");
	                
	    		} else {
	    			saveMobileNumberAsyncTask.execute("https://api.soundapp.example/rest/v9/api/saveMobileNum/",mParams, "POST");
	    		}
				
	    	}
		
		
	}
}
