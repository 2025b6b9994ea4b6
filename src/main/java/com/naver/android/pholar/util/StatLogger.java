/*
 * Sends click and event statistics through a single AceClient that init builds against the login
 * infrastructure URL. Calls made before init, or with null input, return without doing anything.
 * Any exception thrown while sending is swallowed, so logging never interrupts the caller.
 */
package com.naver.android.pholar.util;

import android.content.Context;

import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.nhncorp.nstatlog.AceClientBuilder;
import com.nhncorp.nstatlog.ace.AceClient;

public class StatLogger {

    private static final String TAG = "a";

    private static String serviceName = "pholar_Android";
    public static AceClient aceLogger;

    public static void init(Context context) {
        // Later calls keep the first client and build nothing new.
        if (aceLogger == null) {
            aceLogger = new AceClientBuilder(context, serviceName).build(PholarApiUrls.loginInfraUrl());
        }
    }

    public static void logClick(NClicks nClicks) {
        logClickWithExtra(nClicks, "");
    }

    public static void logClickWithExtra(NClicks nClicks, String extra) {
        if (aceLogger == null || nClicks == null) {
            return;
        }

        try {
            Logger.logVerbose(TAG, "screen = " + nClicks.getScreen()
                    + ", category = " + nClicks.getCategory()
                    + ", action = " + nClicks.getAction());
            aceLogger.sendClick(nClicks.getScreen(), nClicks.getCategory(), nClicks.getAction(), extra);
        } catch (Exception ignored) {
        }
    }

    public static void logEvent(String eventName) {
        // Reads the public field once into a local, so the null check and the send use the same
        // reference even if the field is reassigned in between.
        AceClient logger = aceLogger;
        if (logger == null || eventName == null) {
            return;
        }
        try {
            logger.sendEvent(eventName);
        } catch (Exception ignored) {
        }
    }
}
