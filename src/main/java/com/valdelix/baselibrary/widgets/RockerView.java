package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A drawn stick: a base circle and a knob. Values run 0..max on each axis, Y growing upwards,
 * and start in the middle (max / 2). They are volatile so a send thread can read them.
 */
public class RockerView extends View {

    private volatile int mMaxX = 100;
    private volatile int mMaxY = 100;
    private volatile int mXV = 50;
    private volatile int mYV = 50;
    private volatile boolean mCentre = true;
    private volatile boolean mManual = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the X maximum and puts X in the middle. */
    public void setMaxX(int max) {
        mMaxX = max;
        mXV = max / 2;
    }

    /** Sets the Y maximum and puts Y in the middle. */
    public void setMaxY(int max) {
        mMaxY = max;
        mYV = max / 2;
    }

    public int getMaxX() {
        return mMaxX;
    }

    public int getMaxY() {
        return mMaxY;
    }

    public void setXV(int x) {
        mXV = Math.max(0, Math.min(mMaxX, x));
    }

    public void setYV(int y) {
        mYV = Math.max(0, Math.min(mMaxY, y));
    }

    public int getXV() {
        return mXV;
    }

    public int getYV() {
        return mYV;
    }

    /** On release X always returns to the middle; Y too only while centre is true. */
    public void setCentre(boolean centre) {
        mCentre = centre;
    }

    /** Touches move the stick only while manual. */
    public void setManual(boolean manual) {
        mManual = manual;
    }

    /** Redraws from the values; safe from any thread. */
    public void Refresh() {
        postInvalidate();
    }

    // Width and height; before a layout pass, the size the layout params ask for.
    private int[] size() {
        int w = getWidth(), h = getHeight();
        ViewGroup.LayoutParams lp = getLayoutParams();
        if ((w <= 0 || h <= 0) && lp != null) {
            w = lp.width;
            h = lp.height;
        }
        return new int[]{w, h};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mManual) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int[] s = size();
                // The knob travels a square of half side `travel` around the centre.
                float travel = Math.min(s[0], s[1]) * 0.35f;
                if (travel <= 0) {
                    break;
                }
                float fx = Math.max(-1f, Math.min(1f, (event.getX() - s[0] / 2f) / travel));
                float fy = Math.max(-1f, Math.min(1f, (s[1] / 2f - event.getY()) / travel));
                mXV = mMaxX / 2 + Math.round(fx * mMaxX / 2f);
                mYV = mMaxY / 2 + Math.round(fy * mMaxY / 2f);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mXV = mMaxX / 2;
                if (mCentre) {
                    mYV = mMaxY / 2;
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        float travel = r * 0.7f;
        mPaint.setColor(0x66FFFFFF);
        canvas.drawCircle(cx, cy, r, mPaint);
        float kx = cx + (mXV * 2f / mMaxX - 1) * travel;
        float ky = cy - (mYV * 2f / mMaxY - 1) * travel;
        mPaint.setColor(0xDDFFFFFF);
        canvas.drawCircle(kx, ky, r * 0.3f, mPaint);
    }
}
