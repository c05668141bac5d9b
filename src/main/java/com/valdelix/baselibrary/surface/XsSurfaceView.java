/*
 * Shows I420 frames that arrive through the SDK callback interface. update(width, height) stores
 * the frame size, and update(byte[]) converts each frame to a Bitmap and stretches it over the
 * whole view through a locked canvas. The frame size and count are recorded before the surface
 * check, so frames that arrive while the surface is invalid are counted too.
 */
package com.valdelix.baselibrary.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fh.lib.Define;
import com.fh.lib.YUV2JPEG;

/** A SurfaceView that shows I420 frames, scaled to the view. */
public class XsSurfaceView extends SurfaceView implements Define.YUVDataCallBackInterface {

    /**
     * Volatile, so values written by the calling thread are visible to readers on other threads.
     */
    private volatile int mWidth, mHeight, mFrameWidth, mFrameHeight, mFrameCount;

    public XsSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void update(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void update(byte[] data) {
        // Local copies keep a single size for this frame even if update(width, height) runs
        // meanwhile.
        int width = mWidth, height = mHeight;
        // Until a size is known the bytes can't be read as a frame, so they are dropped without
        // being counted.
        if (width <= 0 || height <= 0) {
            return;
        }
        mFrameWidth = width;
        mFrameHeight = height;
        mFrameCount++;
        SurfaceHolder holder = getHolder();
        Surface surface = holder.getSurface();
        if (surface == null || !surface.isValid()) {
            return;
        }
        Bitmap bitmap = YUV2JPEG.i420ToBitmap(data, width, height);
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            // A null source rect and the view's bounds as destination scale the whole frame to
            // fill the view, without keeping its aspect.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
            holder.unlockCanvasAndPost(canvas);
        }
        // The bitmap is made for each frame and recycled afterwards, also when no canvas was
        // obtained.
        bitmap.recycle();
    }

    public int getFrameWidth() {
        return mFrameWidth;
    }

    public int getFrameHeight() {
        return mFrameHeight;
    }

    public int getFrameCount() {
        return mFrameCount;
    }
}
