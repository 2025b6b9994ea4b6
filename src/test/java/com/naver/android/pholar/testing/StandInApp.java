package com.naver.android.pholar.testing;

import com.naver.android.pholar.MainApplication;

/**
 * The app as tests start it: before MainApplication sets up its connection config, the stand-in
 * API server is started and the gpop preferences point at it (see {@link StandIn}).
 */
public class StandInApp extends MainApplication {
    @Override
    public void onCreate() {
        StandIn.beforeAppStart(this);
        super.onCreate();
        StandIn.afterAppStart();
    }
}
