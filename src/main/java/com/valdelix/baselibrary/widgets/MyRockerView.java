package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

/** The rocker inside MyRockerGroupView: one maximum for both axes, centred on release. */
public class MyRockerView extends RockerView {

    public MyRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets both maxima and puts the stick in the middle. */
    public void setValueMax(int max) {
        setMaxX(max);
        setMaxY(max);
        Refresh();
    }

    public int getValueMax() {
        return getMaxX();
    }

    public int getValueX() {
        return getXV();
    }

    public int getValueY() {
        return getYV();
    }

    public void setValueX(int x) {
        setXV(x);
        Refresh();
    }

    public void setValueY(int y) {
        setYV(y);
        Refresh();
    }
}
