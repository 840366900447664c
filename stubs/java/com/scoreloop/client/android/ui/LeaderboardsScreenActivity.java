/* Stand-in for the Scoreloop SDK (not served; score services are not rebuilt): only what the app calls. */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The leaderboard screen, here a plain page naming itself. */
public class LeaderboardsScreenActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Leaderboards");
        setContentView(text);
    }
}
