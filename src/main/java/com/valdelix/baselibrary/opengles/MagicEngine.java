package com.valdelix.baselibrary.opengles;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.valdelix.baselibrary.surface.XsSurfaceView;

/** Feeds SDK frames to a view; remembers the last callback registered, so views unregister only their own. */
public class MagicEngine {

    private static Define.YUVDataCallBackInterface sCallBack;
    private static long sHandle;

    private MagicEngine() {
    }

    public static synchronized void register(Define.YUVDataCallBackInterface callBack) {
        sCallBack = callBack;
        sHandle = FHSDK.handle;
        FHSDK.registerUpdateCallBack(FHSDK.handle, callBack);
    }

    /** Unregisters callBack while it is still the frame callback of FHSDK.handle. */
    public static synchronized void unregister(Define.YUVDataCallBackInterface callBack) {
        if (sCallBack == callBack && sHandle == FHSDK.handle) {
            FHSDK.unRegisterUpdateCallBack(sHandle);
            sCallBack = null;
        }
    }

    public static class Builder {
        public MagicEngine build(XsSurfaceView view) {
            register(view);
            return new MagicEngine();
        }
    }
}
