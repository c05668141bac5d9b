/*
 * Stand-in for the device's camera SDK (com.fh.lib): its I420-to-JPEG helper, done here with
 * android.graphics (I420 to ARGB, Bitmap, JPEG).
 */
package com.fh.lib;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class YUV2JPEG {

    public interface OnBitmapSaveListener {
        void saveSuccess(Bitmap bitmap);
    }

    static final int QUALITY = 90;
    private static volatile OnBitmapSaveListener sListener;

    public static void setOnBitmapSaveListener(OnBitmapSaveListener l) {
        sListener = l;
    }

    /** BT.601 (video range) I420 to an ARGB_8888 Bitmap. */
    public static Bitmap i420ToBitmap(byte[] i420, int w, int h) {
        int[] argb = new int[w * h];
        int cw = w / 2;
        int uBase = w * h;
        int vBase = uBase + cw * (h / 2);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int ci = (y / 2) * cw + x / 2;
                int c = 298 * ((i420[y * w + x] & 0xFF) - 16) + 128;
                int d = (i420[uBase + ci] & 0xFF) - 128;
                int e = (i420[vBase + ci] & 0xFF) - 128;
                argb[y * w + x] = 0xFF000000 | clamp((c + 409 * e) >> 8) << 16
                        | clamp((c - 100 * d - 208 * e) >> 8) << 8 | clamp((c + 516 * d) >> 8);
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    /** Writes the frame to {@code out} as a JPEG, then hands the Bitmap to the listener. */
    public static boolean saveJpeg(byte[] i420, int w, int h, File out) {
        Bitmap bitmap = i420ToBitmap(i420, w, h);
        boolean ok;
        try (OutputStream os = new FileOutputStream(out)) {
            ok = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        } catch (IOException e) {
            ok = false;
        }
        if (!ok) {
            out.delete();
            return false;
        }
        OnBitmapSaveListener l = sListener;
        if (l != null) {
            l.saveSuccess(bitmap);
        }
        return true;
    }
}
