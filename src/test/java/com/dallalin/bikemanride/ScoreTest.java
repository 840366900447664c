/*
 * Checks score reporting and the analytics calls by reading the Scoreloop and EasyTracker tags
 * from Robolectric's captured log.
 */
package com.dallalin.bikemanride;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** High score, and the analytics calls at start and through the lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest
{
    /**
     * Returns only the messages, in logging order, for one tag.
     */
    static List<String> logged(String tag)
    {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void scoreIsSubmittedThenTheLeaderboardOpens() throws Exception
    {
        ActivityController<BikeRideActivity> c = Launch.game();
        BikeRideActivity a = c.get();
        // The score is the s value of the query-style string; running one task shows the progress
        // dialog and the first Scoreloop line before the submit completes.
        a.reportScore("id=1&s=1234.5&tz=1", "end");
        shadowOf(getMainLooper()).runOneTask();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sumbit High Score", shadowOf(dialog).getTitle());
        assertEquals("score 1234.5", logged("Scoreloop").get(0));

        // Once the looper settles, the dialog closes and the leaderboard screen is started;
        // building it from that intent checks that it does not finish straight away.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LeaderboardsScreenActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(LeaderboardsScreenActivity.class, next).setup().get().isFinishing());

        // A score that is not a number is logged as score 0.0.
        a.reportScore("id=1&s=many&tz=1", "end");
        shadowOf(getMainLooper()).idle();
        assertEquals("score 0.0", logged("Scoreloop").get(1));

        c.pause().stop();
        // Exactly two EasyTracker lines are expected, start when the activity starts and stop when
        // it stops, and pause adds none.
        assertEquals(List.of("start BikeRideActivity", "stop BikeRideActivity"), logged("EasyTracker"));
    }
}
