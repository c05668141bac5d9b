/*
 * Records a touch stroke and draws it as connected line segments. onTouchEvent maps each down or
 * move position to 0..max on each axis, flipping Y so that the bottom is 0, and a new down clears
 * the previous stroke. onDraw scales the points back to pixels. The point list is guarded by the
 * view's lock, which the synchronized block and onDraw share.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Track pad: records the touched path as points in 0..max (Y growing upwards) and draws it. */
public class TrackView extends View {

    private int mMaxX = 100;
    private int mMaxY = 100;
    private final List<int[]> mPoints = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStrokeWidth(6);
    }

    public void setMaxX(int max) {
        mMaxX = max;
    }

    public void setMaxY(int max) {
        mMaxY = max;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int w = getWidth(), h = getHeight();
        // Before layout there is no size to divide by, so the touch is not consumed.
        if (w <= 0 || h <= 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float fx = Math.max(0f, Math.min(1f, event.getX() / w));
            // Example: in a 200x100 view with both maxima 100, a touch at (50, 25) gives fx 0.25
            // and fy 0.75 and is stored as (25, 75).
            float fy = Math.max(0f, Math.min(1f, 1 - event.getY() / h));
            synchronized (this) {
                // Only a down resets the stroke; up and cancel leave the last stroke on screen.
                if (action == MotionEvent.ACTION_DOWN) {
                    mPoints.clear();
                }
                mPoints.add(new int[]{Math.round(fx * mMaxX), Math.round(fy * mMaxY)});
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float sx = getWidth() / (float) mMaxX, sy = getHeight() / (float) mMaxY;
        // Starts at 1 so each point is joined to the one before it; fewer than two points draw
        // nothing.
        for (int i = 1; i < mPoints.size(); i++) {
            int[] a = mPoints.get(i - 1), b = mPoints.get(i);
            canvas.drawLine(a[0] * sx, getHeight() - a[1] * sy, b[0] * sx, getHeight() - b[1] * sy, mPaint);
        }
    }
}
