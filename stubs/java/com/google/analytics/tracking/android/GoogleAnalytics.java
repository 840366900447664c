/* Stand-in for Google Analytics for Android (not served): only what the app calls; it logs each call. */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics
{
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        if (instance == null)
        {
            Log.i("GoogleAnalytics", "started for " + context.getPackageName());
            instance = new GoogleAnalytics();
        }
        return instance;
    }
}
