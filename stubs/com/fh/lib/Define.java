/*
 * Stand-in for the device's camera SDK (com.fh.lib): the callback interfaces of the SDK.
 */
package com.fh.lib;

public class Define {

    /** SDK notices: type 0 a saved file (its path as bytes), 4 a key frame request, 5 video shown. */
    public interface CbDataInterface {
        void cb_data(int type, byte[] data, int val);
    }

    /** Decoded I420 frames: the size first, then the frames. */
    public interface YUVDataCallBackInterface {
        void update(byte[] data);

        void update(int width, int height);
    }
}
