/* Stand-in for the InMobi SDK (not served; ad services are not rebuilt): only what the app calls. */
package com.inmobi.androidsdk;

import android.app.Activity;

/** An interstitial that the app creates but never loads, so it reports nothing. */
public class IMAdInterstitial
{
    public IMAdInterstitial(Activity activity, String appId)
    {
    }

    public void setIMAdInterstitialListener(IMAdInterstitialListener listener)
    {
        // Never loaded, so the listener is never called.
    }
}
