/*
 * Shows on this GL view the frames that a producer writes into a Surface. On the GL thread,
 * onSurfaceCreated creates an external OES texture, a program that draws a full-view quad from it,
 * and a SurfaceTexture and Surface wrapped around that texture; getDecoderSurface hands that
 * Surface out. Each frame posted to it fires onFrameAvailable, which requests a render because the
 * view draws only when dirty. onDrawFrame then latches the frame, loads its transform into uTex
 * and draws four strip vertices. getCurrent returns the view constructed last.
 */
package com.valdelix.baselibrary.opengles.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.valdelix.baselibrary.opengles.GLFrameRenderer;

import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** The surface the hardware decoder draws on (decodeType 4), through an OES texture. */
public class MyGLSurfaceView extends GLSurfaceView {

    /**
     * The SurfaceTexture's transform is applied to aTex here, so the fragment stage samples an
     * already corrected coordinate.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPos;attribute vec4 aTex;uniform mat4 uTex;"
            + "varying vec2 vTex;void main(){gl_Position=aPos;vTex=(uTex*aTex).xy;}";
    /**
     * The #extension directive has to come before the other statements, and the newline ends it,
     * since the rest of the source is one line.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;varying vec2 vTex;uniform samplerExternalOES sTex;"
            + "void main(){gl_FragColor=texture2D(sTex,vTex);}";

    /**
     * Held weakly, so remembering the last view does not keep it alive once nothing else refers to
     * it.
     */
    private static WeakReference<MyGLSurfaceView> sCurrent;

    /**
     * The corners are in triangle-strip order (bottom-left, bottom-right, top-left, top-right) and
     * cover all of clip space; mTexCoord gives each one the matching texture corner.
     */
    private final FloatBuffer mPosition = GLFrameRenderer.floatBuffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    private final FloatBuffer mTexCoord = GLFrameRenderer.floatBuffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});
    private final float[] mTexMatrix = new float[16];
    /**
     * Created in onSurfaceCreated and updated in onDrawFrame, both on the GL thread.
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * Volatile because it is written on the GL thread but read by callers of getDecoderSurface on
     * other threads.
     */
    private volatile Surface mSurface;
    private int mTexMatrixLocation;

    public MyGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                int[] texture = new int[1];
                GLES20.glGenTextures(1, texture, 0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                int program = GLFrameRenderer.createProgram(VERTEX_SHADER, FRAGMENT_SHADER, mPosition, mTexCoord);
                mTexMatrixLocation = GLES20.glGetUniformLocation(program, "uTex");
                mSurfaceTexture = new SurfaceTexture(texture[0]);
                mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        requestRender();
                    }
                });
                // Set last, after the frame listener, so a Surface handed out already triggers
                // renders for the frames posted to it.
                mSurface = new Surface(mSurfaceTexture);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // updateTexImage latches the newest posted frame into the texture and needs the GL
                // context current, which holds inside onDrawFrame.
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mTexMatrix);
                GLES20.glUniformMatrix4fv(mTexMatrixLocation, 1, false, mTexMatrix, 0);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
        });
        // Drawing happens only through requestRender from onFrameAvailable, not continuously at
        // display rate.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        sCurrent = new WeakReference<>(this);
    }

    public static MyGLSurfaceView getCurrent() {
        return sCurrent == null ? null : sCurrent.get();
    }

    /** The Surface for the decoder's output; null until GL has created it. */
    public Surface getDecoderSurface() {
        return mSurface;
    }
}
