/*
 * Keeps the newest YUV 4:2:0 planar frame and draws it on a GLSurfaceView. Frames come in on the
 * caller's thread, either from the SDK callback the constructor registers through MagicEngine or
 * from MyMediaCodec calling onFrame. onFrame copies each one under the instance lock and asks the
 * view to redraw. On the GL thread, onSurfaceCreated builds the program and three textures, and
 * onDrawFrame uploads the Y, U and V planes under the same lock, then draws one quad, or two side
 * by side in VR mode, turned by the latest rotation matrix. Redraw requests are ignored until the
 * surface exists.
 */
package com.valdelix.baselibrary.opengles;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.DisplayMetrics;

import com.fh.lib.Define;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Draws the latest I420 frame (SDK or MyMediaCodec) with GLES 2.0, side by side in VR mode. */
public class GLFrameRenderer implements GLSurfaceView.Renderer {

    public interface OnYuvUpdateListener {
        /**
         * Called on the thread that delivered the frame, with the caller's array rather than the
         * stored copy.
         */
        void onUpdate(byte[] data, int width, int height);
    }

    /** The larger side of the screen (the app runs landscape). */
    public static int mScreenWidth;

    // z of the turned quad gives a little perspective.
    private static final String VERTEX_SHADER = "attribute vec4 aPos;attribute vec2 aTex;uniform mat4 uRot;"
            + "varying vec2 vTex;void main(){vec4 p=uRot*aPos;gl_Position=vec4(p.xy,0.0,1.0+p.z*0.5);vTex=aTex;}";
    /**
     * YUV to RGB with the BT.601 full-range factors: Y is used as is, and U and V are centred by
     * subtracting 0.5.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;varying vec2 vTex;"
            + "uniform sampler2D sY,sU,sV;void main(){float y=texture2D(sY,vTex).r;"
            + "float u=texture2D(sU,vTex).r-0.5;float v=texture2D(sV,vTex).r-0.5;"
            + "gl_FragColor=vec4(y+1.402*v,y-0.344*u-0.714*v,y+1.772*u,1.0);}";

    private final GLSurfaceView mView;
    /**
     * Triangle strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private final FloatBuffer mPosition = floatBuffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    /**
     * v runs from 1 to 0 upward, so the first uploaded row, the image's top, appears at the top of
     * the screen.
     */
    private final FloatBuffer mTexCoord = floatBuffer(new float[]{0, 1, 1, 1, 0, 0, 1, 0});
    /**
     * Replaced by a new array rather than changed in place, so the GL thread never reads a
     * half-written matrix.
     */
    private volatile float[] mRotation = new float[16];
    private volatile boolean mCreated;
    private volatile boolean mVrMode;
    private OnYuvUpdateListener mListener;
    private byte[] mFrame;
    /**
     * Callback sizes come from the SDK's size notice; frame sizes come from the last frame stored.
     */
    private volatile int mCallbackWidth, mCallbackHeight, mFrameWidth, mFrameHeight;
    private int mRotationLocation, mViewWidth, mViewHeight;

    public GLFrameRenderer(Context context, GLSurfaceView view, DisplayMetrics dm) {
        mView = view;
        // Static, so the last renderer built sets it for all readers.
        mScreenWidth = Math.max(dm.widthPixels, dm.heightPixels);
        Matrix.setIdentityM(mRotation, 0);
        // Registering here starts SDK frames flowing into onFrame before the surface exists.
        updateCallBack();
    }

    /** Registers this renderer as the frame callback of FHSDK.handle. */
    public void updateCallBack() {
        MagicEngine.register(new Define.YUVDataCallBackInterface() {
            @Override
            public void update(byte[] data) {
                // Frames are dropped until the SDK has reported a size, since the array alone
                // doesn't give width and height.
                if (mCallbackWidth > 0 && mCallbackHeight > 0) {
                    onFrame(data, mCallbackWidth, mCallbackHeight);
                }
            }

            @Override
            public void update(int width, int height) {
                mCallbackWidth = width;
                mCallbackHeight = height;
            }
        });
    }

    /** Keeps a copy of one I420 frame to draw and hands it to the listener. */
    public void onFrame(byte[] i420, int width, int height) {
        OnYuvUpdateListener listener;
        synchronized (this) {
            // Reused while the length stays the same: 1280x720 frames are 1,382,400 bytes each and
            // are allocated once.
            if (mFrame == null || mFrame.length != i420.length) {
                mFrame = new byte[i420.length];
            }
            // Copied so the caller's array can change after return without touching what is drawn.
            System.arraycopy(i420, 0, mFrame, 0, i420.length);
            mFrameWidth = width;
            mFrameHeight = height;
            listener = mListener;
        }
        if (listener != null) {
            // Called outside the lock so a slow listener doesn't hold up drawing.
            listener.onUpdate(i420, width, height);
        }
        requestRender();
    }

    public synchronized void setOnYuvUpdateListener(OnYuvUpdateListener listener) {
        mListener = listener;
    }

    public int getFrameWidth() {
        return mFrameWidth;
    }

    public int getFrameHeight() {
        return mFrameHeight;
    }

    public void setVrMode(boolean vrMode) {
        mVrMode = vrMode;
        requestRender();
    }

    public boolean isVrMode() {
        return mVrMode;
    }

    /** Turns the picture (degrees). */
    public void setRotation(float yaw, float pitch) {
        float[] rotation = new float[16];
        // Pitch about x first; rotateM then multiplies yaw about y on the right, giving Rx*Ry, so
        // a vertex turns by yaw first and then by pitch.
        Matrix.setRotateM(rotation, 0, pitch, 1, 0, 0);
        Matrix.rotateM(rotation, 0, yaw, 0, 1, 0);
        mRotation = rotation;
        requestRender();
    }

    private void requestRender() {
        // Nothing to draw on (maybe no GL thread) before the surface exists.
        if (mCreated) {
            mView.requestRender();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER, mPosition, mTexCoord);
        // createProgram has left the program in use, which the glUniform1i calls below need.
        mRotationLocation = GLES20.glGetUniformLocation(program, "uRot");
        int[] textures = new int[3];
        GLES20.glGenTextures(3, textures, 0);
        for (int i = 0; i < 3; i++) {
            // Samplers sY, sU and sV read texture units 0, 1 and 2, each keeping its own texture
            // bound, so upload only has to select the unit.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "s" + "YUV".charAt(i)), i);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Rows are packed with no padding; the default alignment of 4 would misread a chroma plane
        // 683 bytes wide (width 1366).
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glClearColor(0, 0, 0, 1);
        // Set last, so requestRender reaches the view only once everything above is ready.
        mCreated = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Cleared over the whole view; drawQuad later narrows the viewport.
        GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (mFrame == null) {
                // Before the first frame, only the black clear shows.
                return;
            }
            int w = mFrameWidth, h = mFrameHeight;
            // Uploaded under the lock so onFrame can't overwrite mFrame meanwhile.
            upload(0, 0, w, h);
            upload(1, w * h, w / 2, h / 2);
            // I420 offsets: for 1920x1080, U starts at 2,073,600 and V at 2,073,600 + 518,400 =
            // 2,592,000.
            upload(2, w * h + (w / 2) * (h / 2), w / 2, h / 2);
        }
        GLES20.glUniformMatrix4fv(mRotationLocation, 1, false, mRotation, 0);
        if (mVrMode) {
            int half = mViewWidth / 2;
            drawQuad(0, half);
            // The right half takes the remainder: a width of 1081 gives 540 and 541.
            drawQuad(half, mViewWidth - half);
        } else {
            drawQuad(0, mViewWidth);
        }
    }

    private void upload(int plane, int offset, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + plane);
        // Each call reallocates the texture, so the frame size may change between frames.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(mFrame, offset, width * height));
    }

    private void drawQuad(int x, int width) {
        GLES20.glViewport(x, 0, width, mViewHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Builds and uses a program; attributes aPos and aTex read position and texCoord. */
    public static int createProgram(String vertexShader, String fragmentShader, FloatBuffer position, FloatBuffer texCoord) {
        int program = GLES20.glCreateProgram();
        for (int i = 0; i < 2; i++) {
            int shader = GLES20.glCreateShader(i == 0 ? GLES20.GL_VERTEX_SHADER : GLES20.GL_FRAGMENT_SHADER);
            GLES20.glShaderSource(shader, i == 0 ? vertexShader : fragmentShader);
            GLES20.glCompileShader(shader);
            GLES20.glAttachShader(program, shader);
        }
        GLES20.glLinkProgram(program);
        GLES20.glUseProgram(program);
        for (int i = 0; i < 2; i++) {
            int attribute = GLES20.glGetAttribLocation(program, i == 0 ? "aPos" : "aTex");
            GLES20.glEnableVertexAttribArray(attribute);
            // Client-side arrays: GL reads these buffers at each draw, two floats per vertex.
            GLES20.glVertexAttribPointer(attribute, 2, GLES20.GL_FLOAT, false, 0, i == 0 ? position : texCoord);
        }
        return program;
    }

    public static FloatBuffer floatBuffer(float[] values) {
        // Direct and in native order because GL reads the memory itself; the position is reset to
        // 0 so reading starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
