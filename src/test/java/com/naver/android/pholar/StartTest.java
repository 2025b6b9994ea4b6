/*
 * Runs the app's launch flow under Robolectric: it builds SplashActivity, lets the main looper
 * run, then checks which activity was started next and builds that one from the same intent. With
 * no session the flow stops at LoginActivity. With a saved session it passes through LoginActivity
 * to MyfeedActivity, and each bottom tab is then opened in turn. Calls to nextStarted and start
 * alternate, because each nextStarted takes one queued intent off the application's list of
 * started activities.
 */
package com.naver.android.pholar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.naver.android.pholar.login.LoginActivity;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.noti.NotiActivity;
import com.naver.android.pholar.profile.ProfileActivity;
import com.naver.android.pholar.recommend.RecommendActivity;
import com.naver.android.pholar.search.SearchActivity;
import com.naver.android.pholar.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The start: splash, then login when logged out, the home tabs with a saved session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Advances the main looper's clock by two seconds so that runnables posted with a delay in
     * that window run. It then takes the oldest started intent not yet taken, or null when none is
     * queued.
     */
    private static Intent nextStarted() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Fails unless the intent targets exactly the expected class. setup then takes the activity
     * through create, start, resume and visible, so its own startup code runs and may start the
     * next screen.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertNotNull("no activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void loggedOutStartShowsLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = start(LoginActivity.class, nextStarted());
        assertNotNull(login.findViewById(R.id.activity_login_btn_start_naver));
        // Once the login screen is up with no session, nothing else is started within the next two
        // seconds.
        Intent next = nextStarted();
        assertEquals(null, next);
    }

    @Test
    public void savedSessionStartShowsHomeTabs() {
        LoginSession session = LoginSession.getInstance();
        session.setToken("token-1");
        session.setIdNo("id-1");
        session.setMode("login");
        session.setSnsCd("naver");
        session.setMemberNo(7);
        // Saving, clearing and then loading means the session the app sees comes from preferences,
        // not from fields left in memory.
        session.saveToPreferences(RuntimeEnvironment.getApplication());
        session.clear();
        session.loadFromPreferences(RuntimeEnvironment.getApplication());

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Even with a saved session, the splash goes to LoginActivity first, and that activity
        // forwards to MyfeedActivity.
        start(LoginActivity.class, nextStarted());
        MyfeedActivity home = start(MyfeedActivity.class, nextStarted());

        // tabs and screens are parallel arrays: tapping tabs[i] must start screens[i], so their
        // order and lengths must match.
        int[] tabs = {R.id.main_tab_recommend, R.id.main_tab_noti, R.id.main_tab_profile, R.id.main_tab_search};
        Class<?>[] screens = {RecommendActivity.class, NotiActivity.class, ProfileActivity.class, SearchActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            Intent opened = nextStarted();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Builds each opened screen so its startup runs; the taps stay on the first home
            // activity, which is never finished here.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opened).setup();
        }
    }
}
