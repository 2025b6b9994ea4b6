/*
 * Follows a new member through choosing a nickname. Login starts CheckNicknameActivity with the
 * SNS nickname, the screen submits that name at once, and the taken-name alert shows. The input
 * rules are then exercised (empty, over-long, taken on the server) until an accepted name finishes
 * the screen with RESULT_OK. Journeys.finishNeoIdLogin follows each step that sends a request,
 * before its effect is checked. The login screen then receives the result, starts home, and the
 * device asks for its push token.
 */
package com.naver.android.pholar.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.navercorp.npush.FcmBaseIntentService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * J2: a new member whose SNS nickname ("sora") is taken picks another one; the screen's rules
 * refuse empty, too long and taken names with their messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class NicknameJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void newMemberChoosesNickname() {
        StandIn.signInAs("naver-token-newbie");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.activity_login_btn_start_naver).performClick();
        Journeys.finishNeoIdLogin();

        // Login hands the SNS nickname to the picker as the "nickname" extra.
        Intent pick = StandIn.awaitStarted(CheckNicknameActivity.class);
        assertEquals("sora", pick.getStringExtra("nickname"));
        CheckNicknameActivity screen = Robolectric.buildActivity(CheckNicknameActivity.class, pick).setup().get();
        Journeys.finishNeoIdLogin(); // the screen tries the SNS nickname at once; the server refuses it
        EditText input = screen.findViewById(R.id.editNickname);
        TextView alert = screen.findViewById(R.id.txtAlert);
        assertEquals(screen.getString(R.string.nickname_alert_dup), alert.getText().toString());

        // Each setText runs the screen's check at once, and an empty name also disables OK.
        input.setText("");
        assertEquals(screen.getString(R.string.nickname_alert_too_short), alert.getText().toString());
        assertFalse(screen.findViewById(R.id.btnOK).isEnabled());
        // Twenty letters are typed, but the field keeps 15, the longest name allowed, and the
        // too-long alert stays visible.
        input.setText("abcdefghijklmnopqrst");
        assertEquals(screen.getString(R.string.nickname_alert_too_long), alert.getText().toString());
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals(15, input.getText().length());

        // This name passes the local rules, so OK sends it. Only the server's reply marks it as
        // taken, and the screen stays open.
        input.setText("minho"); // a member's name: only the server knows it is taken
        screen.findViewById(R.id.btnOK).performClick();
        Journeys.finishNeoIdLogin();
        assertEquals(screen.getString(R.string.nickname_alert_dup), alert.getText().toString());
        assertFalse(screen.isFinishing());

        // This name is fifteen characters, exactly the cap, so OK is enabled.
        input.setText("river_kim_seoul");   // as long as a name may be
        assertTrue(screen.findViewById(R.id.btnOK).isEnabled());
        screen.findViewById(R.id.btnOK).performClick();
        Journeys.finishNeoIdLogin();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The session's member number indexes the server's member table to read the saved
        // nickname.
        long memberNo = LoginSession.getInstance().getMemberNo();
        assertEquals("river_kim_seoul", StandIn.server().state().members.get(memberNo).nickname);
        assertNull(StandIn.server().state().snsAccount("naver", "naver-token-newbie"));

        // Delivers the picker's RESULT_OK to the login screen for the same intent, which is what
        // lets it start home.
        shadowOf(login.get()).receiveResult(pick, Activity.RESULT_OK, null);
        StandIn.awaitStarted(MyfeedActivity.class);
        assertTrue(LoginSession.getInstance().isLoggedIn());
        // The new member's device asks for its push token, as after a login (the push service then registers it).
        StandIn.idleUntil("push registration of the new member", () -> {
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (FcmBaseIntentService.ACTION_REGISTRATION.equals(service.getAction())) {
                    return true;
                }
            }
            return false;
        });
    }
}
