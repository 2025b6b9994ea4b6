/*
 * Drives the Recommend screen from a logged-in home screen and checks the list it builds from the
 * test server's state. Rows are counted by the page index of each AlbumPageData item, and the
 * assertions use 0 for banners, 3 for albums, 4 for the more-albums row and 6 for rows of posts.
 * Each test reaches the screen through openRecommendTab. Where addMembersWithAlbums is used, it
 * runs before openRecommendTab so the first load already includes the extra members. showsText is
 * also called from the search result test.
 */
package com.naver.android.pholar.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.albumgallery.AlbumGalleryFragment;
import com.naver.android.pholar.api.model.AlbumPageData;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.standin.StandInState;
import com.naver.android.pholar.taggallery.TagGalleryFragment;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.time.Duration;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J27: the Recommend tab shows banners, members, albums and posts; a banner opens its link; paging. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Discovery.class)
public class RecommendJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    /** True when a shown TextView under root has exactly that text. */
    public static boolean showsText(android.view.View root, String text) {
        // A view counts only if isShown is true, which needs it and every ancestor visible and
        // attached. The text must also match exactly through contentEquals, so "Following" does
        // not match "Followings".
        if (root instanceof android.widget.TextView && root.isShown() && text.contentEquals(((android.widget.TextView) root).getText())) {
            return true;
        }
        // Searches depth first and stops at the first match; a hidden ViewGroup is still walked,
        // but its children then fail the isShown check.
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (showsText(((android.view.ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The number of items a list or grid holds, without its headers and footers; 0 before it has an adapter. */
    public static int items(android.view.View list) {
        // Views that are not an AbsListView, and lists not yet given an adapter, both give 0
        // instead of failing.
        if (!(list instanceof android.widget.AbsListView) || ((android.widget.AbsListView) list).getAdapter() == null) {
            return 0;
        }
        android.widget.ListAdapter adapter = ((android.widget.AbsListView) list).getAdapter();
        // A list with header or footer views wraps its adapter, for example in a
        // HeaderViewListAdapter, and unwrapping drops those views: one header, one footer and five
        // items give 5 rather than 7.
        return adapter instanceof android.widget.WrapperListAdapter
                ? ((android.widget.WrapperListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    /** Logs in as sora and opens the Recommend tab from home. */
    public static RecommendActivity openRecommendTab() {
        // Robolectric records started activities instead of creating them. So the home screen is
        // built by hand with the login intent, the tab is clicked, and the intent it started is
        // used to build the RecommendActivity that is returned.
        MyfeedActivity home = Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup().get();
        home.findViewById(R.id.main_tab_recommend).performClick();
        Intent intent = StandIn.awaitStarted(RecommendActivity.class);
        return Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
    }

    /**
     * Returns the first adapter position whose item is an AlbumPageData of that page index, or -1
     * when there is none. Positions include header rows, so they suit setSelection and
     * getFirstVisiblePosition directly.
     */
    private static int position(ListView list, int pageIndex) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AlbumPageData && ((AlbumPageData) item).pageIndex == pageIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts every adapter item of that page index; items of other types are skipped by the
     * instanceof check.
     */
    private static int rows(ListView list, int pageIndex) {
        int n = 0;
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AlbumPageData && ((AlbumPageData) item).pageIndex == pageIndex) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void recommendTabShowsWhatTheMemberDoesNotFollowYet() {
        RecommendActivity recommend = openRecommendTab();
        ListView list = recommend.findViewById(R.id.fr_listview);
        // Waits for at least one album row, since the adapter can exist before the album page has
        // loaded.
        StandIn.idleUntil("recommendations", () -> list.getAdapter() != null && rows(list, 3) > 0);

        assertEquals(1, rows(list, 0));   // banners
        assertEquals(2, rows(list, 3));   // the albums of jiwoo and yuna, whom sora doesn't follow
        assertEquals(1, rows(list, 6));   // one full row of three posts
    }

    /** Twelve more members, each with an album of three posts: the albums and posts page. */
    private static void addMembersWithAlbums() {
        // Each pass adds a member numbered from 5000, one album numbered from 6000 and three posts
        // numbered 7000 + i * 3 + j. So member 5002 owns album 6002 and posts 7006 to 7008, and no
        // number repeats.
        StandInState state = StandIn.server().state();
        for (int i = 0; i < 12; i++) {
            StandInState.Member m = new StandInState.Member();
            m.memberNo = 5000 + i;
            m.nickname = "walker" + i;
            state.members.put(m.memberNo, m);
            // newArray().addObject() is used here only to get an empty ObjectNode to fill.
            ObjectNode album = state.newArray().addObject();
            album.put("albumNo", 6000 + i);
            album.put("memberNo", m.memberNo);
            album.put("title", "Walks " + i);
            state.albums.add(album);
            for (int j = 0; j < 3; j++) {
                ObjectNode post = state.newArray().addObject();
                post.put("postNo", 7000 + i * 3 + j);
                post.put("memberNo", m.memberNo);
                // The album number is read back from the node, so each post points at the album
                // built in the same pass.
                post.put("albumNo", album.path("albumNo").getLongValue());
                post.put("text", "step " + j);
                post.putArray("attachments").addObject().put("file", "river1.png");
                state.posts.add(post);
            }
        }
    }

    @Test
    public void albumsPage() {
        addMembersWithAlbums();
        RecommendActivity recommend = openRecommendTab();
        ListView list = recommend.findViewById(R.id.fr_listview);
        StandIn.idleUntil("first page", () -> list.getAdapter() != null && rows(list, 3) > 0);
        // Two albums already on the server plus twelve new ones make fourteen, and the first page
        // is expected to hold ten of them.
        assertEquals(10, rows(list, 3));
        assertEquals(10, rows(list, 6));   // 30 posts of 39


        // Selecting the more-albums row scrolls it on screen, so its view and the button inside it
        // get created.
        list.setSelection(position(list, 4));
        StandIn.idleUntil("more albums button", () -> recommend.findViewById(R.id.frr_albummore) != null);
        recommend.findViewById(R.id.frr_albummore).performClick();
        // The first click brings two albums, going from 10 to 12; the remaining two arrive only
        // after the looper is advanced.
        StandIn.idleUntil("two albums at once", () -> rows(list, 3) == 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the rest a moment later
        // Fourteen is every album on the server, which is why the more row is expected to go away.
        assertEquals(14, rows(list, 3));
        assertEquals(0, rows(list, 4));   // no more albums: the more row is gone
    }

    /** An album followed on its page, opened from the last row on screen: that row shows it on Back. */
    @Test
    public void albumFollowedOnItsPageShowsOnItsRow() {
        addMembersWithAlbums();
        RecommendActivity recommend = openRecommendTab();
        ListView list = recommend.findViewById(R.id.fr_listview);
        // Waits for exactly ten album rows, so the more row found next is the one after the full
        // first page.
        StandIn.idleUntil("first page", () -> list.getAdapter() != null && rows(list, 3) == 10);
        int album = position(list, 4) - 1;   // the last album row before "more albums"
        StandIn.awaitQuiet("row images");
        StandIn.idleUntil("album row last on screen", () -> {   // placed again until laid out so
            int first = list.getFirstVisiblePosition();
            // Each pass does one of three things. It selects the row when it is off screen, or
            // moves it so its bottom meets the list's bottom when it is visible but not last, or
            // stops once it is the last visible row. Returning false lets a layout pass run before
            // the next check.
            if (album < first || album > list.getLastVisiblePosition()) {
                list.setSelection(album);
            } else if (list.getLastVisiblePosition() != album) {
                // The top offset is the list height minus the row height: a 1600 pixel list and a
                // 400 pixel row give 1200.
                list.setSelectionFromTop(album, list.getHeight() - list.getChildAt(album - first).getHeight());
            } else {
                return true;
            }
            return false;
        });
        // Child indexes count from the first visible position, so the row's view is at album minus
        // that position.
        View row = list.getChildAt(album - list.getFirstVisiblePosition());

        row.findViewById(R.id.album_item_info).performClick();
        StandIn.idleUntil("album page", () -> recommend.getCurrentFragment() instanceof AlbumGalleryFragment
                && recommend.getCurrentFragment().getView().findViewById(R.id.fag_follow_button).isShown());
        recommend.getCurrentFragment().getView().findViewById(R.id.fag_follow_button).performClick();
        StandIn.awaitQuiet("follow");
        recommend.onBackPressed();
        StandIn.awaitQuiet("back");
        // The row is looked up again after Back, because the list may have rebound its children
        // while the album page covered it.
        TextView followers = list.getChildAt(album - list.getFirstVisiblePosition()).findViewById(R.id.album_item_info_follow_count);
        // The count on the row must reflect the follow made on the album page.
        assertEquals("Followers 1", followers.getText().toString());
    }

    @Test
    public void postsPageOnScroll() {
        addMembersWithAlbums();
        RecommendActivity recommend = openRecommendTab();
        ListView list = recommend.findViewById(R.id.fr_listview);
        // Ten post rows hold 30 of the 39 posts.
        StandIn.idleUntil("first page", () -> list.getAdapter() != null && rows(list, 6) == 10);

        list.setSelection(list.getAdapter().getCount() - 2);   // the last post row (the footer takes no selection)
        StandIn.idleUntil("the rest of the posts", () -> rows(list, 6) == 13);   // 39 posts, three a row
        // The extra rows must have come through the paged posts call named here.
        assertTrue(StandIn.called("recommendPostV2"));
    }

    @Test
    public void bannerOpensTheTagGalleryOfItsLink() {
        RecommendActivity recommend = openRecommendTab();
        ListView list = recommend.findViewById(R.id.fr_listview);
        StandIn.idleUntil("recommendations", () -> list.getAdapter() != null && rows(list, 3) > 0);
        // The banner view can be created after the recommendations arrive, so it is waited for
        // separately.
        StandIn.idleUntil("banner", () -> recommend.findViewById(R.id.frr_banner) != null);
        recommend.findViewById(R.id.frr_banner).performClick();
        StandIn.idleUntil("tag gallery", () -> recommend.getCurrentFragment() instanceof TagGalleryFragment);
        // The opened fragment's tag argument is expected to carry the tag from the banner's link.
        assertEquals("sea", recommend.getCurrentFragment().getArguments().getString("tag"));
    }
}
