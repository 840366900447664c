package com.dallalin.bikemanride;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: launch the game as a launcher does, and read what reached the engine. */
final class Launch
{
    static ActivityController<BikeRideActivity> game()
    {
        // setup runs create, start, resume and makes the window visible; idle then runs the tasks
        // posted during startup.
        ActivityController<BikeRideActivity> c = Robolectric.buildActivity(BikeRideActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return c;
    }

    /** The engine stand-in's log, a call a line. */
    static List<String> engineLog(Context context) throws Exception
    {
        File log = new File(context.getFilesDir(), "engine.log");
        // No log file yet reads as an empty list, not an error.
        return log.exists() ? Files.readAllLines(log.toPath()) : Arrays.asList();
    }

    static String lastCall(Context context) throws Exception
    {
        List<String> log = engineLog(context);
        // Throws if nothing has been logged.
        return log.get(log.size() - 1);
    }

    /** Waits for the app's background jobs (download, config, promo threads). */
    static void joinJobs() throws InterruptedException
    {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("DoJob"))
                t.join(20000);
    }
}
