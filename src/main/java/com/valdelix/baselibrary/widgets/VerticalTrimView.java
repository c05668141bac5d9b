package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

/** Upright TrimView: taps on the top half step up, on the bottom half down. */
public class VerticalTrimView extends TrimView {

    public VerticalTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isVertical() {
        return true;
    }
}
