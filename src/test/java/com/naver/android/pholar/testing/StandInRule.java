package com.naver.android.pholar.testing;

import org.junit.rules.ExternalResource;

/** Lets the app take the answers on their way, then stops the test's stand-in server (started by {@link StandInApp}). */
public class StandInRule extends ExternalResource {
    @Override
    protected void after() {
        StandIn.settle();
        StandIn.stop();
        System.clearProperty(com.nhn.android.naverlogin.OAuthLogin.TOKEN_PROPERTY);
    }
}
