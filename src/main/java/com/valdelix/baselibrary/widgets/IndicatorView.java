/*
 * Draws one dot per page in a centred row, with the current page opaque white and the others
 * translucent. setSize sets the number of dots, and bindViewPager keeps mCurrent in step with the
 * pager's selection. Each change invalidates the view so onDraw repaints.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, one a page; the dot of the pager's current page is marked. */
public class IndicatorView extends View {

    private int mSize;
    private int mCurrent;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
        mSize = size;
        invalidate();
    }

    /** Marks the pager's current page and follows its page changes. */
    public void bindViewPager(ViewPager viewPager) {
        mCurrent = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrent = position;
                invalidate();
            }
        });
        invalidate();
    }

    public int getCurrentIndex() {
        return mCurrent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSize == 0) {
            return;
        }
        // step is the distance between dot centres: the width divided by the count, but at most
        // three times the height. Example: a 300x20 view with 5 dots gives min(60, 60) = 60 and
        // radius 10.
        float step = Math.min(getWidth() / (float) mSize, getHeight() * 3f);
        // x starts at the first centre, which centres the row: (300 - 300 + 60) / 2 = 30, then 90,
        // 150, 210 and 270.
        float r = step / 6, x = (getWidth() - step * mSize + step) / 2, y = getHeight() / 2f;
        for (int i = 0; i < mSize; i++, x += step) {
            mPaint.setColor(i == mCurrent ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(x, y, r, mPaint);
        }
    }
}
