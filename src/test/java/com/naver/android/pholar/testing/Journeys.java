package com.naver.android.pholar.testing;

import android.content.Intent;

import com.naver.android.pholar.R;
import com.naver.android.pholar.login.LoginActivity;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.nhn.android.neoid.ui.NeoIdTokenLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps several tests share, done through the app's own screens. */
public final class Journeys {
    private Journeys() { }

    /** Logs in from the login screen as the member of that SNS token; returns the home screen's intent. */
    public static Intent logIn(String snsToken) {
        StandIn.signInAs(snsToken);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.activity_login_btn_start_naver).performClick();
        finishNeoIdLogin();
        StandIn.idleUntil("session", () -> LoginSession.getInstance().isLoggedIn());
        login.pause().resume();
        return StandIn.awaitStarted(MyfeedActivity.class);
    }

    /** Runs the NeoID token-login screen that the app started, until it has delivered its result. */
    public static void finishNeoIdLogin() {
        Intent intent = StandIn.awaitStarted(NeoIdTokenLoginActivity.class);
        ActivityController<NeoIdTokenLoginActivity> neoId = Robolectric.buildActivity(NeoIdTokenLoginActivity.class, intent).setup();
        StandIn.idleUntil("NeoID login result", () -> neoId.get().isFinishing());
        StandIn.idleUntil("result delivered", () -> true);
    }
}
