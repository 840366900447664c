/*
 * Checks BikeRideActivity's helpers for the promo notice, stored values, device details, other
 * apps and web pages under Robolectric. Package state goes through the shadow PackageManager, and
 * phone and network state through the shadow system services. The promo server is a local
 * HttpServer reached through the JVM proxy properties. Background jobs are awaited with
 * Launch.joinJobs before the main looper is moved on, so results posted back from those threads
 * have landed before the assertions run.
 */
package com.dallalin.bikemanride;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** Promo notice, stored values, device info, other apps and web pages. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest
{
    static ShadowPackageManager packages()
    {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    static void install(String name)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        packages().installPackage(info);
    }

    /**
     * Kept in a one-element array so the server's handler lambda reads the current text and the
     * test can change the version from 3 to 4 part way through.
     */
    static final String[] notice = {"{\"VersionCode\":3,\"NotiTitle\":\"New ride\",\"NotiDesc\":\"Try it\","
        + "\"DestUrl\":\"http://play.example/ride\",\"DestPackageName\":\"com.other.ride\",\"OK\":\"Get\",\"Cancel\":\"Later\"}"};

    /**
     * A pause and resume triggers another promo check; the jobs are joined, then the looper is
     * moved on two seconds so any dialog the check posts has shown.
     */
    static void promoCheck(ActivityController<BikeRideActivity> c) throws Exception
    {
        c.pause().resume();
        Launch.joinJobs();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void promoNoticeShowsOnTheSecondOpenWhenNewer() throws Exception
    {
        List<String> asked = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            byte[] body = notice[0].getBytes("utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        // With the proxy pointed at the local server, the app's plain http requests reach it
        // whatever host they name, and the handler records each request URI; the finally block
        // clears these properties so later tests connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try
        {
            install("com.android.vending");
            // A first launch that is torn down again sends no request, as the empty list confirms;
            // the notice is fetched on the second open.
            Launch.game().pause().stop().destroy();
            Launch.joinJobs();
            assertTrue(asked.isEmpty());

            ActivityController<BikeRideActivity> c = Launch.game();
            BikeRideActivity a = c.get();
            Launch.joinJobs();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The request's query is expected to carry the country code USA, game id 0 and a sim
            // parameter; the whole URI is the failure message.
            assertTrue(asked.get(0), asked.get(0).contains("?lan=USA&gameid=0&sim="));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("New ride", shadowOf(dialog).getTitle());
            assertEquals("Try it", shadowOf(dialog).getMessage());
            assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
            // The positive button opens the notice's DestUrl, and the dialog code then equals the
            // notice's VersionCode of 3.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals("http://play.example/ride", shadowOf(a).getNextStartedActivity().getDataString());
            assertEquals(3, a.getDialogCode());

            // With the same version, a second request is made but no new dialog appears, since the
            // latest dialog is still the one from before.
            promoCheck(c);
            assertEquals(2, asked.size());
            assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

            // Raising the version to 4 and removing com.android.vending still yields no new
            // dialog, yet the dialog code follows the newer version.
            notice[0] = notice[0].replace(":3", ":4");
            packages().deletePackage("com.android.vending");
            promoCheck(c);
            assertEquals(3, asked.size());
            assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(4, a.getDialogCode());
        }
        finally
        {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    @Test
    public void storedValuesAndOpenStats() throws Exception
    {
        BikeRideActivity a = Launch.game().get();
        // On the first launch the open count reads 0 and the first and last open times match.
        assertEquals("0", a.getOpenCount());
        String first = a.getFirstOpenTime();
        assertEquals(first, a.getLastOpenTime());
        a.saveValue("best", "42");
        assertEquals("42", a.getStoredValue("best"));
        assertNull(a.getStoredValue(null));

        // The looper clock moves on three seconds so the second launch records a different last
        // open time, while the open count rises to 1 and the first open time stays.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        BikeRideActivity b = Launch.game().get();
        assertEquals("1", b.getOpenCount());
        assertEquals(first, b.getFirstOpenTime());
        assertNotEquals(first, b.getLastOpenTime());
        assertEquals(b.getCurrentTime(), b.getLastOpenTime());
    }

    @Test
    public void deviceAndUserInfo() throws Exception
    {
        BikeRideActivity a = Launch.game().get();
        String user = a.getUserId();
        // The user id must come back unchanged from UUID parsing, so it is a canonical lowercase
        // UUID, and a fresh launch returns the same one.
        assertEquals(user, UUID.fromString(user).toString());
        assertEquals(user, Launch.game().get().getUserId());

        TelephonyManager phone = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("358240051111110");
        shadowOf(phone).setSimOperator("46000");
        assertEquals("358240051111110", a.getDeviceId2());
        assertEquals("46000", a.getSimOperator());
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", a.getAndroidId());
        assertEquals(Build.MODEL, a.getDeviceModel());
        assertEquals("android_" + Build.VERSION.SDK_INT, a.getPlatformTag());
        assertEquals("USA", a.getCountryCode());
        ConnectivityManager net = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set through reflection so getNetworkType has WIFI to return; with no
        // active network it returns null.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(net).setActiveNetworkInfo(wifi);
        assertEquals("WIFI", a.getNetworkType());
        shadowOf(net).setActiveNetworkInfo(null);
        assertNull(a.getNetworkType());
        assertEquals(a.getApplicationInfo().sourceDir, a.getApkPath());
        // The app id is expected as this fixed decimal string, and the app's own version details
        // read 1.0 and 1; an unknown package gives an empty name but a null code.
        assertEquals("-705746696", a.getAppId());
        assertEquals("1.0", a.getAppVersionName(a.getPackageName()));
        assertEquals("1", a.getAppVersionCode(a.getPackageName()));
        assertEquals("", a.getAppVersionName("com.not.there"));
        assertNull(a.getAppVersionCode("com.not.there"));
    }

    static Intent started(BikeRideActivity a)
    {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void otherAppsAndWebPages() throws Exception
    {
        BikeRideActivity a = Launch.game().get();
        // checkAnyInstalled takes package names joined by a plus sign and turns true once any of
        // them has a launcher activity registered with the package manager.
        assertFalse(a.checkAnyInstalled("com.one.app+com.two.app"));
        ComponentName two = new ComponentName("com.two.app", "com.two.app.Main");
        packages().addActivityIfNotPresent(two);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addIntentFilterForActivity(two, launcher);
        assertTrue(a.checkAnyInstalled("com.one.app+com.two.app"));
        assertFalse(a.checkAnyInstalled("com.one.app"));
        assertTrue(a.checkAnyInstalled("ab"));

        assertTrue(a.launchApp("com.two.app"));
        assertEquals(two, started(a).getComponent());
        a.uninstallApp("com.two.app");
        Intent i = started(a);
        // Action and data are joined into one string so a single assertion checks both.
        assertEquals(Intent.ACTION_DELETE + " package:com.two.app", i.getAction() + " " + i.getDataString());
        a.openAppInfo("com.two.app");
        i = started(a);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.two.app", i.getAction() + " " + i.getDataString());
        // The key argument does not appear in the expected market URI, which carries only the
        // package id.
        a.openMarketPage("com.two.app", "key");
        assertEquals("market://details?id=com.two.app", started(a).getDataString());
        a.openUrl("http://play.example/x");
        assertEquals("http://play.example/x", started(a).getDataString());

        // getActivityInfo throws NameNotFoundException for an undeclared component, so these two
        // calls fail the test unless both web activities are in the manifest.
        a.getPackageManager().getActivityInfo(new ComponentName(a, AlmanacWebActivity.class), 0);
        a.getPackageManager().getActivityInfo(new ComponentName(a, PlainWebActivity.class), 0);
    }
}
