package com.naver.android.pholar.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.naver.android.pholar.login.LoginActivity;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.profile.ProfileFragment;
import com.naver.android.pholar.taggallery.TagGalleryFragment;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** pholar:// links opened from outside go through SchemeActivity to the screen of their action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LinkJobsTest {
    @Rule public StandInRule standIn = new StandInRule();
    /**
     * Kept as a controller rather than an activity, so open can drive its lifecycle again.
     */
    private ActivityController<MyfeedActivity> home;

    @Before
    public void logIn() {
        home = Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup();
    }

    /** Opens the link as another app would, then comes back to the home screen, which routes it. */
    private void open(String link) {
        // SchemeActivity is expected to start MyfeedActivity, whose intent is awaited next.
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        StandIn.awaitStarted(MyfeedActivity.class);
        // The existing home activity is paused and resumed rather than built anew, so the instance
        // checked through home.get() is the one that handles the link.
        home.pause().resume();
        StandIn.idleUntil("link routed", () -> true);
    }

    @Test
    public void linksOpenTheScreenOfTheirAction() {
        // The member number from the link must reach the ProfileFragment's memberNo argument; the
        // second link is then routed by the same home instance.
        open("pholar://goProfile?version=1&memberNo=1002");
        assertTrue(home.get().getCurrentFragment() instanceof ProfileFragment);
        assertEquals(1002L, home.get().getCurrentFragment().getArguments().getLong("memberNo"));

        open("pholar://goTagGallery?version=8&tag=river");
        assertTrue(home.get().getCurrentFragment() instanceof TagGalleryFragment);
    }

    /** With the app ended and its login saved, a link starts it through the login screen, which loads the profile. */
    @Test
    public void aLinkStartsTheEndedAppWithTheMembersProfile() {
        // With the session cleared, the link goes to the login screen first, which then starts the
        // home screen; each started activity is built by hand from its awaited intent.
        LoginSession.getInstance().clear();
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("pholar://goProfile?version=1&memberNo=1002"))).setup();
        Robolectric.buildActivity(LoginActivity.class, StandIn.awaitStarted(LoginActivity.class)).setup();
        MyfeedActivity started = Robolectric.buildActivity(MyfeedActivity.class, StandIn.awaitStarted(MyfeedActivity.class)).setup().get();
        StandIn.idleUntil("link routed", () -> started.getCurrentFragment() instanceof ProfileFragment);
        assertEquals("sora", LoginSession.getInstance().getProfile().nickname);
        // The profile is loaded from the server at login, so its image URL is built on the test
        // server's base URL.
        assertEquals(StandIn.baseUrl() + "/files/sora.png", LoginSession.getInstance().getProfile().imageUrl);
    }

    @Test
    public void aLinkFromANewerVersionAsksForAnUpdate() {
        // A link version of 9 is expected to bring up a dialog and leave the current fragment as
        // it was.
        open("pholar://goProfile?version=9&memberNo=1002");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(!(home.get().getCurrentFragment() instanceof ProfileFragment));
    }
}
