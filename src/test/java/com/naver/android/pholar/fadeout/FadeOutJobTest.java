/*
 * Drives the service-closure flow from the splash screen under both fade-out modes. closing writes
 * the server's fade-out config, then each test builds the splash activity and waits for the
 * activity it starts. With isPopup false the splash goes to FadeOutActivity. With isPopup true it
 * goes to the login screen, which must then show the closure dialog.
 */
package com.naver.android.pholar.fadeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.naver.android.pholar.R;

import com.naver.android.pholar.login.LoginActivity;
import com.naver.android.pholar.splash.SplashActivity;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J54: the service's closure, as the server's fade-out config says: a page at start, or a popup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class FadeOutJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    private void closing(boolean popup) {
        ObjectNode fadeOut = StandIn.server().state().fadeOut;
        fadeOut.put("isPopup", popup);
        // The closing date is one day (86,400,000 ms) after now, and url points under the run's
        // base URL.
        fadeOut.put("date", System.currentTimeMillis() + 86400000L);
        fadeOut.put("url", StandIn.baseUrl() + "/closing.html");
    }

    @Test
    public void pageModeShowsTheFadeOutPageInsteadOfTheLogin() {
        closing(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent page = StandIn.awaitStarted(FadeOutActivity.class);
        assertTrue(page.getComponent().getClassName().endsWith("FadeOutActivity"));
    }

    @Test
    public void popupModeShowsTheDialogOnTheLoginScreen() {
        closing(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent login = StandIn.awaitStarted(LoginActivity.class);
        // The awaited intent only records the launch. Building LoginActivity from it is what runs
        // the screen, so the dialog can be checked only after this line.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(true, FadeOutManager.shouldShowPopup());
        // The title is compared with the string resource read through the dialog's own context, so
        // the check follows whatever text that resource holds.
        assertEquals(dialog.getContext().getString(R.string.fadeout_title2_ko), ((TextView) dialog.findViewById(R.id.txt_title2)).getText().toString());
    }
}
