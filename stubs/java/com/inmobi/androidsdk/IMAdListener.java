/* Stand-in for the InMobi SDK (not served; ad services are not rebuilt): only what the app calls. */
package com.inmobi.androidsdk;

public interface IMAdListener
{
    void onAdRequestCompleted(IMAdView adView);

    void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode);

    void onShowAdScreen(IMAdView adView);

    void onDismissAdScreen(IMAdView adView);

    void onLeaveApplication(IMAdView adView);
}
