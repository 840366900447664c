/* Stand-in for the MobileCore SDK (not served; ad services are not rebuilt): only what the app calls. */
package com.ironsource.mobilcore;

public interface CallbackResponse
{
    enum TYPE
    {
        CLOSED
    }

    void onConfirmation(TYPE type);
}
