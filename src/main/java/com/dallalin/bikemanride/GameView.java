package com.dallalin.bikemanride;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Shows the engine's frame bitmap, stretched over the view. Touches are left to the activity,
 * whose onTouchEvent hands them to the engine.
 */
public class GameView extends View
{
    private final Bitmap frame;
    private final Rect bounds = new Rect();

    public GameView(BikeRideActivity activity, int width, int height, Bitmap frame, int options)
    {
        super(activity);
        this.frame = frame;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Reset on every draw so the frame stretches over the view's current size after any
        // resize.
        bounds.set(0, 0, getWidth(), getHeight());
        // A null source rect draws the whole bitmap.
        canvas.drawBitmap(frame, null, bounds, null);
    }
}
