/*
 * Checks that touches, keys, tilt readings, remote config and downloads reach the native engine,
 * read back as lines of the engine log through Launch.engineLog. Each test notes the log's length
 * before acting and compares only the lines added since, so calls from startup do not count.
 * Network cases use a local HttpServer whose body names the request path, so the expected text
 * shows which URL was fetched, and Launch.joinJobs waits for the background threads that fetch it.
 */
package com.dallalin.bikemanride;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Touch, keys, tilt, remote config and download reaching the engine. */
@RunWith(RobolectricTestRunner.class)
public class EngineInputTest
{
    /**
     * Builds a MotionEvent with one pointer per x,y pair, using pointer ids 0, 1 and so on; an odd
     * trailing value is dropped by the halving. Times, meta state, device and flags are all 0 and
     * both precisions are 1.
     */
    static MotionEvent touch(int action, int... xy)
    {
        int n = xy.length / 2;
        int[] ids = new int[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++)
        {
            ids[i] = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, ids, coords, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Gives the centre of the arrow button for a direction code as an x,y pair, ready to pass to
     * touch.
     */
    static int[] centre(BikeRideActivity a, int direction)
    {
        BikeRideActivity.ControlButton b = a.findButtonByDirection(direction);
        return new int[] {b.getLeft() + b.getWidth() / 2, b.getTop() + b.getHeight() / 2};
    }

    /**
     * Returns a view of the log from index from to its end; the tilt test removes lines through
     * this view.
     */
    static List<String> callsSince(Context c, int from) throws Exception
    {
        List<String> log = Launch.engineLog(c);
        return log.subList(from, log.size());
    }

    @Test
    public void arrowButtonsAndTouchesReachTheEngine() throws Exception
    {
        BikeRideActivity a = Launch.game().get();
        int from = Launch.engineLog(a).size();
        // hidden buttons: touches are player events, clamped to the screen
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        // An x of 5000 lies past the screen, so the move is expected at width minus 1, and the up
        // event likewise clamps y to height minus 1. The last number is the event type: 0 for
        // down, 2 for move and 1 for up, and tapCenter also sends 2 at the screen centre.
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 5000, 30));
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 5000));
        a.tapCenter();
        int w = a.getResources().getDisplayMetrics().widthPixels;
        int h = a.getResources().getDisplayMetrics().heightPixels;
        assertArrayEquals(new String[] {"player 10 20 0", "player " + (w - 1) + " 30 2",
            "player 40 " + (h - 1) + " 1", "player " + w / 2 + " " + h / 2 + " 2"},
            callsSince(a, from).toArray());

        a.setControlsVisible(true);
        shadowOf(getMainLooper()).idle();
        assertFalse(a.hasHiddenButton());
        // 37, 39 and 38 are the codes for the left, right and up buttons; key events log the code
        // and then the state, 1 pressed and 0 released, and the move over the held left arrow logs
        // nothing.
        int[] left = centre(a, 37), right = centre(a, 39), up = centre(a, 38);
        from = Launch.engineLog(a).size();
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, left));
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, left));
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, left));
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, up));
        // a second finger on the opposite arrow releases the first
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, left));
        // Pointer index 1 goes in the action's pointer-index bits, so this is a second finger
        // landing on the right arrow while the first still holds left.
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
            left[0], left[1], right[0], right[1]));
        assertArrayEquals(new String[] {"key 37 1", "key 37 0", "key 38 1", "key 37 1", "key 37 0", "key 39 1"},
            callsSince(a, from).toArray());
    }

    @Test
    public void backKeyReachesTheEngine() throws Exception
    {
        BikeRideActivity a = Launch.game().get();
        int from = Launch.engineLog(a).size();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back comes out as engine key 2, pressed and then released.
        assertArrayEquals(new String[] {"key 2 1", "key 2 0"}, callsSince(a, from).toArray());
    }

    @Test
    public void tiltReachesTheEngineInDegrees() throws Exception
    {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sm);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        ActivityController<BikeRideActivity> c = Launch.game();
        BikeRideActivity a = c.get();
        int from = Launch.engineLog(a).size();

        a.enableSensorInput();
        // Three readings give two tilt calls. The first, with z at 20, is expected to send
        // nothing; readings of 0.1 and -0.1 beside 9.81 come out as 0.0; and an x of 4.905, half
        // of 9.81, comes out as 30.0, the arcsine of one half in degrees.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 20}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.1f, -0.1f, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {4.905f, 0, 9.81f}).build());
        // Pausing removes the listener and resuming restores it; the engine's own pause and resume
        // calls are stripped from the log below.
        c.pause();
        assertFalse(sensors.hasListener(a.accelListener));
        c.resume();
        assertTrue(sensors.hasListener(a.accelListener));
        a.disableSensorInput();
        assertFalse(sensors.hasListener(a.accelListener));
        List<String> calls = callsSince(a, from);
        calls.remove("pause");
        calls.remove("resume");
        assertArrayEquals(new String[] {"tilt 0.0:0.0:90.0", "tilt 30.0:0.0:90.0"}, calls.toArray());
    }

    static HttpServer server() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The body spans two lines and ends with the request path, so a test can tell which
            // URL was fetched; /missing alone gets a 404 with no body, since a length of -1 means
            // none.
            byte[] body = ("level=3\nspeed=" + ex.getRequestURI().getPath()).getBytes();
            boolean found = !ex.getRequestURI().getPath().equals("/missing");
            ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = ex.getResponseBody())
            {
                if (found)
                    out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void remoteConfigReachesTheEngine() throws Exception
    {
        HttpServer server = server();
        try
        {
            BikeRideActivity a = Launch.game().get();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            int from = Launch.engineLog(a).size();
            a.loadConfigFor(BikeRideActivity.engine, base + "/config?v=1&gameid=42");
            Launch.joinJobs();
            // The config body arrives in one urlBuffer call with finished set to 1 and its newline
            // gone, and the game id is taken from the gameid query parameter.
            assertArrayEquals(new String[] {"urlBuffer 1 level=3speed=/config"}, callsSince(a, from).toArray());
            assertEquals("42", BikeRideActivity.getGameId(a));

            // Port 1 on localhost is expected to refuse the connection, and that failure adds no
            // line to the engine log.
            a.loadConfigFor(BikeRideActivity.engine, "http://127.0.0.1:1/config");
            Launch.joinJobs();
            assertEquals(from + 1, Launch.engineLog(a).size());
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    public void downloadSavesTheFileOrLeavesNone() throws Exception
    {
        HttpServer server = server();
        try
        {
            BikeRideActivity a = Launch.game().get();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File file = new File(a.getFilesDir(), "level.dat");
            int from = Launch.engineLog(a).size();
            a.downloadFileAsync(BikeRideActivity.engine, base + "/level", "level.dat");
            Launch.joinJobs();
            // A 200 response is written to filesDir/level.dat and the engine is sent that path;
            // the 404 below leaves no file and sends urlFile null.
            assertEquals("level=3\nspeed=/level", new String(Files.readAllBytes(file.toPath())));
            assertTrue(a.pathExists(file.getPath()));

            a.downloadFileAsync(BikeRideActivity.engine, base + "/missing", "level.dat");
            Launch.joinJobs();
            assertFalse(file.exists());
            assertArrayEquals(new String[] {"urlFile " + file.getPath(), "urlFile null"}, callsSince(a, from).toArray());
        }
        finally
        {
            server.stop(0);
        }
    }
}
