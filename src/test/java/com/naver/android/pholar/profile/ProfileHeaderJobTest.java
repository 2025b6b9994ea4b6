/*
 * Checks the profile header against counts computed from the same server state, then walks its
 * share, settings and follow controls. Its static helpers are also used by BlockReportJobTest.
 * openProfileTab logs in and waits for sora's header, view and text look up views in the fragment
 * on top, and awaitAction waits for an activity start with a given action. The lookup helpers
 * return null or an empty string rather than failing while a fragment is still loading.
 */
package com.naver.android.pholar.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.setting.SettingFragment;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/** J17: the profile header shows the member, opens Settings, follows from its button and shares the profile's URL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ProfileHeaderJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    public static ProfileActivity openProfileTab() {
        // Only the call's login effects are used; the returned intent is ignored, and the activity
        // is built with none.
        Journeys.logIn("naver-token-sora");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        StandIn.idleUntil("own header", () -> text(activity, R.id.fp_name).equals("sora"));
        return activity;
    }

    /** The view of that id on the screen on top. */
    public static View view(ProfileActivity activity, int id) {
        View top = activity.getCurrentFragment() == null ? null : activity.getCurrentFragment().getView();
        // Null when there is no fragment or it has no view yet, so pollers can call this early.
        return top == null ? null : top.findViewById(id);
    }

    public static String text(ProfileActivity activity, int id) {
        View v = view(activity, id);
        // An absent view reads as "", letting idle conditions compare before the header exists; a
        // view that is not a TextView throws.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** Waits until the app starts an activity for that action, and returns its intent. */
    static Intent awaitAction(String action) {
        // Drains every recorded activity start and keeps the last one with this action, discarding
        // all others, unlike awaitService in PushJobTest, which stops at the first match.
        Intent[] found = new Intent[1];
        StandIn.idleUntil(action, () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (action.equals(next.getAction())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void headerShowsMemberFollowsAndShares() throws Exception {
        // Hosts are mapped here because the shared link is fetched below.
        StandIn.serveFixedHosts();
        ProfileActivity activity = openProfileTab();
        assertEquals("Walks by the river", text(activity, R.id.fp_message));
        com.naver.android.pholar.standin.StandInState state = StandIn.server().state();
        // Followers are follow pairs whose second member is 1001, and the following count comes
        // from followings(1001).
        assertEquals(String.valueOf(state.follows.stream().filter(f -> f[1] == 1001).count()), text(activity, R.id.fp_follower_count));
        assertEquals(String.valueOf(state.followings(1001).size()), text(activity, R.id.fp_following_count));
        assertEquals(String.valueOf(state.albums.stream().filter(a -> a.path("memberNo").getLongValue() == 1001).count()), text(activity, R.id.fp_album_count));
        assertEquals(String.valueOf(state.posts.stream().filter(p -> p.path("memberNo").getLongValue() == 1001).count()), text(activity, R.id.fp_posting_count));
        assertTrue(((UrlSetableRoundedImageView) view(activity, R.id.fp_icon)).getImageUrl().contains("/files/sora.png"));

        view(activity, R.id.fp_sharing_button).performClick();
        Intent share = awaitAction(Intent.ACTION_SEND);
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        // Fetching the shared link must return text that begins with sora's profile URL.
        try (InputStream in = new URL(link).openStream()) {
            String target = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(target, target.startsWith("http://www.photoapp.example/my/1001/profile"));
        }

        View settings = view(activity, R.id.fp_setting_button);
        // The nonzero size checks rule out a button that is shown but has no area.
        assertTrue("settings button shows", settings.isShown() && settings.getWidth() > 0 && settings.getHeight() > 0);
        settings.performClick();
        StandIn.idleUntil("settings hub", () -> activity.getCurrentFragment() instanceof SettingFragment);
        // Going back from Settings returns to ProfileFragment.
        activity.onBackPressed();
        StandIn.idleUntil("back on the profile", () -> activity.getCurrentFragment() instanceof ProfileFragment);

        ScreenNavigator.openProfileDefault(activity, 1002);
        StandIn.idleUntil("minho's header", () -> text(activity, R.id.fp_name).equals("minho"));
        View follow = view(activity, R.id.fp_follow_button);
        assertEquals(View.VISIBLE, follow.getVisibility());
        // Sora follows minho beforehand, and clicking the button area unfollows him.
        assertTrue(StandIn.server().state().followings(1001).contains(StandIn.server().state().members.get(1002L)));
        view(activity, R.id.fp_follow_button_area).performClick();
        // An empty list afterwards means minho was sora's only following.
        StandIn.idleUntil("unfollowed on the server",
                () -> StandIn.server().state().followings(1001).isEmpty());
    }
}
