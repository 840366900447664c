/* Stand-in for the AdMob SDK (not served; ad services are not rebuilt): only what the app calls. */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner of the ad size, drawn as a plain block. Each loadAd reports an ad to the listener set
 * by the time it arrives, later on the main looper, unless the banner was destroyed.
 */
public class AdView extends View implements Ad
{
    private final AdSize size;
    private AdListener listener;
    private boolean destroyed;

    /**
     * adUnitId is ignored and every load succeeds, whereas AdMob requests a real ad.
     */
    public AdView(Activity activity, AdSize size, String adUnitId)
    {
        super(activity);
        this.size = size;
        setBackgroundColor(Color.rgb(250, 160, 30));
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (!destroyed && listener != null)
                    listener.onReceiveAd(AdView.this);
            }
        });
    }

    public void destroy()
    {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
    }
}
