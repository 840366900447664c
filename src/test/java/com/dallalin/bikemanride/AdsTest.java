/*
 * Drives BikeRideActivity's ad code under Robolectric and checks the result through the views
 * under R.id.rootLayout, the alert dialogs and the engine log. Each test launches the game through
 * Launch.game and then moves the main looper on by hand: runOneTask shows a state part way
 * through, and idle shows where it settles. BannerAdManager's static fields are read and reset
 * between steps, so these tests share state with any other code in the same run that touches them.
 */
package com.dallalin.bikemanride;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.AdView;
import com.inmobi.androidsdk.IMAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Banners, the interstitial and the offer wall. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    /**
     * Returns the first direct child of the root layout that is of the given type, or null when
     * none is, so a null result means that network's banner has been removed.
     */
    static <T> T banner(BikeRideActivity a, Class<T> type)
    {
        FrameLayout root = (FrameLayout) a.findViewById(R.id.rootLayout);
        for (int i = 0; i < root.getChildCount(); i++)
            if (type.isInstance(root.getChildAt(i)))
                return type.cast(root.getChildAt(i));
        return null;
    }

    static void idle()
    {
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theFirstBannerWithAnAdStays() throws Exception
    {
        BikeRideActivity a = Launch.game().get();
        a.setAlignment("right", "bottom");
        a.requestBanner("admob", "unit");
        // Runs one task only, so the moment when both banners sit in the layout can be seen before
        // the settle removes the one without an ad.
        shadowOf(getMainLooper()).runOneTask();
        FrameLayout root = (FrameLayout) a.findViewById(R.id.rootLayout);
        IMAdView inMobi = banner(a, IMAdView.class);
        AdView adMob = banner(a, AdView.class);
        // AdMob is expected directly after InMobi in the child order, and both are placed by the
        // alignment set above.
        assertEquals(root.indexOfChild(inMobi) + 1, root.indexOfChild(adMob));
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) inMobi.getLayoutParams()).gravity);
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) adMob.getLayoutParams()).gravity);
        idle();
        assertNull(banner(a, IMAdView.class));
        assertEquals(adMob, banner(a, AdView.class));

        BikeRideActivity b = Launch.game().get();
        b.requestBanner("inmobi", "unit");
        idle();
        assertNull(banner(b, AdView.class));
        assertTrue(banner(b, IMAdView.class) != null);
        // sound on turns InMobi off, as BannerAdManager documents
        b.setSoundEnabled(true);
        idle();
        assertFalse(BannerAdManager.inMobiEnabled);
        assertNull(banner(b, IMAdView.class));
        b.setSoundEnabled(false);
        idle();
        assertTrue(BannerAdManager.inMobiEnabled);
    }

    @Test
    public void refreshSwitchesNetworkAtMostEvery30sAndWaitsWhileSuspended() throws Exception
    {
        BikeRideActivity a = Launch.game().get();
        a.requestBanner("admob", "unit");
        idle();
        // Zeroing the last refresh time lets the next interstitial request switch the banner
        // network; the admob request that follows runs without this reset and is expected to leave
        // InMobi in place.
        BannerAdManager.lastRefreshTime = 0;
        a.requestInterstitial("inmobi", "unit");
        idle();
        assertNull(banner(a, AdView.class));
        IMAdView inMobi = banner(a, IMAdView.class);

        a.requestInterstitial("admob", "unit");
        idle();
        assertNull(banner(a, AdView.class));

        BannerAdManager.lastRefreshTime = 0;
        // While suspended, the request neither adds an AdMob banner nor keeps InMobi visible;
        // resume then, in a single task, shows InMobi again and adds AdMob, and the later idle
        // removes InMobi.
        a.requestSuspend();
        a.requestInterstitial("admob", "unit");
        idle();
        assertEquals(View.INVISIBLE, inMobi.getVisibility());
        assertNull(banner(a, AdView.class));
        a.requestResume();
        shadowOf(getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, inMobi.getVisibility());
        assertTrue(banner(a, AdView.class) != null);
        idle();
        assertNull(banner(a, IMAdView.class));
    }

    static void pressMenu(BikeRideActivity a)
    {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    }

    static CharSequence latestTitle()
    {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    @Test
    public void menuShowsInterstitialOrOfferWallAndExitOfferWallEndsTheGame() throws Exception
    {
        BikeRideActivity a = Launch.game().get();
        // Writes the offer wall's share straight into the same preferences file AdSettings uses,
        // named after the package; a share of 0 leaves Menu to the interstitial.
        a.getSharedPreferences(a.getPackageName(), 0).edit().putInt(AdSettings.AD_PERCENT_KEY, 0).commit();
        pressMenu(a);
        assertEquals("Interstitial", latestTitle());
        // the next interstitial is not loaded yet
        pressMenu(a);
        assertEquals("Offer wall", latestTitle());
        idle();
        pressMenu(a);
        assertEquals("Interstitial", latestTitle());

        idle();
        // With the share at 100, the dialog that postPromoMessage brings up is expected to be the
        // offer wall, and the activity keeps running.
        a.getSharedPreferences(a.getPackageName(), 0).edit().putInt(AdSettings.AD_PERCENT_KEY, 100).commit();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.postPromoMessage("promo");
        idle();
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Offer wall", latestTitle());
        assertFalse(a.isFinishing());

        // Dismissing the exit offer wall is what ends the game: the last engine call becomes stop
        // and the activity finishes.
        a.showExitOfferWall();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();
        assertEquals("stop", Launch.lastCall(a));
        assertTrue(a.isFinishing());
    }
}
