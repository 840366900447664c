/* Stand-in for the Scoreloop SDK (not served; score services are not rebuilt): only what the app calls. */
package com.scoreloop.client.android.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Takes a score and reports it submitted to the observer, later on the main looper. */
public class ScoreloopManagerSingleton
{
    public static final int STATUS_SUCCESS_SCORE = 0;

    private static final ScoreloopManagerSingleton INSTANCE = new ScoreloopManagerSingleton();

    private OnScoreSubmitObserver observer;

    public static ScoreloopManagerSingleton get()
    {
        return INSTANCE;
    }

    public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer)
    {
        this.observer = observer;
    }

    /**
     * Always reports success, whereas Scoreloop really submits the score and can fail.
     */
    public void onGamePlayEnded(Double score, Integer mode)
    {
        Log.i("Scoreloop", "score " + score);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (observer != null)
                    observer.onScoreSubmit(STATUS_SUCCESS_SCORE, null);
            }
        });
    }
}
