/*
 * Stand-in for ijkplayer's option set (tv.danmaku.ijk.media): keeps the player options by name.
 */
package tv.danmaku.ijk.media.widget;

import java.util.LinkedHashMap;
import java.util.Map;

public class IjkMpOptions {

    private final Map<String, Object> mPlayerOptions = new LinkedHashMap<>();

    public static IjkMpOptions defaultOptions() {
        return new IjkMpOptions();
    }

    public void setPlayerOption(String name, long value) {
        mPlayerOptions.put(name, value);
    }

    public void setPlayerOption(String name, String value) {
        mPlayerOptions.put(name, value);
    }
}
