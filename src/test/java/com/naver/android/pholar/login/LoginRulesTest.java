/*
 * Checks the rules that login rests on: a saved session survives losing its in-memory copy, a
 * delayed auth counts only within seven days, and an unknown SNS account is refused. saveSession
 * fills the singleton LoginSession and writes it to preferences. The window cases then start
 * LoginActivity and read the "naverAuth" extra of the home screen it starts.
 */
package com.naver.android.pholar.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import org.robolectric.annotation.Config;

/** The rules sign-in rests on: the saved session, the 7-day delayed-auth window, error replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LoginRulesTest {
    /**
     * One day in milliseconds is 24*60*60*1000 = 86,400,000. It is held as a long so that
     * multiples such as 8 * DAY stay exact.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    @Rule public StandInRule standIn = new StandInRule();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fills every session field with fixed values and member 7, then persists them. snsCd picks
     * which SNS the session claims.
     */
    private void saveSession(String snsCd) {
        LoginSession s = LoginSession.getInstance();
        s.setToken("t");
        s.setIdNo("neo1");
        s.setMode("login");
        s.setSnsCd(snsCd);
        s.setMemberNo(7);
        s.saveToPreferences(context);
    }

    @Test
    public void sessionSurvivesRestartAndClearsOnLogout() {
        saveSession("naver");
        LoginSession s = LoginSession.getInstance();
        // clear empties only the in-memory session, so loading from preferences must bring member
        // 7 back.
        s.clear();
        assertFalse(s.isLoggedIn());
        s.loadFromPreferences(context);
        assertTrue(s.isLoggedIn());
        assertEquals(7, s.getMemberNo());
        assertTrue(s.isNaverAuth());
        s.clear();
        // Saving a cleared session overwrites the stored one, so the next load finds no login.
        s.saveToPreferences(context);
        s.loadFromPreferences(context);
        assertFalse(s.isLoggedIn());
    }

    /**
     * Saves a session under another SNS together with a delayed-auth time. The login screen then
     * decides from that time whether the home screen gets naverAuth 0 (inside the window) or 1
     * (outside it).
     */
    private int naverAuthAfterStart(long delayedAt) {
        saveSession("facebook");
        LoginSession.getInstance().saveNaverAuthDelayed(context, delayedAt);
        Robolectric.buildActivity(LoginActivity.class).setup();
        return StandIn.awaitStarted(MyfeedActivity.class).getIntExtra("naverAuth", -1);
    }

    @Test
    public void delayedAuthCountsForSevenDays() {
        // Six days back is 6 × 86,400,000 ms ago, inside seven days, so naverAuth is 0 and the
        // stored time stays positive.
        assertEquals(0, naverAuthAfterStart(System.currentTimeMillis() - 6 * DAY));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getLong("naver_auth_delayed", -1) > 0);
    }

    @Test
    public void delayedAuthExpiresAfterSevenDays() {
        // Eight days back is past the window, so naverAuth becomes 1 and the stored time is
        // written as -1. It is read with default 0, so -1 means a value was written, not that the
        // key is absent.
        assertEquals(1, naverAuthAfterStart(System.currentTimeMillis() - 8 * DAY));
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(context).getLong("naver_auth_delayed", 0));
    }

    @Test
    public void unknownSnsAccountIsRefusedAndStaysOnLogin() {
        StandIn.signInAs("naver-token-nobody");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_btn_start_naver).performClick();
        StandIn.idleUntil("token check", () -> StandIn.called("tokenCheckV2"));
        StandIn.idleUntil("reply handled", () -> true);
        // Idles, waits 300 ms and idles again, so a reply handled after the first pass still takes
        // effect before the checks.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        StandIn.idleUntil("reply handled", () -> true);
        Intent next = shadowOf(login).getNextStartedActivity();
        // Either nothing started or something other than the token login screen did. A refused
        // account also leaves no session and no saved token.
        assertTrue(next == null || !NeoIdTokenLoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertFalse(LoginSession.getInstance().isLoggedIn());
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("token", null));
    }
}
