/*
 * A background worker whose handler does nothing, so starting it only runs and ends an empty job.
 */
package com.welnerio.service;

import android.app.IntentService;
import android.content.Intent;

public class GCMTokenUpdateService extends IntentService
{
    private String result;
    private String TAG = this.getClass().getSimpleName();
    public GCMTokenUpdateService()
    {
        super("GCMTokenUpdateService");
    }
    @Override
    protected void onHandleIntent(Intent intent)
    {
    }
}
