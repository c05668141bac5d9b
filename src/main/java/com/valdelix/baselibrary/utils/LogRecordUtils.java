/*
 * Keeps a bounded list of timestamped log lines in memory. Every access is synchronized on the
 * class, so lines can be added and copied from any thread.
 */
package com.valdelix.baselibrary.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** In-memory log lines ("HH:mm:ss.SSS text") shown by LogListActivity. */
public class LogRecordUtils {
    private static final int MAX_LINES = 500;
    private static final List<String> sLogs = new ArrayList<>();
    /**
     * SimpleDateFormat is not thread-safe, so it is used only inside the synchronized addLog.
     */
    private static final SimpleDateFormat sFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    public static synchronized void addLog(String text) {
        sLogs.add(sFormat.format(new Date()) + " " + text);
        // With more than 500 lines the oldest is dropped, so at most the last 500 are kept.
        if (sLogs.size() > MAX_LINES) {
            sLogs.remove(0);
        }
    }

    /** A copy of the lines, oldest first. */
    public static synchronized List<String> getLogs() {
        return new ArrayList<>(sLogs);
    }
}
