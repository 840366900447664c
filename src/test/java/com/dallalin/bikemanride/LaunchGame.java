/*
 * Runs the game once to look at it rather than to assert anything: main hands LaunchGame to JUnit
 * so it can start from a plain Java entry point. The single test sets up BikeRideActivity, renders
 * its window to a PNG, and prints the engine log after tearing the activity down.
 */
package com.dallalin.bikemanride;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: launches BikeRideActivity under Robolectric as a launcher would (create, start,
 * resume), writes a screenshot of its window to target/, prints the engine's log, then pauses,
 * stops and destroys it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchGame
{
    public static void main(String[] args)
    {
        // The exit status is 0 only when the test passed, and each failure's stack trace is
        // printed first.
        Result result = JUnitCore.runClasses(LaunchGame.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception
    {
        ActivityController<BikeRideActivity> controller =
            Robolectric.buildActivity(BikeRideActivity.class).setup();
        BikeRideActivity activity = controller.get();
        shadowOf(getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes this draw real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The target directory must exist, or opening the stream throws.
        File png = new File("target/bikemanride-start.png");
        try (FileOutputStream out = new FileOutputStream(png))
        {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        controller.pause().stop().destroy();
        // The log is read after destroy so it also holds the teardown calls; readAllBytes throws
        // if the engine never wrote the file.
        File log = new File(activity.getFilesDir(), "engine.log");
        System.out.println("Engine log (" + log + "):");
        System.out.print(new String(Files.readAllBytes(log.toPath())));
    }
}
