/*
 * Shows banner ads in a FrameLayout the caller supplies, from either Google AdMob or InMobi, and
 * switches between the two networks. initAds must run first: it stores the gravity, picks the
 * active network and creates the banners. refreshAd then either reloads the banners or switches
 * networks, allowing at most one refresh per 30 seconds across all instances. pause and resume
 * hide and show the banners, and a refresh asked for while paused is held until resume. When the
 * active network's banner loads, its listener removes the other network's banner from the
 * container.
 */
package com.dallalin.bikemanride;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

public class BannerAdManager
{
    protected static final boolean SHOWLOG = false;

    /**
     * Static, so the setting is shared by every instance; when false, no InMobi banner is created,
     * shown or hidden.
     */
    static boolean inMobiEnabled = true;

    public void setInMobiEnabled(boolean enabled)
    {
        if (!enabled != inMobiEnabled && inMobiEnabled && inMobiBanner != null)
        {
            container.removeView(inMobiBanner);
            inMobiBanner = null;            
        }
        inMobiEnabled = !enabled;
    }

    /**
     * Created together by showInMobiBanner; inMobiBanner is set back to null when an AdMob ad
     * takes over the container.
     */
    private IMAdView inMobiBanner;
    private IMAdRequest inMobiRequest;
    private IMAdInterstitial inMobiInterstitial;
    
    /**
     * Kept so that refreshAd can reload the AdMob banner with the same request; it stays null
     * until showAdMobBanner runs.
     */
    private AdRequest adMobRequest;
    private AdView adMobBanner;

    FrameLayout container;
    Handler handler;
    Context context;
    /**
     * Set once by initAds and reused for any banner that refreshAd creates later.
     */
    int gravity;

    /**
     * Non-null only while a refresh requested during pause is waiting for resume; pendingAdType is
     * -1 when nothing is waiting.
     */
    private String pendingUnitId;

    private int pendingAdType;

    /**
     * True when AdMob (ad type 1) is the chosen network; any other ad type selects InMobi.
     */
    Boolean adMobActive = false;
    /**
     * Ensures initAds takes effect only once; later calls are ignored even if they pass different
     * arguments.
     */
    boolean initialized = false;
    
    boolean paused = false;
    
    public BannerAdManager(Context c, FrameLayout container, Handler handler)
    {
        context = c;
        this.container = container;
        this.handler = handler;
    }
    
    /**
     * Makes the existing banners visible again, then replays a held refresh. The replay still goes
     * through the 30-second limit in refreshAd, so it can be dropped.
     */
    public void resume()
    {
        paused = false;
        
        if (adMobBanner != null)
            adMobBanner.setVisibility(View.VISIBLE);
        
        if (inMobiEnabled && inMobiBanner != null)
            inMobiBanner .setVisibility(View.VISIBLE);
        
        if (pendingUnitId != null)
        {
            refreshAd(pendingAdType, pendingUnitId);
        }
    }

    
    
    /**
     * INVISIBLE hides the banners but keeps their space in the layout, so nothing shifts on
     * resume.
     */
    public void pause()
    {
        paused = true;
        
        if (adMobBanner != null)
            adMobBanner.setVisibility(View.INVISIBLE);
        
        if (inMobiEnabled && inMobiBanner != null)
            inMobiBanner .setVisibility(View.INVISIBLE);
    }

    /**
     * Releases only the AdMob banner; the InMobi views are left as they are here.
     */
    public void destroy()
    {
        if (adMobBanner != null)
            adMobBanner.destroy();
    }

    /**
     * Static, so the 30-second limit applies across all instances; the starting value of 0 lets
     * the first call through.
     */
    static long lastRefreshTime = 0;  
    
    /**
     * Either reloads the current network's banners, or switches networks when the ad type differs
     * from the active one, creating a banner if none exists yet.
     */
    public void refreshAd(int adType, String adUnitId)
    {
        // While paused, only the most recent request is kept; each new call overwrites the one
        // before.
        if (paused)
        {
            // Remember the request until resume()
            pendingUnitId = adUnitId;
            pendingAdType = adType;
            return;
        }
        else
        {
            // Clears any held request, so resume will not replay a refresh that has already been
            // handled.
            pendingUnitId = null;
            pendingAdType = -1;
        }
        
        boolean newAdMobActive = (adType == 1);
        Log.e("refresh","refresh 0:"+System.currentTimeMillis());
        // Example: if the last refresh was at 100000 ms, a call at 120000 is dropped (130000 >
        // 120000), while a call at 131000 goes ahead. Dropped calls do not update the timestamp,
        // so they don't extend the wait.
        if (lastRefreshTime + 30000 > System.currentTimeMillis())
        {
            Log.e("refresh","refresh too fast "+ (System.currentTimeMillis()-lastRefreshTime));
            return;
        }
        lastRefreshTime = System.currentTimeMillis();  
        
        Log.e("refresh","refresh "+adType);
        // Switching networks starts the new network's load; the old banner stays in the container
        // until the new network's listener removes it after a successful load.
        if (newAdMobActive != adMobActive) 
        {
            synchronized (adMobActive)
            {
                if (newAdMobActive)
                {
                    adMobActive = true;
                    if (adMobBanner != null)
                    {
                        adMobBanner.loadAd(adMobRequest);
                    }
                    else
                    {
                        showAdMobBanner(adUnitId, gravity);
                    }
                }
                else
                {
                    adMobActive = false;
                    if (inMobiBanner != null)
                        inMobiBanner.loadNewAd();
                    else
                        showInMobiBanner(gravity);
                }
            }
            // Returns early so a switch does not also reload both banners below.
            return;
        }
        // For the same network, every banner that still exists is reloaded; both can be present
        // until one listener has removed the other.
        if (inMobiBanner != null)
        {
            inMobiBanner.loadNewAd();
        }
        
        if (adMobBanner != null)
        {
            adMobBanner.loadAd(adMobRequest);
        }
    }
    /**
     * Both branches create banners from both networks (AdMob only when a unit id is given) and
     * differ only in order. For AdMob the InMobi banner is added first, so the later AdMob view is
     * drawn on top in the FrameLayout, and the reverse for InMobi. onAdTypeChanged receives the
     * gravity, not the type.
     */
    public void initAds(int adType, String adMobUnitId, int gravity)
    {
        if (initialized == false)
        {
            this.gravity = gravity;
            initialized = true;
            if (adType == 1)
            {
                adMobActive = true;
            }
            else
            {
                adMobActive = false;
            }
            if (adMobActive)
            {
                onAdTypeChanged(gravity);
                showInMobiBanner(gravity);
                if (adMobUnitId != null)
                {
                    showAdMobBanner(adMobUnitId, gravity);
                }
            }else {
                if (adMobUnitId != null)
                {
                    showAdMobBanner(adMobUnitId, gravity);
                }
                onAdTypeChanged(gravity);
                showInMobiBanner(gravity);
            }
        }
    }
    
    /**
     * Only onAdRequestCompleted has an effect; the other callbacks just log.
     */
    private IMAdListener inMobiBannerListener = new IMAdListener() {

        @Override
        public void onShowAdScreen(IMAdView adView)
        {
            Log.i("banner", "InMobiAdActivity-> onShowAdScreen, adView: " + adView);
        }

        @Override
        public void onDismissAdScreen(IMAdView adView)
        {
            Log.i("banner", "InMobiAdActivity-> onDismissAdScreen, adView: " + adView);
        }

        @Override
        public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode)
        {
            Log.i("banner", "InMobiAdActivity-> onAdRequestFailed, adView: " + adView
                + " ,errorCode: " + errorCode);
        }

        @Override
        public void onAdRequestCompleted(IMAdView adView)
        {
            Log.i("banner", "InMobiAdActivity-> onAdRequestCompleted, adView: " + adView);
            try
            {
                synchronized (adMobActive)
                {
                    // When InMobi is the active network, a loaded InMobi ad removes the AdMob
                    // banner and destroys it, leaving only InMobi on screen.
                    if (!adMobActive)
                    {
                        if (adMobBanner != null)
                        {
                            container.removeView(adMobBanner);
                            adMobBanner.destroy();
                            adMobBanner = null;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onLeaveApplication(IMAdView adView)
        {
            Log.i("banner", "InMobiAdActivity-> onLeaveApplication, adView: " + adView);
        }
    };
    

    /**
     * onAdRequestLoaded removes the AdMob banner in the same way as the banner listener; the other
     * callbacks only log.
     */
    private IMAdInterstitialListener inMobiInterstitialListener = new IMAdInterstitialListener() {

        @Override
        public void onShowAdScreen(IMAdInterstitial adInterstitial)
        {
            Log.i("banner", "InMobiAdActivity-> onShowAdScreen, adInterstitial: " + adInterstitial);
        }

        @Override
        public void onDismissAdScreen(IMAdInterstitial adInterstitial)
        {
            Log.i("banner", "InMobiAdActivity-> onDismissAdScreen, adInterstitial: " + adInterstitial);
        }

        @Override
        public void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest.ErrorCode errorCode)
        {
            Log.i("banner", "InMobiAdActivity-> onAdRequestFailed, adInterstitial: "
                + adInterstitial + " ,errorCode: " + errorCode);
        }

        @Override
        public void onAdRequestLoaded(IMAdInterstitial adInterstitial)
        {
            Log.i("banner", "InMobiAdActivity-> onAdRequestLoaded, adInterstitial: " + adInterstitial);
            
            try
            {
                synchronized (adMobActive)
                {
                    if (!adMobActive)
                    {
                        if (adMobBanner != null)
                        {
                            container.removeView(adMobBanner);
                            adMobBanner.destroy();
                            adMobBanner = null;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onLeaveApplication(IMAdInterstitial adInterstitial)
        {
            Log.i("banner", "InMobiAdActivity-> onLeaveApplication, adInterstitial: " + adInterstitial);
        }
    };
    
    
    /**
     * Empty hook that initAds calls with the gravity value before the InMobi banner is created.
     */
    public void onAdTypeChanged(int type)
    {
    }

    /**
     * Does nothing for a null unit id. The context must be an Activity, or the cast throws a
     * ClassCastException.
     */
    private void showAdMobBanner(String adMobUnitId, int gravity)
    {
        if (adMobUnitId == null)
            return;
        adMobBanner = new AdView((Activity) context, AdSize.BANNER, adMobUnitId);
        
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        // Both banners share the container and use wrap-content size at the same gravity, so they
        // overlap until one of them is removed.
        params.gravity = gravity;

        container.addView(adMobBanner, params);
        adMobRequest = new AdRequest();
        adMobBanner.loadAd(adMobRequest);
        adMobBanner.setAdListener(new AdListener()
        {
            @Override
            public void onDismissScreen(Ad ad)
            {
                Log.d("admob","onDismissScreen");
            }
            @Override
            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode)
            {
                Log.d("admob","ad failed");

            }
            @Override
            public void onLeaveApplication(Ad ad)
            {
                Log.d("admob","onLeaveApplication");
            }

            @Override
            public void onPresentScreen(Ad ad)
            {
                Log.d("admob","onPresentScreen");
            }

            @Override
            public void onReceiveAd(Ad ad)
            {
                Log.d("admob","receive ad");
                try
                {
                    synchronized (adMobActive)
                    {
                        // When AdMob is the active network, a received AdMob ad detaches the
                        // InMobi banner and clears the reference, so later refreshes reload only
                        // AdMob.
                        if (adMobActive)
                        {
                            if (inMobiBanner != null)
                            {
                                container.removeView(inMobiBanner);
                                inMobiBanner = null;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Does nothing when inMobiEnabled is false; the context must be an Activity for the casts to
     * succeed.
     */
    void showInMobiBanner(int gravity)
    {
        // Creating an ad.
        try
        {
            if (inMobiEnabled)
            {
                inMobiBanner = new IMAdView((Activity) context, 15, "YOUR_INMOBI_APP_ID");

                LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
                params.gravity = gravity;
                container.addView(inMobiBanner, params);
                // No automatic refresh.
                inMobiBanner.setRefreshInterval(-1);
                // Setting test mode.
                inMobiRequest = new IMAdRequest();
                inMobiRequest.setTestMode(false);
                // Setting InmobiRequest in inMobiBanner.
                inMobiBanner.setIMAdRequest(inMobiRequest);
                // Calling request to load ad.
                inMobiBanner.loadNewAd(inMobiRequest);
                inMobiBanner.setIMAdListener(inMobiBannerListener);
                // The interstitial is created and given its listener here; its loaded callback
                // also clears the AdMob banner when InMobi is active.
                inMobiInterstitial = new IMAdInterstitial((Activity) context, "YOUR_INMOBI_APP_ID");
                inMobiInterstitial.setIMAdInterstitialListener(inMobiInterstitialListener);
            }
            }
            catch (Exception e)
            {
                // Any exception is printed and swallowed, so a failure partway through leaves
                // assigned whichever fields were already set.
                e.printStackTrace();
           }
        
    }
    

    
    
    
}
