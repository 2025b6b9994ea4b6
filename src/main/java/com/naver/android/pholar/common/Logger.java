/*
 * Static logging facade whose every method ignores its tag, message and throwable and returns -1
 * without writing anything, so each call runs as a no-op.
 */
package com.naver.android.pholar.common;

public class Logger {
    public static int logVerbose(String tag, String msg) {
        return -1;
    }

    public static int logVerboseWithThrowable(String tag, String msg, Throwable tr) {
        return -1;
    }

    public static int logVerboseThrowable(String tag, Throwable tr) {
        return -1;
    }

    public static int logDebug(String tag, String msg) {
        return -1;
    }

    public static int logDebugWithThrowable(String tag, String msg, Throwable tr) {
        return -1;
    }

    public static int logInfo(String tag, String msg) {
        return -1;
    }

    public static int logInfoWithThrowable(String tag, String msg, Throwable tr) {
        return -1;
    }

    /**
     * Warning and error have no throwable variants here, unlike the verbose, debug and info
     * levels.
     */
    public static int logWarning(String tag, String msg) {
        return -1;
    }

    public static int logError(String tag, String msg) {
        return -1;
    }
}
