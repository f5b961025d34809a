// Replacement for mobile-ffmpeg (com.arthenica.mobileffmpeg): it runs Debian's ffmpeg binary with the same arguments.
package com.arthenica.mobileffmpeg;

public class Config {
    public static final String TAG = "mobile-ffmpeg";
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
    private static volatile LogCallback logCallback;
    private static volatile StatisticsCallback statisticsCallback;

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    static void log(LogMessage message) {
        LogCallback callback = logCallback;
        if (callback != null)
            callback.apply(message);
    }

    static void statistics(Statistics statistics) {
        StatisticsCallback callback = statisticsCallback;
        if (callback != null)
            callback.apply(statistics);
    }
}
