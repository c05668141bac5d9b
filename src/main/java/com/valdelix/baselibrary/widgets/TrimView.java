package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal trim: a tap on the left half steps the position down, on the right half up,
 * within 0..MAX. MAX stays under 64 so the packet byte keeps bits 6 and 7 for flags.
 */
public class TrimView extends View {

    private static final int MAX = 32;
    private volatile int mPosition = MAX / 2;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True for the upright variant: the top half steps up, the bottom half down. */
    protected boolean isVertical() {
        return false;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getMax() {
        return MAX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean up = isVertical() ? event.getY() < getHeight() / 2f : event.getX() >= getWidth() / 2f;
            mPosition = Math.max(0, Math.min(MAX, mPosition + (up ? 1 : -1)));
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        boolean v = isVertical();
        float pad = Math.min(w, h) / 2f, len = (v ? h : w) - 2 * pad, f = mPosition / (float) MAX;
        mPaint.setColor(0x88FFFFFF);
        mPaint.setStrokeWidth(pad / 3);
        if (v) {
            canvas.drawLine(w / 2, pad, w / 2, h - pad, mPaint);
        } else {
            canvas.drawLine(pad, h / 2, w - pad, h / 2, mPaint);
        }
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(v ? w / 2 : pad + f * len, v ? h - pad - f * len : h / 2, pad * 0.6f, mPaint);
    }
}
