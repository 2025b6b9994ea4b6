/*
 * Shared static slot for a renderer thread, plus a three-value page-type enum.
 */
package com.nhn.android.inappwebview.fragment;

public class RendererCrashManager {

    public static Thread rendererThread = null;

    public static enum PAGE_TYPE {
        MAIN, NOT_MAIN, STOP,
    }
}
