package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.SoundPool;

public class SoundPoolUtil {
    /** The pool of the last sound; released when the next one is played. */
    private static SoundPool sPool;

    /** Loads the raw sound and plays it once loaded. */
    public static synchronized void play(Context context, int rawId) {
        if (sPool != null) {
            sPool.release();
        }
        sPool = new SoundPool.Builder().setMaxStreams(1).build();
        sPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0) {
                    soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
                }
            }
        });
        sPool.load(context, rawId, 1);
    }
}
