/* Stand-in for the AdMob SDK (not served; ad services are not rebuilt): only what the app calls. */
package com.google.ads;

public interface AdListener
{
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
