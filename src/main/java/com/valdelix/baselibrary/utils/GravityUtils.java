package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.valdelix.baselibrary.widgets.RockerView;

/**
 * Moves a rocker by the phone's tilt (landscape, top of the phone to the left). Level gives the
 * middle; a tilt of 5 m/s^2 along an axis reaches that axis' end.
 */
public class GravityUtils {

    private static final float FULL_TILT = 5f;
    private SensorManager mSensorManager;
    private SensorEventListener mListener;

    public GravityUtils(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** False when there is no accelerometer; else the tilt drives the rocker until closed. */
    public boolean startGravityControl(final RockerView rocker) {
        Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return false;
        }
        closeGravityControl();
        mListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Landscape: rolling right raises values[1]; tipping the top edge away lowers values[0].
                rocker.setXV(map(event.values[1], rocker.getMaxX()));
                rocker.setYV(map(-event.values[0], rocker.getMaxY()));
                rocker.Refresh();
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        mSensorManager.registerListener(mListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        return true;
    }

    public void closeGravityControl() {
        if (mListener != null) {
            mSensorManager.unregisterListener(mListener);
            mListener = null;
        }
    }

    // -FULL_TILT..FULL_TILT to 0..max, 0 to max / 2.
    private static int map(float value, int max) {
        int v = max / 2 + Math.round(value / FULL_TILT * max / 2f);
        return Math.max(0, Math.min(max, v));
    }
}
