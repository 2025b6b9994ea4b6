/*
 * Thread subclass that installs its own uncaught-exception handler. The handler writes a fatal log
 * entry with the thread name and exception message, and it takes precedence over any default
 * handler for this thread.
 */
package com.naver.android.pholar.common;

import com.nhncorp.nelo2.android.NeloLog;

public class ErrorHandlingThread extends Thread {
    public ErrorHandlingThread(Runnable r, String tag) {
        super(r, tag);

        setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // A throwable with no message is concatenated as "null".
                NeloLog.fatal("0201", "PholarThread > threadName = " + thread.getName() + " / error = " + throwable.getMessage());
            }
        });
    }
}
