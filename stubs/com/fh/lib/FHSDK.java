/*
 * Stand-in for the device's camera SDK (com.fh.lib): the real SDK receives and decodes the
 * device's stream. This one is a test device: each play handle plays a moving colour-bar pattern
 * as I420 frames, and snapshots and recordings are made from those frames.
 */
package com.fh.lib;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FHSDK {

    /** The handle the app works with; the callers set it. */
    public static long handle;

    private static final byte[] NO_DATA = new byte[0];
    /** Y, U, V of the bars: white, yellow, cyan, green, magenta, red, blue, black. */
    private static final int[][] BARS = {{235, 128, 128}, {210, 16, 146}, {170, 166, 16}, {145, 54, 34},
            {106, 202, 222}, {81, 90, 240}, {41, 240, 110}, {16, 128, 128}};
    private static final Map<Long, Player> sPlayers = new ConcurrentHashMap<>();
    private static long sLastHandle;
    private static volatile String sShotPath;

    private static class Frame {
        final byte[] data;
        final int width, height;

        Frame(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    /** State of one handle. The record fields are guarded by the Player itself. */
    private static class Player {
        volatile Define.CbDataInterface notify;
        volatile Define.YUVDataCallBackInterface update;
        volatile String shotPath = sShotPath;
        volatile int streamMode = PlayInfo.streamMode;
        int transMode, udpDevType, decodeType;
        String rtspUrl;
        volatile Frame frame;
        volatile Thread thread;
        OutputStream record;
        File recordFile;
        int recordFrames;
        boolean recordAudio;
    }

    public static synchronized long createPlayHandle() {
        sPlayers.put(++sLastHandle, new Player());
        return sLastHandle;
    }

    public static void cleanPlayHandle(long h) {
        stopPlay(h);
        sPlayers.remove(h);
    }

    /** Keeps the current static PlayInfo values for this handle. */
    public static void setPlayInfo(long h, PlayInfo info) {
        Player p = sPlayers.get(h);
        if (p != null) {
            p.streamMode = PlayInfo.streamMode;
            p.transMode = PlayInfo.transMode;
            p.udpDevType = PlayInfo.udpDevType;
            p.decodeType = PlayInfo.decodeType;
            p.rtspUrl = PlayInfo.RTSPUrl;
        }
    }

    /** Starts the frame thread of the handle and returns at once. */
    public static boolean startPlay(long h) {
        final Player p = sPlayers.get(h);
        if (p == null) {
            return false;
        }
        synchronized (p) {
            if (p.thread == null) {
                if (PlayInfo.deviceId == null || PlayInfo.deviceId.isEmpty()) {
                    PlayInfo.deviceId = "720P";
                }
                if (PlayInfo.firmwareVer == null || PlayInfo.firmwareVer.isEmpty()) {
                    PlayInfo.firmwareVer = "1.0.0";
                }
                p.thread = new Thread("FHSDK-play-" + h) {
                    @Override
                    public void run() {
                        play(p);
                    }
                };
                p.thread.setDaemon(true);
                p.thread.start();
            }
        }
        return true;
    }

    public static void stopPlay(long h) {
        Player p = sPlayers.get(h);
        if (p != null) {
            Thread t = p.thread;
            p.thread = null;
            if (t != null) {
                t.interrupt();
            }
            stopRecord(h);
        }
    }

    /** About 10 frames a second until stopPlay; 1280x720 for stream mode 0, else 640x360. */
    private static void play(Player p) {
        notify(p, 4, NO_DATA);
        Define.YUVDataCallBackInterface sized = null;
        int width = 0;
        for (int n = 0; p.thread == Thread.currentThread(); n++) {
            long due = System.currentTimeMillis() + 100;
            int w = p.streamMode == 0 ? 1280 : 640;
            int h = w * 9 / 16;
            Frame f = new Frame(pattern(w, h, (n % 50) * w / 50), w, h);
            p.frame = f;
            Define.YUVDataCallBackInterface cb = p.update;
            if (cb != null) {
                if (cb != sized || w != width) {
                    cb.update(w, h);
                    sized = cb;
                    width = w;
                }
                cb.update(f.data);
            }
            synchronized (p) {
                if (p.record != null) {
                    Bitmap b = YUV2JPEG.i420ToBitmap(f.data, w, h);
                    if (b.compress(Bitmap.CompressFormat.JPEG, YUV2JPEG.QUALITY, p.record)) {
                        p.recordFrames++;
                    }
                    b.recycle();
                }
            }
            if (n == 0) {
                notify(p, 5, NO_DATA);
            }
            try {
                Thread.sleep(Math.max(1, due - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Eight vertical colour bars, moved {@code shift} pixels to the left. */
    private static byte[] pattern(int w, int h, int shift) {
        int cw = w / 2;
        int ch = h / 2;
        byte[] out = new byte[w * h + 2 * cw * ch];
        byte[] y = new byte[w];
        byte[] u = new byte[cw];
        byte[] v = new byte[cw];
        for (int x = 0; x < w; x++) {
            int[] bar = BARS[(x + shift) % w * BARS.length / w];
            y[x] = (byte) bar[0];
            u[x / 2] = (byte) bar[1];
            v[x / 2] = (byte) bar[2];
        }
        for (int r = 0; r < h; r++) {
            System.arraycopy(y, 0, out, r * w, w);
        }
        for (int r = 0; r < ch; r++) {
            System.arraycopy(u, 0, out, w * h + r * cw, cw);
            System.arraycopy(v, 0, out, w * h + (ch + r) * cw, cw);
        }
        return out;
    }

    private static void notify(Player p, int type, byte[] data) {
        Define.CbDataInterface cb = p.notify;
        if (cb != null) {
            cb.cb_data(type, data, data.length);
        }
    }

    public static void registerNotifyCallBack(long h, Define.CbDataInterface cb) {
        Player p = sPlayers.get(h);
        if (p != null) {
            p.notify = cb;
        }
    }

    public static void unRegisterNotifyCallBack(long h) {
        registerNotifyCallBack(h, null);
    }

    public static void registerUpdateCallBack(long h, Define.YUVDataCallBackInterface cb) {
        Player p = sPlayers.get(h);
        if (p != null) {
            p.update = cb;
        }
    }

    public static void unRegisterUpdateCallBack(long h) {
        registerUpdateCallBack(h, null);
    }

    /** The folder of snapshots and recordings; handles created later start with it too. */
    public static void setShotPath(long h, String dir) {
        sShotPath = dir;
        Player p = sPlayers.get(h);
        if (p != null) {
            p.shotPath = dir;
        }
    }

    private static File newFile(Player p, String prefix, String stamp, String ext) {
        if (p.shotPath == null) {
            return null;
        }
        File dir = new File(p.shotPath);
        dir.mkdirs();
        return new File(dir, prefix + new SimpleDateFormat(stamp, Locale.US).format(new Date()) + ext);
    }

    /** Saves the current frame as a JPEG (a new file under the shot path when path is null). */
    public static boolean snapShot(long h, String path) {
        Player p = sPlayers.get(h);
        Frame f = p == null ? null : p.frame;
        if (f == null) {
            return false;
        }
        File out = path != null ? new File(path) : newFile(p, "IMG_", "yyyyMMdd_HHmmss_SSS", ".jpg");
        if (out == null || !YUV2JPEG.saveJpeg(f.data, f.width, f.height, out)) {
            return false;
        }
        notify(p, 0, out.getAbsolutePath().getBytes());
        return true;
    }

    /** Starts a motion-JPEG file of the delivered frames; no audio in the stand-in. */
    public static boolean startRecord(long h, boolean withAudio) {
        Player p = sPlayers.get(h);
        if (p == null) {
            return false;
        }
        synchronized (p) {
            File out = p.record == null ? newFile(p, "VID_", "yyyyMMdd_HHmmss_SSS", ".mjpeg") : null;
            if (out == null) {
                return false;
            }
            try {
                p.record = new BufferedOutputStream(new FileOutputStream(out));
            } catch (IOException e) {
                return false;
            }
            p.recordFile = out;
            p.recordFrames = 0;
            p.recordAudio = withAudio;
            return true;
        }
    }

    /** Closes the recording; true (and notify type 0) when it holds at least one frame. */
    public static boolean stopRecord(long h) {
        Player p = sPlayers.get(h);
        if (p == null) {
            return false;
        }
        File out;
        int frames;
        synchronized (p) {
            if (p.record == null) {
                return false;
            }
            out = p.recordFile;
            frames = p.recordFrames;
            try {
                p.record.close();
            } catch (IOException e) {
                frames = 0;
            }
            p.record = null;
            p.recordFile = null;
        }
        if (frames == 0) {
            out.delete();
            return false;
        }
        notify(p, 0, out.getAbsolutePath().getBytes());
        return true;
    }
}
