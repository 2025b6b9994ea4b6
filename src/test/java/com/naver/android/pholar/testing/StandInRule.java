package com.naver.android.pholar.testing;

import org.junit.rules.ExternalResource;

/** Stops the test's stand-in server (started by {@link StandInApp}) after the test. */
public class StandInRule extends ExternalResource {
    @Override
    protected void after() {
        StandIn.stop();
        System.clearProperty(com.nhn.android.naverlogin.OAuthLogin.TOKEN_PROPERTY);
    }
}
