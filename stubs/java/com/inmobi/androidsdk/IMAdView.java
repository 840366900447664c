/* Stand-in for the InMobi SDK (not served; ad services are not rebuilt): only what the app calls. */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A 320x50 dp banner drawn as a plain block. Each load reports an ad to the listener set by the
 * time it arrives, later on the main looper.
 */
public class IMAdView extends View
{
    private IMAdListener listener;
    private IMAdRequest request;

    public IMAdView(Activity activity, int adSize, String appId)
    {
        super(activity);
        setBackgroundColor(Color.rgb(40, 150, 220));
    }

    public void setRefreshInterval(int seconds)
    {
        // Ads load only when asked for here, so there is no automatic refresh to set.
    }

    public void setIMAdRequest(IMAdRequest request)
    {
        this.request = request;
    }

    public void setIMAdListener(IMAdListener listener)
    {
        this.listener = listener;
    }

    public void loadNewAd()
    {
        loadNewAd(request);
    }

    /**
     * The request is ignored and every load completes, whereas the InMobi SDK can fail.
     */
    public void loadNewAd(IMAdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (listener != null)
                    listener.onAdRequestCompleted(IMAdView.this);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (320 * density), (int) (50 * density));
    }
}
