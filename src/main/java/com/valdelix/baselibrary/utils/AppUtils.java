package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppUtils {
    public static int HEIGHT_PIXELS;
    public static int WIDTH_PIXELS;

    private static Context sContext;

    /** Keeps the application context for the other calls. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** True when the app is built debuggable. */
    public static boolean isDebug() {
        return (sContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
