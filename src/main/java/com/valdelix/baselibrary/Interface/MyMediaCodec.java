/*
 * Decodes H.264 access units through one shared MediaCodec and delivers each decoded picture
 * either as an I420 byte array to a GLFrameRenderer or straight onto the decoder surface of the
 * current MyGLSurfaceView. init creates the decoder, decode queues input and drains all ready
 * output in the same call, and unInit stops and releases it. All three synchronize on the single
 * instance, so calls from different threads don't interleave. Starting is put off until an output
 * exists, so surface mode can be initialized before the view's surface is ready.
 */
package com.valdelix.baselibrary.Interface;

import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.opengles.gl.MyGLSurfaceView;
import com.valdelix.baselibrary.utils.LogUtils;

import java.nio.ByteBuffer;

/** H.264 hardware decoder: I420 frames to a GLFrameRenderer, or to MyGLSurfaceView's surface. */
public class MyMediaCodec {

    private static final String MIME = "video/avc";
    private static final MyMediaCodec INSTANCE = new MyMediaCodec();

    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
    private MediaCodec mCodec;
    private GLFrameRenderer mRenderer;
    private boolean mStarted;

    private MyMediaCodec() {
    }

    public static MyMediaCodec getInstance() {
        return INSTANCE;
    }

    /** Creates the decoder for renderer (null: MyGLSurfaceView). A failure leaves no decoder. */
    public synchronized void init(GLFrameRenderer renderer) {
        mRenderer = renderer;
        try {
            mCodec = MediaCodec.createDecoderByType(MIME);
            start();
        } catch (Exception e) {
            LogUtils.e(e);
            unInit();
        }
    }

    /** Starts the decoder once its output exists; true when running. */
    private boolean start() {
        if (!mStarted) {
            Surface surface = null;
            if (mRenderer == null) {
                MyGLSurfaceView view = MyGLSurfaceView.getCurrent();
                surface = view == null ? null : view.getDecoderSurface();
                // Without a renderer the codec needs a surface to configure; with none yet it
                // stays created but unconfigured, and each decode tries again.
                if (surface == null) {
                    return false;
                }
            }
            // A null surface (renderer mode) makes the output readable as Image buffers for
            // toI420.
            mCodec.configure(MediaFormat.createVideoFormat(MIME, 1920, 1080), surface, null, 0);
            mCodec.start();
            mStarted = true;
        }
        return true;
    }

    public synchronized void unInit() {
        if (mCodec != null) {
            // stop is only legal on a configured, started codec, so a codec whose start was put
            // off is just released.
            if (mStarted) {
                mCodec.stop();
            }
            mCodec.release();
        }
        mCodec = null;
        mStarted = false;
    }

    /** Queues one encoded access unit and passes on decoded frames; false if not taken. */
    public synchronized boolean decode(byte[] h264, int len, long ptsUs) {
        if (mCodec == null || !start()) {
            return false;
        }
        // Waits at most 10 ms (10000 µs) for a free input buffer; if none comes, the unit is
        // refused and the caller gets false.
        int input = mCodec.dequeueInputBuffer(10000);
        if (input < 0) {
            return false;
        }
        ByteBuffer buffer = mCodec.getInputBuffers()[input];
        buffer.clear();
        buffer.put(h264, 0, len);
        mCodec.queueInputBuffer(input, 0, len, ptsUs, 0);
        int output;
        // Drains every output that is ready without waiting; negative codes other than
        // INFO_TRY_AGAIN_LATER (format or buffer changes) are skipped. A true result means input
        // was queued, even if no frame came out yet.
        while ((output = mCodec.dequeueOutputBuffer(mInfo, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (output >= 0) {
                if (mRenderer != null) {
                    Image image = mCodec.getOutputImage(output);
                    Rect crop = image.getCropRect();
                    mRenderer.onFrame(toI420(image, crop), crop.width(), crop.height());
                    // Closing the Image first ends its use of the buffer that releaseOutputBuffer
                    // hands back.
                    image.close();
                }
                // render is true only in surface mode, which draws the buffer onto the view's
                // surface; in renderer mode the buffer is just returned.
                mCodec.releaseOutputBuffer(output, mRenderer == null);
            }
        }
        return true;
    }

    private static byte[] toI420(Image image, Rect crop) {
        int width = crop.width(), height = crop.height();
        // Y at full size plus U and V at a quarter each: a 1920x1080 crop gives 2,073,600 +
        // 518,400 + 518,400 = 3,110,400 bytes.
        byte[] i420 = new byte[width * height * 3 / 2];
        int index = 0;
        for (int p = 0; p < 3; p++) {
            int shift = p == 0 ? 0 : 1;
            Image.Plane plane = image.getPlanes()[p];
            ByteBuffer data = plane.getBuffer();
            int rowStride = plane.getRowStride(), pixelStride = plane.getPixelStride();
            for (int y = 0; y < height >> shift; y++) {
                for (int x = 0; x < width >> shift; x++) {
                    // Absolute reads through row and pixel stride copy planar (pixel stride 1) and
                    // interleaved (stride 2) chroma alike, offset by the crop corner, halved for
                    // chroma.
                    i420[index++] = data.get(((crop.top >> shift) + y) * rowStride + ((crop.left >> shift) + x) * pixelStride);
                }
            }
        }
        return i420;
    }
}
