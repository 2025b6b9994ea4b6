/*
 * Drives one signed-in feed session through the clickable parts of a single row and checks where
 * each one leads. Once the list holds more than two items, the row at adapter position 2 is used
 * for the nickname, the album title, a hashtag span and the more button. Each of these must put a
 * given fragment or dialog on top, which is then closed so the next step starts from the feed
 * again. The row at position 6 must open the own-post menu instead. Pausing the activity last must
 * log the views, which is checked through each post's viewCount on the server.
 */
package com.naver.android.pholar.myfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.albumgallery.AlbumGalleryFragment;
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

/** J6: the feed rows' actions go where the code sends them, and the views reach logViewV2. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Feed.class)
public class FeedRowActionsTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Before
    public void newFeedBus() throws ReflectiveOperationException {
        // Reuses FeedJobsTest's newFeedBus on a new instance, so both classes start from the same
        // bus setup; its reflective failures propagate as the declared exception.
        new FeedJobsTest().newFeedBus();
    }

    @Test
    public void rowActionsOpenTheirScreensAndMenusAndViewsAreLogged() {
        // setup() takes the activity through create, start and resume, with the intent from
        // Journeys.logIn as its launch intent.
        ActivityController<MyfeedActivity> controller = Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup();
        MyfeedActivity home = controller.get();
        // The condition needs more than two adapter items so that position 2, used below, exists.
        StandIn.idleUntil("feed", () -> home.findViewById(R.id.fm_recyclerview) != null
                && ((RecyclerView) home.findViewById(R.id.fm_recyclerview)).getAdapter().getItemCount() > 2);
        RecyclerView list = home.findViewById(R.id.fm_recyclerview);
        // Kept so a later step can check that closing the opened screens returns to this same
        // fragment instance.
        Fragment feed = home.getCurrentFragment();
        list.scrollToPosition(2);
        // scrollToPosition only requests a layout, so the view holder is waited for rather than
        // read right away.
        StandIn.idleUntil("first row", () -> list.findViewHolderForAdapterPosition(2) != null);
        View row = list.findViewHolderForAdapterPosition(2).itemView;

        row.findViewById(R.id.layout_feed_post_header_tv_nickname).performClick();
        StandIn.idleUntil("profile", () -> home.getCurrentFragment() instanceof ProfileFragment);
        // The nickname tap must pass memberNo 1002 to the profile in its arguments.
        assertEquals(1002L, home.getCurrentFragment().getArguments().getLong("memberNo"));
        // Each opened screen is closed before the next tap, so getCurrentFragment shows only the
        // newest one.
        home.closeFragment(false);

        row.findViewById(R.id.layout_feed_post_header_tv_album_title).performClick();
        StandIn.idleUntil("album", () -> home.getCurrentFragment() instanceof AlbumGalleryFragment);
        assertEquals(2002L, home.getCurrentFragment().getArguments().getLong("albumNo"));
        home.closeFragment(false);

        TextView body = row.findViewById(R.id.layout_feed_post_body_tv_body);
        Spanned text = (Spanned) body.getText();
        // Takes the first ClickableSpan covering the first '#' in the body and calls its onClick
        // directly, as a touch on the span would; if the text has no '#', indexOf gives -1 and the
        // range becomes -1 to 0.
        ClickableSpan tag = text.getSpans(text.toString().indexOf('#'), text.toString().indexOf('#') + 1, ClickableSpan.class)[0];
        tag.onClick(body);
        StandIn.idleUntil("tag", () -> home.getCurrentFragment() instanceof TagGalleryFragment);
        // The tag argument must be "coffee", without a leading '#'.
        assertEquals("coffee", home.getCurrentFragment().getArguments().getString("tag"));
        home.closeFragment(false);
        StandIn.idleUntil("back on the feed", () -> home.getCurrentFragment() == feed);

        row.findViewById(R.id.layout_feed_post_header_btn_more).performClick();
        // Position 2 must be another member's post, so its more button opens OthersPostDialog;
        // getLatestDialog returns the last dialog that was shown.
        StandIn.idleUntil("others' menu", () -> ShadowDialog.getLatestDialog() instanceof OthersPostDialog);
        ShadowDialog.getLatestDialog().dismiss();
        list.scrollToPosition(6);
        StandIn.idleUntil("own row", () -> list.findViewHolderForAdapterPosition(6) != null);
        // Position 6 must be one of the signed-in member's own posts, so the same button opens
        // MyPostDialog.
        list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.layout_feed_post_header_btn_more).performClick();
        StandIn.idleUntil("own menu", () -> ShadowDialog.getLatestDialog() instanceof MyPostDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Pausing must trigger logViewV2; the condition also waits until post 3003 has a viewCount
        // of 1 on the server.
        controller.pause();
        StandIn.idleUntil("views logged", () -> StandIn.called("logViewV2")
                && StandIn.server().state().posts.stream().filter(p -> p.path("postNo").getLongValue() == 3003)
                        .findFirst().get().path("viewCount").getIntValue() == 1);
        // Post 3001 must also have been counted once; it is read without a wait of its own, only
        // after the 3003 count has been seen.
        assertTrue(StandIn.server().state().posts.stream().filter(p -> p.path("postNo").getLongValue() == 3001)
                .findFirst().get().path("viewCount").getIntValue() == 1);
    }
}
