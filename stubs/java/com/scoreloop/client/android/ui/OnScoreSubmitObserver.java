/* Stand-in for the Scoreloop SDK (not served; score services are not rebuilt): only what the app calls. */
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver
{
    void onScoreSubmit(int status, Exception error);
}
