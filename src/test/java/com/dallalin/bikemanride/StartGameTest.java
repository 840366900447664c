/*
 * Robolectric tests launch the game activity through the Launch helper and read the engine's call
 * log to check which game file is started and how lifecycle steps reach the engine. Startup choice
 * is covered by the saved startup path: an existing file is used, and a missing one falls back to
 * the packaged asset. Lifecycle checks pair each engine call with the wake lock and the volume
 * stream.
 */
package com.dallalin.bikemanride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/** Starting the game, and the lifecycle reaching the engine. */
@RunWith(RobolectricTestRunner.class)
public class StartGameTest
{
    @Test
    public void startsThePackagedGame() throws Exception
    {
        BikeRideActivity a = Launch.game().get();

        assertFalse(a.isFinishing());
        assertNotEquals(0, BikeRideActivity.engine.getHandle());
        // With no startup path saved, the log records the packaged asset entry with argument 2,
        // followed by the engine handle.
        assertTrue(Launch.engineLog(a).contains("startGame |!!asset 2 -> " + BikeRideActivity.engine.getHandle()));
        FrameLayout root = (FrameLayout) a.findViewById(R.id.rootLayout);
        assertTrue(root.getChildAt(0) instanceof GameView);
        assertEquals(4, a.controlButtons.size());
        assertTrue(a.hasHiddenButton());
    }

    @Test
    public void startsTheSavedStartupFileElseTheAsset() throws Exception
    {
        ActivityController<BikeRideActivity> first = Launch.game();
        BikeRideActivity a = first.get();
        File level = new File(a.getFilesDir(), "level.dat");
        // Writing three bytes makes the file exist, so the next launch should start it by full
        // path with argument 1 instead of the asset.
        Files.write(level.toPath(), new byte[] {1, 2, 3});
        a.setStartupPath("level.dat");
        first.pause().stop().destroy();

        BikeRideActivity b = Launch.game().get();
        List<String> log = Launch.engineLog(b);
        // Another call follows startGame in the log, so the start entry is second to last.
        assertTrue(log.get(log.size() - 2).startsWith("startGame |" + level.getPath() + " 1 -> "));
        assertNotEquals(0, BikeRideActivity.engine.getHandle());

        // The path names no file, so the next launch is expected to fall back to the asset without
        // finishing.
        b.setStartupPath("missing.dat");
        BikeRideActivity c = Launch.game().get();
        log = Launch.engineLog(c);
        assertTrue(log.get(log.size() - 2).startsWith("startGame |!!asset 2 -> "));
        assertFalse(c.isFinishing());
    }

    @Test
    public void lifecycleReachesTheEngine() throws Exception
    {
        ActivityController<BikeRideActivity> c = Launch.game();
        BikeRideActivity a = c.get();
        assertEquals("resume", Launch.lastCall(a));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(AudioManager.STREAM_MUSIC, a.getVolumeControlStream());

        c.pause();
        assertEquals("pause", Launch.lastCall(a));
        // Pausing releases the wake lock and moves volume keys from the music stream to the ring
        // stream.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(AudioManager.STREAM_RING, a.getVolumeControlStream());

        c.resume();
        assertEquals("resume", Launch.lastCall(a));
        c.saveInstanceState(new Bundle());
        // Saving instance state reaches the engine as a pause.
        assertEquals("pause", Launch.lastCall(a));

        int lines = Launch.engineLog(a).size();
        c.pause().stop().destroy();
        // Pause, stop and destroy together add exactly two log lines.
        assertEquals(lines + 2, Launch.engineLog(a).size());
        assertEquals("pause", Launch.lastCall(a));
    }
}
