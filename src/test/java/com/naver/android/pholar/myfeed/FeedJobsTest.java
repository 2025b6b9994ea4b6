/*
 * Exercises the home feed after a login as member 1001: reading rows, paging, the empty state,
 * like, scrap into existing and new albums, following members and albums, alarms, and hiding a
 * post. openHome builds MyfeedActivity, and row() scrolls the list and waits for a bound holder,
 * so each check reads both the views and the server state from StandIn.server().state(). Replies
 * arrive after clicks, so waits go through StandIn.idleUntil, and pause() spaces repeated like or
 * scrap taps.
 */
package com.naver.android.pholar.myfeed;

import static com.naver.android.pholar.album.CreateAlbumJobTest.albumTitled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.R;
import com.naver.android.pholar.albumgallery.OtherAlbumDialog;
import com.naver.android.pholar.api.AlarmStatusApi;
import com.naver.android.pholar.custom.AlbumDialog;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.profile.BlockUserDialog;
import com.naver.android.pholar.standin.StandInServer;
import com.naver.android.pholar.standin.StandInState;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J5 home feed, J13 like, J14 scrap, J15 follow, J16 alarms, from a login as sora (who follows minho). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Feed.class)
public class FeedJobsTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * Row clicks go over the one EventBusHolder bus. A device starts each run in a new process;
     * here the screens of earlier tests, never stopped, would still be registered on it.
     */
    @Before
    public void newFeedBus() throws ReflectiveOperationException {
        // setAccessible lets the private field be written. The holder instance itself stays the
        // same, so code that keeps a reference to it sees the new bus.
        java.lang.reflect.Field bus = EventBusHolder.class.getDeclaredField("bus");
        bus.setAccessible(true);
        bus.set(EventBusHolder.getInstance(), new de.greenrobot.event.EventBus());
    }
    /**
     * Set by openHome or savedLoginStartNamesTheMember; the helpers below assume one of them has
     * run.
     */
    private MyfeedActivity home;
    /**
     * The feed's RecyclerView, read by row() and lastRowOf.
     */
    private RecyclerView list;

    private StandInState state() {
        return StandIn.server().state();
    }

    /**
     * Logs in with the fixed token, builds the home screen, and waits for more than two adapter
     * items, which the first post row at position 2 needs.
     */
    private void openHome() {
        home = Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup().get();
        StandIn.idleUntil("feed", () -> home.findViewById(R.id.fm_recyclerview) != null
                && ((RecyclerView) home.findViewById(R.id.fm_recyclerview)).getAdapter().getItemCount() > 2);
        list = home.findViewById(R.id.fm_recyclerview);
    }

    /**
     * scrollToPosition binds the row only after a layout pass, so this idles until the holder
     * exists. Callers fetch a row again after scrolling elsewhere instead of keeping the old view.
     */
    private View row(int position) {
        list.scrollToPosition(position);
        StandIn.idleUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns "" for null text and trims, so an empty counter and a blank one compare alike.
     */
    static String text(View row, int id) {
        CharSequence text = ((TextView) row.findViewById(id)).getText();
        return text == null ? "" : text.toString().trim();
    }

    private void click(View row, int id) {
        row.findViewById(id).performClick();
    }

    /**
     * Waits until the newest dialog is of that type and showing, then returns it.
     */
    private Dialog awaitDialog(Class<? extends Dialog> type) {
        StandIn.idleUntil(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void pause() {
        // The holders ignore a second like or scrap tap within 700 ms.
        try {
            // 750 ms clears the 700 ms window with 50 ms to spare.
            Thread.sleep(750);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Likes are [member, post] pairs in the server state, and this scans them.
     */
    private boolean liked(long memberNo, long postNo) {
        return state().likes.stream().anyMatch(l -> l[0] == memberNo && l[1] == postNo);
    }

    /**
     * Follows are [from, to] member pairs, scanned the same way.
     */
    private boolean follows(long from, long to) {
        return state().follows.stream().anyMatch(f -> f[0] == from && f[1] == to);
    }

    /**
     * Throws NoSuchElementException when no album has that number, for instance after a test
     * removed it.
     */
    private ObjectNode album(long albumNo) {
        return state().albums.stream().filter(a -> a.path("albumNo").getLongValue() == albumNo).findFirst().get();
    }

    /** The scrap album the server made for sora. */
    private ObjectNode soraScrapAlbum() {
        // Matches on type SCRAP and owner 1001, and takes the first such album.
        return state().albums.stream().filter(a -> "SCRAP".equals(a.path("albumType").getTextValue())
                && a.path("memberNo").getLongValue() == 1001).findFirst().get();
    }

    /**
     * Scans a JSON array of numbers linearly. An empty or missing node yields false.
     */
    private static boolean has(JsonNode array, long no) {
        for (JsonNode n : array) {
            if (n.getLongValue() == no) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeListsFollowedPostsNewestFirst() {
        openHome();

        // The checks start at position 2, where the first post row sits in this data.
        View first = row(2);
        assertEquals("minho", text(first, R.id.layout_feed_post_header_tv_nickname));
        assertEquals("Cafe", text(first, R.id.layout_feed_post_header_tv_album_title));
        assertEquals("Latte art with @sora #coffee", text(first, R.id.layout_feed_post_body_tv_body));
        Spanned body = (Spanned) ((TextView) first.findViewById(R.id.layout_feed_post_body_tv_body)).getText();
        // The body carries two clickable spans, one for its mention and one for its hashtag.
        assertEquals(2, body.getSpans(0, body.length(), ClickableSpan.class).length);
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_feed_post_body_content_iv_image).getVisibility());
        assertEquals("Flat white", text(row(3), R.id.layout_feed_post_body_tv_body));
        // Position 6 is the member's own post, with one like, one comment, and the first of two
        // pictures showing.
        View own = row(6);
        assertEquals("sora", text(own, R.id.layout_feed_post_header_tv_nickname));
        assertEquals("1", text(own, R.id.layout_feed_post_footer_tv_like_cnt));
        assertEquals("1", text(own, R.id.layout_feed_post_footer_tv_comment_ctn));
        assertEquals("1/2", text(own, R.id.layout_feed_post_body_content_tv_posting_cnt));
        // lastRowOf picks the last scrap-layout row. Its info line and its post author's nickname
        // are joined by "|" to check both at once.
        View scrap = row(lastRowOf(R.layout.item_feed_post_scrap));
        assertEquals("minho scrapped a post to Kept.|jisu", text(scrap, R.id.item_feed_post_scrap_tv_scrap_info) + "|" + text(scrap, R.id.layout_feed_post_header_tv_nickname));
        // The image request appears in the server's call log under its file name.
        StandIn.idleUntil("images from the server", () -> StandIn.called("cafe1.png"));
    }

    /** A start with a saved login: the session holds the member's profile, as after the login screen. */
    @Test
    public void savedLoginStartNamesTheMember() {
        Journeys.logIn("naver-token-sora");
        // Clearing only the memory copy leaves the saved login, so the splash screen takes the
        // saved-login path.
        com.naver.android.pholar.login.LoginSession.getInstance().clear();   // the app ends; its login stays saved
        Robolectric.buildActivity(com.naver.android.pholar.splash.SplashActivity.class).setup();
        // Each screen is built from the intent the previous one started.
        Robolectric.buildActivity(com.naver.android.pholar.login.LoginActivity.class,
                StandIn.awaitStarted(com.naver.android.pholar.login.LoginActivity.class)).setup();
        home = Robolectric.buildActivity(MyfeedActivity.class, StandIn.awaitStarted(MyfeedActivity.class)).setup().get();
        list = home.findViewById(R.id.fm_recyclerview);
        StandIn.idleUntil("feed", () -> list.getAdapter().getItemCount() > 4);
        int at = 0;
        // Walks rows from the top until one has the recommended-albums title view.
        while (row(at).findViewById(R.id.item_feed_recommend_album_tv_recommend) == null) {
            at++;
        }
        assertEquals("Albums sora might like", text(row(at), R.id.item_feed_recommend_album_tv_recommend));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // Adds sixty extra posts by member 1002 in album 2002, each one millisecond newer than the
        // last. "Cup 59" has the latest time and so sits first, at position 2.
        for (int i = 0; i < 60; i++) {
            ObjectNode post = StandInServer.MAPPER.createObjectNode();
            post.put("postNo", 5000 + i);
            post.put("memberNo", 1002);
            post.put("albumNo", 2002);
            post.put("text", "Cup " + i);
            post.put("createdAt", 1766000000000L + i);
            post.putArray("attachments").addObject().put("file", "cafe1.png");
            state().posts.add(post);
        }
        // A view count of 1 on post 3004 shows as "Views 1" in the recommended posts row.
        state().post(3004).put("viewCount", 1);
        openHome();
        assertEquals("Cup 59", text(row(2), R.id.layout_feed_post_body_tv_body));
        int firstPage = list.getAdapter().getItemCount();
        // A full page holds the recommended posts' row.
        RecyclerView recommended = row(lastRowOf(R.layout.item_feed_recommend_post)).findViewById(R.id.item_feed_recommend_post_list);
        StandIn.idleUntil("recommended post", () -> recommended.getChildCount() > 0);
        assertEquals("Views 1", text(recommended.getChildAt(0), R.id.item_feed_recommend_post_list_item_tv_view_cnt));

        // Scrolling to the last row of the first page triggers the next page request.
        row(firstPage - 1);
        // More than five rows beyond the first page's count marks the second page as added.
        StandIn.idleUntil("second page", () -> list.getAdapter().getItemCount() > firstPage + 5);

        int last = list.getAdapter().getItemCount() - 1;
        assertEquals("minho created a new album.", text(row(last), R.id.item_feed_new_album_tv_info));
        // Exactly two feed requests are made: the first page and the second.
        assertEquals(2, StandIn.server().calls().stream().filter("getMyFeedsV2"::equals).count());
    }

    @Test
    public void emptyFeedShowsTheEmptyState() {
        // Removes every follow by member 1001 and its own posts, leaving nothing for the feed to
        // show.
        state().follows.removeIf(f -> f[0] == 1001);
        state().posts.removeIf(p -> p.path("memberNo").getLongValue() == 1001);
        openHome();

        assertEquals(home.getString(R.string.feed_empty_desc), text(row(2), R.id.feed_empty_desc));
    }

    @Test
    public void likeAndUnlike() {
        openHome();
        View post = row(3);
        // An empty like count reads as "" after trimming.
        assertEquals("", text(post, R.id.layout_feed_post_footer_tv_like_cnt));

        click(post, R.id.layout_feed_post_footer_btn_like);
        // Waits on the server's like record for post 3002, after which the rebound row must read
        // 1.
        StandIn.idleUntil("like on the server", () -> liked(1001, 3002));
        assertEquals("1", text(row(3), R.id.layout_feed_post_footer_tv_like_cnt));

        // A second tap within 700 ms would be ignored, so the test pauses first.
        pause();
        click(row(3), R.id.layout_feed_post_footer_btn_like);
        StandIn.idleUntil("unlike on the server", () -> !liked(1001, 3002));
        assertEquals("", text(row(3), R.id.layout_feed_post_footer_tv_like_cnt));
        // The red halves' fade-out holds them transparent once it ends, leaving the grey base.
        android.view.animation.Animation fade = row(3).findViewById(R.id.llb_like_button_left).getAnimation();
        // fillAfter keeps the fade's end state once it finishes.
        assertTrue(fade != null && fade.getFillAfter());
    }

    @Test
    public void scrapIntoAnAlbumAndUndo() {
        openHome();
        // Scrapped on the post page, the row undoes it from that album.
        View pageScrap = openPostPageScrap(3);
        pageScrap.performClick();
        ListView pageChoices = awaitDialog(AlbumDialog.class).findViewById(R.id.album_dialog_list);
        StandIn.idleUntil("scrap albums", () -> pageChoices.getAdapter().getCount() == 1);
        pageChoices.performItemClick(null, 0, 0);
        StandIn.idleUntil("scrapped on the server", () -> has(album(2004).path("scraps"), 3002));
        // Back returns from the post page to the feed, whose row must show the scrap made on the
        // page.
        home.onBackPressed();
        StandIn.idleUntil("scrap in the row", () -> "1".equals(text(row(3), R.id.layout_feed_post_footer_tv_scrap_cnt)));
        pause();
        // On a scrapped post the button opens a confirm dialog, and its POSITIVE action undoes the
        // scrap.
        click(row(3), R.id.layout_feed_post_footer_btn_scrap);
        ((MaterialDialog) awaitDialog(MaterialDialog.class)).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.idleUntil("undone from the row on the server", () -> !has(album(2004).path("scraps"), 3002));

        pause();
        click(row(3), R.id.layout_feed_post_footer_btn_scrap);

        AlbumDialog albums = (AlbumDialog) awaitDialog(AlbumDialog.class);
        ListView choices = albums.findViewById(R.id.album_dialog_list);
        StandIn.idleUntil("scrap albums", () -> choices.getAdapter().getCount() == 1);
        choices.performItemClick(null, 0, 0);
        StandIn.idleUntil("scrapped on the server", () -> has(album(2004).path("scraps"), 3002));
        StandIn.idleUntil("scrap toast", () -> home.getString(R.string.scrap_complete_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(row(3), R.id.layout_feed_post_footer_tv_scrap_cnt));

        pause();
        click(row(3), R.id.layout_feed_post_footer_btn_scrap);
        ((MaterialDialog) awaitDialog(MaterialDialog.class)).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.idleUntil("scrap undone on the server", () -> !has(album(2004).path("scraps"), 3002));
        StandIn.idleUntil("undo toast", () -> home.getString(R.string.scrap_cancel_complete_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(row(3), R.id.layout_feed_post_footer_tv_scrap_cnt));

        // With no scrap album the server makes one; the post page undoes the scrap from it.
        state().albums.remove(album(2004));
        // With album 2004 removed, Scrap shows a dialog whose NEGATIVE action scraps into an album
        // the server creates.
        View firstScrap = openPostPageScrap(3);
        firstScrap.performClick();
        ((MaterialDialog) awaitDialog(MaterialDialog.class)).getActionButton(DialogAction.NEGATIVE).performClick();
        // Finds that new album by type and owner and expects post 3002 in it.
        ObjectNode made = soraScrapAlbum();
        assertTrue(has(made.path("scraps"), 3002));
        pause();
        firstScrap.performClick();
        ((MaterialDialog) awaitDialog(MaterialDialog.class)).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.idleUntil("undone from the page on the server", () -> !has(made.path("scraps"), 3002));

        // A first scrap from minho's scrap row of jisu's post; her own row undoes it from the album made.
        state().albums.remove(made);
        home.onBackPressed();
        // The scrap row shows another member's post 3004. Scrapping it there and undoing it from
        // that post's normal row shows that both rows act on the same post.
        click(row(lastRowOf(R.layout.item_feed_post_scrap)), R.id.layout_feed_post_footer_btn_scrap);
        ((MaterialDialog) awaitDialog(MaterialDialog.class)).getActionButton(DialogAction.NEGATIVE).performClick();
        ObjectNode first = soraScrapAlbum();
        pause();
        click(row(lastRowOf(R.layout.item_feed_post_normal)), R.id.layout_feed_post_footer_btn_scrap);
        ((MaterialDialog) awaitDialog(MaterialDialog.class)).getActionButton(DialogAction.POSITIVE).performClick();
        // Post 3004, scrapped from the scrap row, must leave the album once it is undone from the
        // normal row.
        StandIn.idleUntil("undone from her row on the server", () -> !has(first.path("scraps"), 3004));
    }

    /** From each Scrap bar of the post page, Create a new scrap album makes the album holding the post. */
    @Test
    public void scrapIntoANewAlbumFromThePostPage() {
        openHome();
        // A row's album picker closed, the feed has no part in a new album made for another post.
        click(row(2), R.id.layout_feed_post_footer_btn_scrap);
        // The picker is closed without a choice, so nothing may be left pending for a later new
        // album.
        awaitDialog(AlbumDialog.class).cancel();
        // Nor once the New album screen opened from a row's picker was left with Back.
        pause();
        click(row(2), R.id.layout_feed_post_footer_btn_scrap);
        awaitDialog(AlbumDialog.class).findViewById(R.id.album_dialog_create_layout).performClick();
        StandIn.idleUntil("New album", () -> home.findViewById(R.id.createAlbum) != null);
        home.onBackPressed();
        StandIn.idleUntil("New album left", () -> home.findViewById(R.id.createAlbum) == null);
        View pageScrap = openPostPageScrap(3);
        View bar = home.getCurrentFragment().getView().findViewById(R.id.end_utility_bar);
        // The new album is made for post 3002 from the page's scrap button, and exactly one
        // scrapPostToAlbumV2 call follows.
        ObjectNode made = scrapIntoNewAlbum(pageScrap, "Kept for later", 3002);
        StandIn.awaitQuiet("scrap answered");
        assertEquals(1, StandIn.server().calls().stream().filter("scrapPostToAlbumV2"::equals).count());
        assertTrue(pageScrap.isSelected());
        assertEquals(home.getString(R.string.scrap_complete_toast), ShadowToast.getTextOfLatestToast());
        // bar was taken before the scrap, and its button must mirror the page's selected state.
        assertTrue("the floating bar follows the page's bar", bar.findViewById(R.id.end_utilbar_btnScrap).isSelected());
        pause();
        pageScrap.performClick();
        ((MaterialDialog) awaitDialog(MaterialDialog.class)).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.idleUntil("undone on the server", () -> !has(made.path("scraps"), 3002));
        StandIn.idleUntil("undone in the floating bar", () -> !bar.findViewById(R.id.end_utilbar_btnScrap).isSelected());

        // Scraps again, this time from the floating bar's button.
        scrapIntoNewAlbum(bar.findViewById(R.id.end_utilbar_btnScrap), "Kept again", 3002);
        // Opened again, the page holds the scrap the server keeps.
        home.onBackPressed();
        // A freshly opened page reads the scrap state and its count of 1 back from the server.
        assertTrue(openPostPageScrap(3).isSelected());
        assertEquals("1", text(home.getCurrentFragment().getView().findViewById(R.id.end_utility_bar), R.id.end_utilbar_btnScrap_cnt));

        // Undone from its row, the feed has no part in the next new album either.
        home.onBackPressed();
        click(row(3), R.id.layout_feed_post_footer_btn_scrap);
        ((MaterialDialog) awaitDialog(MaterialDialog.class)).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.idleUntil("undone from the row", () -> !has(albumTitled("Kept again").path("scraps"), 3002));
        // After the undo from the row, a third new album from the page adds just one more scrap
        // call, three in all.
        scrapIntoNewAlbum(openPostPageScrap(3), "Kept once more", 3002);
        StandIn.awaitQuiet("scrap answered");
        assertEquals(3, StandIn.server().calls().stream().filter("scrapPostToAlbumV2"::equals).count());

        // Made from the feed's own row, the new album takes that row's post.
        home.onBackPressed();
        pause();
        // Started from the feed row at position 2, the album must hold that row's post 3003, not
        // the page's 3002.
        scrapIntoNewAlbum(row(2).findViewById(R.id.layout_feed_post_footer_btn_scrap), "From the row", 3003);
        StandIn.idleUntil("scrap in the row", () -> "1".equals(text(row(2), R.id.layout_feed_post_footer_tv_scrap_cnt)));
    }

    /** Taps Scrap, then Create a new scrap album in the album picker, and creates it with that title to hold that post. */
    private ObjectNode scrapIntoNewAlbum(View scrap, String title, long postNo) {
        // Before typing the title, waits until the New album screen is up, the cover list has been
        // requested, and its loading view is hidden.
        scrap.performClick();
        awaitDialog(AlbumDialog.class).findViewById(R.id.album_dialog_create_layout).performClick();
        StandIn.idleUntil("covers", () -> home.findViewById(R.id.createAlbum) != null && StandIn.called("listDefaultAlbumCoverV2")
                && home.findViewById(R.id.loadingLayout).getVisibility() != View.VISIBLE);
        ((android.widget.EditText) home.findViewById(R.id.albumName)).setText(title);
        home.findViewById(R.id.createAlbum).performClick();
        // Waits until an album with that title exists and holds the post. albumTitled comes from
        // CreateAlbumJobTest.
        StandIn.idleUntil("post in the new album", () -> albumTitled(title) != null && has(albumTitled(title).path("scraps"), postNo));
        return albumTitled(title);
    }

    /** Opens the post of that row (a tap on its picture) and returns the scrap button of its page. */
    private View openPostPageScrap(int position) {
        row(position);
        // Calls the holder's onEndPagerClick by reflection in place of a tap on the picture.
        ReflectionHelpers.callInstanceMethod(list.findViewHolderForAdapterPosition(position), "onEndPagerClick");
        StandIn.idleUntil("post page", () -> home.getCurrentFragment() instanceof com.naver.android.pholar.endpage.EndViewPagerFragment);
        android.support.v4.view.ViewPager pager = home.getCurrentFragment().getView().findViewById(R.id.endViewPager);
        com.naver.android.pholar.endpage.EndPagerAdapter pages = (com.naver.android.pholar.endpage.EndPagerAdapter) pager.getAdapter();
        // The page counts as ready once its current fragment exists, has its post with a profile,
        // and its list has an adapter.
        StandIn.idleUntil("post loaded", () -> pages.getFragment(pager.getCurrentItem()) != null
                && pages.getFragment(pager.getCurrentItem()).getEnd() != null && pages.getFragment(pager.getCurrentItem()).getEnd().profile != null
                && ((RecyclerView) pages.getFragment(pager.getCurrentItem()).getView().findViewById(R.id.recyclerView)).getAdapter() != null);
        RecyclerView rows = pages.getFragment(pager.getCurrentItem()).getView().findViewById(R.id.recyclerView);
        // Scrolls through the page's rows until one holds a scrap button, because the button's
        // position in the list is not fixed.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            int at = i;
            rows.scrollToPosition(at);
            StandIn.idleUntil("post row " + at, () -> rows.findViewHolderForAdapterPosition(at) != null);
            View button = rows.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.end_utilbar_btnScrap);
            if (button != null) {
                return button;
            }
        }
        throw new AssertionError("no scrap button on the post page");
    }

    @Test
    public void scrappingOwnPostIsRefusedWithTheCodesMessage() {
        openHome();
        // Row 6 is the member's own post. The refusal toast comes before any album list is
        // requested, and album 2004 stays empty.
        click(row(6), R.id.layout_feed_post_footer_btn_scrap);
        StandIn.idleUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(home.getString(R.string.alert_scrap_mypost), ShadowToast.getTextOfLatestToast());
        assertFalse(StandIn.called("simpleListAlbumV2"));
        assertEquals(0, album(2004).path("scraps").size());
    }

    /** The last row of that layout. */
    private int lastRowOf(int layoutId) {
        // found is overwritten on every match, so the highest matching position wins, and -1 means
        // none. Layout ids serve as the adapter's view types.
        int found = -1;
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            if (list.getAdapter().getItemViewType(p) == layoutId) {
                found = p;
            }
        }
        return found;
    }

    @Test
    public void followAndUnfollowMemberAndAlbum() {
        openHome();
        int post = lastRowOf(R.layout.item_feed_post_normal);
        int scrap = lastRowOf(R.layout.item_feed_post_scrap);
        // Binds the scrap row first so that it has been laid out before the follow changes.
        row(scrap);
        View recommended = row(post);
        assertEquals("jisu", text(recommended, R.id.layout_feed_post_header_tv_nickname));
        assertEquals(View.VISIBLE, recommended.findViewById(R.id.layout_feed_post_header_btn_follow).getVisibility());

        click(recommended, R.id.layout_feed_post_header_btn_follow);
        // Waits until member 1001 follows member 1003 on the server.
        StandIn.idleUntil("follow on the server", () -> follows(1001, 1003));
        // jisu's post as minho's scrap, laid out before and off screen now, shows the follow too.
        StandIn.idleUntil("follow in the scrap row", () -> row(scrap).findViewById(R.id.lfbs_follow_bg_blue).getVisibility() == View.VISIBLE);
        int users = lastRowOf(R.layout.item_feed_recommend_user);
        row(users);
        // The follow button in the scrap row now acts as unfollow.
        click(row(scrap), R.id.layout_feed_post_header_btn_follow);
        StandIn.idleUntil("unfollow on the server", () -> !follows(1001, 1003));
        // jisu in the recommended users row, laid out before and off screen now, shows the unfollow too.
        RecyclerView userList = row(users).findViewById(R.id.item_feed_recommend_user_list);
        // The first child of the recommended users list is expected to be that same member.
        StandIn.idleUntil("unfollow in the users row", () -> userList.getChildCount() > 0
                && userList.getChildAt(0).findViewById(R.id.lfbs_follow_bg_blue).getVisibility() == View.GONE);

        View albumsRow = row(lastRowOf(R.layout.item_feed_recommend_album));
        assertEquals(home.getString(R.string.myfeed_recommend_album_title, "sora"), text(albumsRow, R.id.item_feed_recommend_album_tv_recommend));
        RecyclerView albums = albumsRow.findViewById(R.id.item_feed_recommend_album_list);
        StandIn.idleUntil("recommended album", () -> albums.getChildCount() > 0);
        assertEquals("Hills", text(albums.getChildAt(0), R.id.item_feed_recommend_album_list_item_tv_album_title));
        UrlSetableImageView cover = albums.getChildAt(0).findViewById(R.id.item_feed_recommend_album_list_item_iv_image_1);
        // The cover's URL names the album's first picture.
        assertTrue(String.valueOf(cover.getImageUrl()).contains("hill1.png"));
        click(albums.getChildAt(0), R.id.item_feed_recommend_album_list_item_btn_follow);
        // The album follow lands in album 2003's followers, and a second tap removes it.
        StandIn.idleUntil("album follow on the server", () -> has(album(2003).path("followers"), 1001));
        click(albums.getChildAt(0), R.id.item_feed_recommend_album_list_item_btn_follow);
        StandIn.idleUntil("album unfollow on the server", () -> !has(album(2003).path("followers"), 1001));
    }

    @Test
    public void readAndChangeAlarmsOfPostAlbumAndMember() {
        openHome();
        click(row(3), R.id.layout_feed_post_header_btn_more);
        Dialog menu = awaitDialog(OthersPostDialog.class);
        // While the post alarm is on, the button reads string 06. The tap switches it off on the
        // server.
        StandIn.idleUntil("post alarm read", () -> home.getString(R.string.myfeed_list_dialog_06).equals(text(menu.getWindow().getDecorView(), R.id.dm_alarm_button_text)));
        menu.findViewById(R.id.dm_alarm_button).performClick();
        // Alarms live in the member's config under keys such as "pic:3002", and a missing key
        // reads as on through the default true.
        StandIn.idleUntil("post alarm off on the server", () -> !state().members.get(1001L).config.path("alarms").path("pic:3002").getValueAsBoolean(true));

        click(row(3), R.id.layout_feed_post_header_btn_more);
        // Waits for a new menu instance so that the old one's text is not read.
        StandIn.idleUntil("menu again", () -> ShadowDialog.getLatestDialog() != menu);
        Dialog again = awaitDialog(OthersPostDialog.class);
        StandIn.idleUntil("post alarm read again", () -> home.getString(R.string.myfeed_list_dialog_05).equals(text(again.getWindow().getDecorView(), R.id.dm_alarm_button_text)));

        // The album and member menus are built directly with one AlarmStatusApi, and their alarms
        // are switched through that api's report calls.
        AlarmStatusApi api = new AlarmStatusApi();
        OtherAlbumDialog albumMenu = new OtherAlbumDialog(home, 1002, 2002, "Cafe", api, true);
        StandIn.idleUntil("album alarm read", () -> home.getString(R.string.album_gallery_dialog_alarm_off).equals(text(albumMenu.getWindow().getDecorView(), R.id.da_alarm_button_text)));
        api.reportEcaaEvent(1002, 2002, false);
        StandIn.idleUntil("album alarm off on the server", () -> !state().members.get(1001L).config.path("alarms").path("album:2002").getValueAsBoolean(true));

        BlockUserDialog userMenu = new BlockUserDialog(home, "minho", true, false, 1002, api);
        StandIn.idleUntil("member alarm read", () -> home.getString(R.string.profile_dialog_alarm_off).equals(text(userMenu.getWindow().getDecorView(), R.id.dpbu_alarm_text)));
        api.reportEcauEvent(1002, false);
        StandIn.idleUntil("member alarm off on the server", () -> !state().members.get(1001L).config.path("alarms").path("user:1002").getValueAsBoolean(true));
        // A new dialog reads the member alarm again and must show the other label.
        BlockUserDialog reread = new BlockUserDialog(home, "minho", true, false, 1002, api);
        StandIn.idleUntil("member alarm read again", () -> home.getString(R.string.profile_dialog_alarm_on).equals(text(reread.getWindow().getDecorView(), R.id.dpbu_alarm_text)));
    }

    /**
     * Pulls the list down from its top and lets go. The spinner's view animation ends in a device's
     * draw pass, which calls the view's onAnimationEnd, and SwipeRefreshLayout starts the refresh
     * only then; Robolectric's animation runner ends it with clearAnimation alone, so the test
     * makes that call.
     */
    private void pullToRefresh() {
        // A pull only starts a refresh from the top, hence the scroll and the wait.
        list.scrollToPosition(0);
        StandIn.idleUntil("top", () -> !list.canScrollVertically(-1));
        View swipe = home.findViewById(R.id.fm_swiperefreshlayout);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // Presses at y 300, then makes 20 moves of 60 px every 16 ms to y 1500, then lifts at
        // 1500: a 1200 px drag.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        for (int i = 1; i <= 20; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 300 + i * 60, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 1500, 0));
        // mCircleView is SwipeRefreshLayout's spinner view, read by reflection.
        ReflectionHelpers.callInstanceMethod(View.class, ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
    }

    @Test
    public void hiddenPostStaysOutOfTheFeedAfterPullToRefresh() {
        openHome();
        assertEquals("Latte art with @sora #coffee", text(row(2), R.id.layout_feed_post_body_tv_body));
        click(row(2), R.id.layout_feed_post_header_btn_more);
        awaitDialog(OthersPostDialog.class).findViewById(R.id.dm_hide_button).performClick();
        // Hiding adds 3003 to the member's hiddenPics, and the next post moves up to position 2.
        StandIn.idleUntil("hidden on the server", () -> has(state().members.get(1001L).config.path("hiddenPics"), 3003));
        assertEquals("Flat white", text(row(2), R.id.layout_feed_post_body_tv_body));

        pullToRefresh();
        // Two feed requests mean the refresh has reloaded, and post 3003 must still be absent
        // afterwards.
        StandIn.idleUntil("reload", () -> StandIn.server().calls().stream().filter("getMyFeedsV2"::equals).count() == 2
                && list.getAdapter().getItemCount() > 2);
        assertEquals("Flat white", text(row(2), R.id.layout_feed_post_body_tv_body));
        assertEquals("Morning light #river", text(row(3), R.id.layout_feed_post_body_tv_body));
    }
}
