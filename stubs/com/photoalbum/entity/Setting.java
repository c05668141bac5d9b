/*
 * Stand-in for the photo album plug-in's settings (com.photoalbum): keeps the values the app
 * gives it at start.
 */
package com.photoalbum.entity;

import java.util.Locale;

public class Setting {

    public static Locale locale;
    public static String title;
    public static Integer themeColor;
    public static boolean selectable;
    public static boolean showVideo;

    public static void init(Locale locale, String title, Integer themeColor, boolean selectable,
                            boolean showVideo) {
        Setting.locale = locale;
        Setting.title = title;
        Setting.themeColor = themeColor;
        Setting.selectable = selectable;
        Setting.showVideo = showVideo;
    }
}
