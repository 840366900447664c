/* Stand-in for the InMobi SDK (not served; ad services are not rebuilt): only what the app calls. */
package com.inmobi.androidsdk;

public class IMAdRequest
{
    public enum ErrorCode
    {
    }

    public void setTestMode(boolean testMode)
    {
        // No real ads are served, so there is no test mode to switch.
    }
}
