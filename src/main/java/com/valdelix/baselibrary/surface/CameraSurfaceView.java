/*
 * Sizes an XsSurfaceView to the largest box with the given width-to-height aspect that fits the
 * screen size passed to the two setters. It also registers with MagicEngine while attached to a
 * window.
 */
package com.valdelix.baselibrary.surface;

import android.content.Context;

import com.valdelix.baselibrary.opengles.MagicEngine;

/** An XsSurfaceView of the given aspect fitted to the screen, fed by the SDK while shown. */
public class CameraSurfaceView extends XsSurfaceView {

    private float mAspect;
    private int mScreenWidth, mScreenHeigh;

    public CameraSurfaceView(Context context) {
        super(context);
    }

    public void setAspect(float aspect) {
        mAspect = aspect;
    }

    public void setmScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
    }

    public void setmScreenHeigh(int screenHeigh) {
        mScreenHeigh = screenHeigh;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mScreenWidth, height = mScreenHeigh;
        // Any value left unset (0 by default) falls back to normal measuring, which also keeps the
        // division by the aspect away from zero.
        if (mAspect <= 0 || width <= 0 || height <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (width > height * mAspect) {
            setMeasuredDimension(Math.round(height * mAspect), height);
        } else {
            setMeasuredDimension(width, Math.round(width / mAspect));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MagicEngine.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MagicEngine.unregister(this);
    }
}
