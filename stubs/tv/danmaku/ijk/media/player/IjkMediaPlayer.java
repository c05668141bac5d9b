/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media), the player of RTSP devices:
 * no native library here, only the state of the static calls the app makes.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

    private static boolean sLoaded;
    private static String sProfiledLib;

    public static void loadLibrariesOnce(Object libLoader) {
        sLoaded = true;
    }

    public static void native_profileBegin(String libName) {
        sProfiledLib = libName;
    }

    public static void native_profileEnd() {
        sProfiledLib = null;
    }
}
