/*
 * Keeps the MainApplication passed to its constructor in a private field, with no accessor.
 */
package com.naver.android.pholar.profile.report;

import com.naver.android.pholar.MainApplication;

public class AppHolder {

    private MainApplication app;

    public AppHolder(final MainApplication app) { this.app = app; }

}
