/* Stand-in for the StartApp SDK (not served; ad services are not rebuilt): only what the app calls. */
package com.startapp.android.publish;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An interstitial. loadAd caches an ad later on the main looper and reports it to the listener
 * handed in; showAd shows a cached ad as a plain dialog and is false when none is cached.
 */
public class StartAppAd implements Ad
{
    private final Context context;
    private boolean loaded;

    public StartAppAd(Context context)
    {
        this.context = context;
    }

    public void loadAd()
    {
        loadAd(null);
    }

    public void loadAd(final AdEventListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                loaded = true;
                if (listener != null)
                    listener.onReceiveAd(StartAppAd.this);
            }
        });
    }

    public boolean showAd()
    {
        if (!loaded)
            return false;
        loaded = false;
        new AlertDialog.Builder(context).setTitle("Interstitial").setNegativeButton("Close", null).show();
        return true;
    }

    public void onResume()
    {
        // No ad service session to resume.
    }

    public void onPause()
    {
        // No ad service session to pause.
    }
}
