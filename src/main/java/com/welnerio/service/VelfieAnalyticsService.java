/*
 * Sends one screen-view hit to the application's app tracker for the screen named in the intent;
 * intents without that extra are ignored.
 */
package com.welnerio.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velfie.MyApp;

/**
 * Reports the screen named in the "analyticsScreen" extra as a screen view to Google Analytics.
 */
public class VelfieAnalyticsService extends IntentService
{
    public VelfieAnalyticsService()
    {
        super("VelfieAnalyticsService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null || intent.getStringExtra("analyticsScreen") == null)
            return;
        // The tracker keeps the screen name it is given, so the hit sent next is credited to that
        // screen.
        Tracker t = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
        t.setScreenName(intent.getStringExtra("analyticsScreen"));
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
