/*
 * Walks a member's first login. A token is set for StandIn, the login button starts the token
 * login screen, and setting that screen up completes sign-in. The login screen is then paused and
 * resumed twice before the own profile reply lands. Afterwards the started activities are drained
 * to prove the home screen started exactly once with "from" set to "login", and the session, the
 * saved token and the server's session table are checked for member 1001.
 */
package com.naver.android.pholar.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.naver.android.pholar.R;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.nhn.android.neoid.ui.NeoIdTokenLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J1: a member taps the login button on a fresh install and reaches the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LoginJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void memberLogsInAndReachesHome() {
        // This token decides which member the server answers for, and the checks below expect
        // member 1001.
        StandIn.signInAs("naver-token-sora");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();

        login.get().findViewById(R.id.activity_login_btn_start_naver).performClick();
        Intent neoId = StandIn.awaitStarted(NeoIdTokenLoginActivity.class);
        // Setting up the captured intent runs that screen, which completes the sign-in the session
        // wait observes.
        Robolectric.buildActivity(NeoIdTokenLoginActivity.class, neoId).setup();
        StandIn.idleUntil("session", () -> LoginSession.getInstance().isLoggedIn());
        login.pause().resume(); // back from the NeoID screen
        login.pause().resume(); // the screen goes off and on before the own profile's answer

        StandIn.awaitQuiet("own profile answered");
        Intent home = null;
        int homes = 0;
        // Drains the application's queue of started activities, where each call removes one entry.
        // A second start of the home screen would push the count above one.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (MyfeedActivity.class.getName().equals(next.getComponent().getClassName())) {
                home = next;
                homes++;
            }
        }
        assertEquals("home starts once", 1, homes);
        assertEquals("login", home.getStringExtra("from"));
        assertEquals(1001, LoginSession.getInstance().getMemberNo());
        assertEquals("the session holds the own profile", 1001, LoginSession.getInstance().getProfile().memberNo);
        String token = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("token", null);
        // The token saved in preferences must be a key of the server's session table, mapped to
        // the same member.
        assertEquals(Long.valueOf(1001), StandIn.server().state().sessions.get(token));
        StandIn.idleUntil("follow-up calls", () -> StandIn.called("modifyConfigV2") && StandIn.called("getAgreementV2"));
        assertTrue(StandIn.server().calls().contains("tokenCheckV2"));
    }
}
