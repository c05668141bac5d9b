/*
 * GL surface that redraws only on request and, in YU_YAN mode, turns the picture by adding up yaw
 * and pitch from finger drags and from changes of the rotation-vector sensor, passing the totals
 * to a GLFrameRenderer. Switching to ROUTINE zeroes the angles. The sensor is read only between
 * registerListener and unregisterListener, which the owner must call.
 */
package com.valdelix.baselibrary.opengles;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/** The video's GL surface; in YU_YAN (fish-eye) mode drags and the rotation sensor turn the picture. */
public class GLFrameSurface extends GLSurfaceView {

    public enum TouchMode {ROUTINE, YU_YAN}

    /** Degrees the picture turns per pixel dragged. */
    private static final float DRAG_DEGREES = 0.2f;

    private final SensorManager mSensorManager;
    private final float[] mRotationMatrix = new float[9];
    private final float[] mAngles = new float[3];
    private final float[] mLastAngles = new float[3];
    /**
     * False after registration, so the first sensor reading only sets the baseline instead of
     * jumping the picture.
     */
    private boolean mHasLastAngles;
    private TouchMode mTouchMode = TouchMode.ROUTINE;
    private Renderer mRenderer;
    private float mYaw, mPitch, mLastX, mLastY;

    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
            SensorManager.getOrientation(mRotationMatrix, mAngles);
            // Landscape: azimuth turns left/right, roll tilts up/down. Only changes count.
            if (mHasLastAngles) {
                turn((float) Math.toDegrees(mAngles[0] - mLastAngles[0]),
                        (float) Math.toDegrees(mAngles[2] - mLastAngles[2]));
            }
            // The baseline moves in every mode, so entering YU_YAN doesn't apply turns made
            // before.
            System.arraycopy(mAngles, 0, mLastAngles, 0, 3);
            mHasLastAngles = true;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public GLFrameSurface(Context context) {
        super(context);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        mRenderer = renderer;
        // Set after super.setRenderer, which the render mode needs; drawing then waits for the
        // renderer's requestRender calls.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setTouchMode(TouchMode touchMode) {
        mTouchMode = touchMode;
        if (touchMode == TouchMode.ROUTINE) {
            mYaw = 0;
            mPitch = 0;
            // Sends the zeroed angles so the picture returns straight.
            applyRotation();
        }
    }

    public TouchMode getTouchMode() {
        return mTouchMode;
    }

    public void registerListener() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Devices without the sensor get no listener; drags still work.
        if (sensor != null) {
            mHasLastAngles = false;
            mSensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterListener() {
        mSensorManager.unregisterListener(mSensorListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchMode != TouchMode.YU_YAN) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A 50 px drag to the right adds 10 degrees of yaw.
            turn((event.getX() - mLastX) * DRAG_DEGREES, (event.getY() - mLastY) * DRAG_DEGREES);
        }
        // Recorded on every event, ACTION_DOWN included, so each move counts from the previous
        // point.
        mLastX = event.getX();
        mLastY = event.getY();
        // Consumes every touch in this mode.
        return true;
    }

    private void turn(float yaw, float pitch) {
        if (mTouchMode == TouchMode.YU_YAN) {
            mYaw += yaw;
            mPitch += pitch;
            applyRotation();
        }
    }

    private void applyRotation() {
        // Any other renderer has no rotation and is left alone.
        if (mRenderer instanceof GLFrameRenderer) {
            ((GLFrameRenderer) mRenderer).setRotation(mYaw, mPitch);
        }
    }
}
