package com.naver.android.pholar.profile;

import static com.naver.android.pholar.profile.ProfileHeaderJobTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.WrapperListAdapter;
import android.widget.ListAdapter;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.LikeRequester;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.profile.like.ProfileLikeFragment;
import com.naver.android.pholar.standin.StandInState;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.codehaus.jackson.node.ObjectNode;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J18: the profile's tabs list the member's albums, posts and liked posts, a page at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ProfileTabsJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    /** sora gets 25 more albums and 30 more posts (in her first album), and likes 30 posts. */
    @Before
    public void moreThanAPage() {
        StandInState state = StandIn.server().state();
        for (int i = 0; i < 30; i++) {
            if (i < 25) {
                ObjectNode album = state.albums.get(0).objectNode();
                album.put("memberNo", 1001);
                album.put("albumNo", 5000 + i);
                album.put("title", "Album " + i);
                state.albums.add(album);
            }
            ObjectNode post = state.posts.get(0).objectNode();
            post.put("postNo", 6000 + i);
            post.put("memberNo", 1001);
            post.put("albumNo", 2001);
            post.put("text", "Post " + i);
            post.put("createdAt", 1766000000000L + i);
            post.putArray("attachments").addObject().put("file", "river1.png");
            state.posts.add(post);
            state.likes.add(new long[] {1001, 6000 + i});
        }
    }

    /** Scrolls the list to its end until its own adapter (without header and footer) holds `count` rows. */
    public static void scrollUntil(AbsListView list, int count) {
        ListAdapter all = list.getAdapter();
        ListAdapter rows = all instanceof WrapperListAdapter ? ((WrapperListAdapter) all).getWrappedAdapter() : all;
        try {
            StandIn.idleUntil(count + " rows", () -> {
                if (rows.getCount() < count) {
                    list.scrollListBy(list.getHeight());
                    // Robolectric's window is never in touch mode, so the list keeps a selected row and
                    // goes back to it when it changes size (the bottom bar hides on scrolling down):
                    // the selection follows the scroll.
                    list.setSelection(list.getFirstVisiblePosition());
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return rows.getCount() >= count;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + rows.getCount() + " rows after " + StandIn.server().calls());
        }
        assertEquals(count, rows.getCount());
    }

    /** sora's rows among these */
    static int count(java.util.List<ObjectNode> nodes) {
        return (int) nodes.stream().filter(n -> n.path("memberNo").getLongValue() == 1001).count();
    }

    static long calls(String api) {
        return StandIn.server().calls().stream().filter(api::equals).count();
    }

    /** Album rows: her albums and the row of the posts in no album. */
    @Test
    public void tabsListAndPage() {
        ProfileActivity activity = ProfileHeaderJobTest.openProfileTab();
        AbsListView albums = (AbsListView) view(activity, R.id.profile_album_listview);
        scrollUntil(albums, 20);
        scrollUntil(albums, count(StandIn.server().state().albums) + 1);
        assertTrue(calls("listAlbumV2") >= 2);

        view(activity, R.id.fp_header_fold).performClick();   // the tabs answer only with the header unfolded
        view(activity, R.id.fp_posting_view).performClick();
        AbsListView posts = (AbsListView) view(activity, R.id.fpg_multilistview);
        scrollUntil(posts, count(StandIn.server().state().posts));
        assertTrue(calls("getMyPostsV2") >= 2);
        // A post opened from the grid's end shows without the tab bar.
        posts.setSelection(posts.getCount() - 1);
        StandIn.idleUntil("grid's end", () -> posts.getLastVisiblePosition() == posts.getCount() - 1);
        posts.findViewById(R.id.fcc_imageview).performClick();
        StandIn.idleUntil("post page", () -> activity.getCurrentFragment() instanceof EndViewPagerFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.main_tab_bar).getVisibility());
        activity.onBackPressed();
        StandIn.idleUntil("back on the profile", () -> activity.getCurrentFragment() instanceof ProfileFragment);
        // Back on the profile the posts tab loads its first page again (its reloads answered: no call for 1.5 s),
        // in place of what it held, not after it.
        StandIn.awaitQuiet("reloads answered");
        int postRows = ((WrapperListAdapter) posts.getAdapter()).getWrappedAdapter().getCount();
        assertTrue(postRows + " rows after " + StandIn.server().calls(), postRows <= count(StandIn.server().state().posts));

        activity.showFragment(new ProfileLikeFragment());
        StandIn.idleUntil("liked posts page", () -> view(activity, R.id.fpl_multilistview) != null);
        AbsListView liked = (AbsListView) view(activity, R.id.fpl_multilistview);
        int likedCount = (int) StandIn.server().state().likes.stream().filter(l -> l[0] == 1001).count();
        scrollUntil(liked, likedCount);
        assertTrue(calls("myLikePostsV2") >= 2);
        // Back from a liked post the page loads its first page again, in place of what it held, not after it.
        liked.findViewById(R.id.fcc_imageview).performClick();
        StandIn.idleUntil("liked post page", () -> activity.getCurrentFragment() instanceof EndViewPagerFragment);
        activity.onBackPressed();
        StandIn.idleUntil("back on the liked posts", () -> activity.getCurrentFragment() instanceof ProfileLikeFragment);
        StandIn.awaitQuiet("reloads answered");
        ListAdapter likedAdapter = ((WrapperListAdapter) liked.getAdapter()).getWrappedAdapter();
        int likedRows = likedAdapter.getCount();
        assertTrue(likedRows + " rows after " + StandIn.server().calls(), likedRows <= likedCount);

        // Unliked elsewhere, liked posts above the screen leave the grid (a row of three), and the grid is told of it.
        assertTrue(liked.getFirstVisiblePosition() > 2);
        for (int i = 0; i < 3; i++) {
            Post post = (Post) likedAdapter.getItem(i);
            new LikeRequester().likePost(post.profile.memberNo, post.postNo, false, 0);
        }
        StandIn.idleUntil("unliked posts gone", () -> likedAdapter.getCount() == likedRows - 3);
        assertEquals(liked.getAdapter().getCount(), liked.getCount());
    }
}
