/* Stand-in for Google Analytics for Android (not served): only what the app calls; it logs each call. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker
{
    private static final EasyTracker INSTANCE = new EasyTracker();

    public static EasyTracker getInstance()
    {
        return INSTANCE;
    }

    public void activityStart(Activity activity)
    {
        Log.i("EasyTracker", "start " + activity.getLocalClassName());
    }

    public void activityStop(Activity activity)
    {
        Log.i("EasyTracker", "stop " + activity.getLocalClassName());
    }
}
