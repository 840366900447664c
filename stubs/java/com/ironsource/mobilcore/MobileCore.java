/* Stand-in for the MobileCore SDK (not served; ad services are not rebuilt): only what the app calls. */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

/** The offer wall, shown as a plain dialog that confirms to its callback when it closes. */
public class MobileCore
{
    public enum LOG_TYPE
    {
        PRODUCTION
    }

    public static void init(Activity activity, String developerHash, LOG_TYPE logType)
    {
        Log.i("MobileCore", "init " + developerHash);
    }

    public static void showOfferWall(Activity activity, final CallbackResponse callback)
    {
        AlertDialog offerWall = new AlertDialog.Builder(activity).setTitle("Offer wall")
            .setNegativeButton("Close", null).create();
        offerWall.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                callback.onConfirmation(CallbackResponse.TYPE.CLOSED);
            }
        });
        offerWall.show();
    }
}
