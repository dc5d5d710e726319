/*
 * Application subclass that keeps a process-wide visibility flag and hands out Google Analytics
 * trackers. MainActivity sets the flag through activityResumed in onResume and goToBackground in
 * onPause, so the flag is true only while that activity is between those calls.
 */
package com.obleno.inspira.ui;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class BaseActivity extends Application{

    private static final String TAG = BaseActivity.class.getName();
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    private Tracker mTrackers;

    /**
     * Static, so every class in the process reads one value, and it starts false.
     */
    private static boolean activityVisible;

    public BaseActivity(){
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void goToBackground(){
        activityVisible = false;
    }

    public static void activityResumed() {
        if(!isActivityVisible()) {
            activityVisible = true;
        }
    }

    /**
     * Each call builds a fresh Tracker for PROPERTY_ID from the GoogleAnalytics singleton, rather
     * than reusing one.
     */
    public synchronized Tracker getTracker() {
        Tracker t = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
        return t;
    }
}
