package com.valdelix.baselibrary.utils;

import android.app.Activity;

import com.fh.lib.FHSDK;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BaseOpenGlActivity;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The camera functions of the control screen: photo, recording, image flip and VR mode. */
public class FunctionUtils {

    public interface OnSwitchRvModeListener {
        void onOpen();

        void onClose();
    }

    public interface OnRecordListener {
        void onStart();

        void onStop();
    }

    /** Runs SDK snapshot and record calls in order, off the main thread. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** Takes an SDK snapshot (path null: a new file under the shot path); onSuccess when saved. */
    public static void photograph(final Activity activity, final String path, final OnPhotographListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (FHSDK.snapShot(FHSDK.handle, path)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                }
            }
        });
    }

    /** Starts (onStart once started) or stops (always onStop, so the UI resets) the SDK recording. */
    public static void record(final Activity activity, final boolean withAudio, final boolean start, final OnRecordListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (!start) {
                    FHSDK.stopRecord(FHSDK.handle);
                } else if (!FHSDK.startRecord(FHSDK.handle, withAudio)) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (start) {
                            listener.onStart();
                        } else {
                            listener.onStop();
                        }
                    }
                });
            }
        });
    }

    /** Sends the image-flip message to the device. */
    public static void switchRev(OnRevListener listener) {
        listener.onStart();
        BaseApplication.getInstance().writeTcpCmd((byte) 0x05);
        listener.onEnd();
    }

    /** Toggles side-by-side (VR) drawing of the activity's renderer and reports the new state. */
    public static void switchRvMode(Activity activity, OnSwitchRvModeListener listener) {
        GLFrameRenderer renderer = ((BaseOpenGlActivity) activity).mFrameRender;
        if (renderer == null) {
            return;
        }
        renderer.setVrMode(!renderer.isVrMode());
        if (renderer.isVrMode()) {
            listener.onOpen();
        } else {
            listener.onClose();
        }
    }
}
