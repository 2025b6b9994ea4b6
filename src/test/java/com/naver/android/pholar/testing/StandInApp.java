package com.naver.android.pholar.testing;

import com.naver.android.pholar.start.HostApplication;

/**
 * The app as the host starts it ({@link HostApplication}), with the stand-in API server: before the
 * app sets up its connection config, the server is started and the gpop preferences point at it
 * (see {@link StandIn}).
 */
public class StandInApp extends HostApplication {
    @Override
    public void onCreate() {
        StandIn.beforeAppStart(this);
        super.onCreate();
        StandIn.afterAppStart();
    }
}
