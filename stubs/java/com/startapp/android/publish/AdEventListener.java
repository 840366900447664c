/* Stand-in for the StartApp SDK (not served; ad services are not rebuilt): only what the app calls. */
package com.startapp.android.publish;

public interface AdEventListener
{
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
