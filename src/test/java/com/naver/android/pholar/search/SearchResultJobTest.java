/*
 * Runs one long search journey on a SearchActivity whose history already holds a member. A typed
 * query opens the results and an album is opened from them. The results and the all-albums list
 * are then covered and shown again. A second query checks the follow, like, scrap and place data
 * that the server state gains midway. Several later checks count server calls accumulated over
 * earlier steps, so the steps must keep this order.
 */
package com.naver.android.pholar.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.albumgallery.AlbumGalleryFragment;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheWrapper;
import com.naver.android.pholar.search.result.SearchResultFragment;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J34: a query shows matching posts, albums, members and tags; opening an album goes to its gallery and joins the history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SearchResultJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void queryShowsResultsAndOpensAlbum() {
        Journeys.logIn("naver-token-sora");
        // The history is seeded before the activity is built, so the search home shows this entry
        // at setup.
        new SearchHistoryCacheWrapper(RuntimeEnvironment.getApplication()).insertSearchHistory("1002", 3, "minho", 1002L, "", 0L, 0, 0L);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        StandIn.idleUntil("search home", () -> search.findViewById(R.id.fs_edittext) != null
                && SearchHomeJobTest.texts(search.findViewById(R.id.fs_listview)).contains("Cafe") && SearchHomeJobTest.historyBodies(search).equals(List.of("minho")));
        EditText edit = search.findViewById(R.id.fs_edittext);
        edit.setText("river");
        // The Done editor action submits the query, as the keyboard's Done key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);

        StandIn.idleUntil("results", () -> search.getCurrentFragment() instanceof SearchResultFragment
                && SearchHomeJobTest.texts(search.getCurrentFragment().getView().findViewById(R.id.fsr_listview)).contains("1 tags"));
        assertTrue(StandIn.called("searchPostsV2") && StandIn.called("searchAlbumsV2") && StandIn.called("searchMemberV2") && StandIn.called("searchTagsV2"));
        List<String> shown = SearchHomeJobTest.texts(search.getCurrentFragment().getView().findViewById(R.id.fsr_listview));
        assertTrue(shown.toString(), shown.contains("River") && shown.contains("1 albums") && shown.contains("#river"));

        ListView results = search.getCurrentFragment().getView().findViewById(R.id.fsr_listview);
        // The row count and the item at position 1 are saved now, so a later rebuild of the
        // results can be detected by comparing them.
        int rows = results.getAdapter().getCount();
        Object first = results.getAdapter().getItem(1);
        // Only the album title has a known id, so the loop below walks up its parents to the first
        // one with a click listener and clicks that.
        android.view.View albumRow = search.getCurrentFragment().getView().findViewById(R.id.fsr_album_title);
        while (!albumRow.hasOnClickListeners()) {   // the tap reaches the row that takes it
            albumRow = (android.view.View) albumRow.getParent();
        }
        albumRow.performClick();
        StandIn.idleUntil("album gallery", () -> search.getCurrentFragment() instanceof AlbumGalleryFragment);
        assertEquals(2001L, search.getCurrentFragment().getArguments().getLong("albumNo"));
        // Opening the album makes it the newest history entry, under this id.
        assertEquals("1001_2001", new SearchHistoryCacheWrapper(search).selectSearchHistory().get(0).getId());
        // The search home's history row below, built with the earlier search, holds the album too.
        assertEquals(2, ((RecyclerView) search.findViewById(R.id.fsr_recyclerview)).getAdapter().getItemCount());

        // The results, covered and shown again, search again each time and show each result once.
        StandIn.idleUntil("searched on leaving", () -> results.getAdapter().getCount() != rows || results.getAdapter().getItem(1) != first);
        // The wait above has seen the results rebuilt while covered; Back now shows them again.
        search.onBackPressed();
        // By now there are three searchPostsV2 calls in all, and the row count equals its first
        // value, showing that the repeated searches did not add rows twice.
        StandIn.idleUntil("searched on coming back", () -> Collections.frequency(StandIn.server().calls(), "searchPostsV2") == 3
                && results.getAdapter().getCount() == rows);

        // So does the list of all the albums found, covered by an album and shown again.
        for (int i = 0; i < results.getChildCount(); i++) {
            android.widget.TextView message = results.getChildAt(i).findViewById(R.id.fsr_message);
            // Clicks the row whose message reads "1 albums", which opens the list of all albums
            // found.
            if (message != null && "1 albums".contentEquals(message.getText())) {
                results.getChildAt(i).performClick();
            }
        }
        StandIn.idleUntil("albums found", () -> search.getCurrentFragment() instanceof com.naver.android.pholar.search.album.SearchAlbumResultFragment
                && ((ListView) search.getCurrentFragment().getView().findViewById(R.id.fsr_listview)).getCount() > 2);
        ListView albums = search.getCurrentFragment().getView().findViewById(R.id.fsr_listview);
        StandIn.idleUntil("album row", () -> albums.getChildCount() > 2);
        // The child at getHeaderViewsCount is the first row after the headers, provided the list
        // is still scrolled to the top.
        albums.getChildAt(albums.getHeaderViewsCount()).performClick();
        StandIn.idleUntil("album gallery", () -> search.getCurrentFragment() instanceof AlbumGalleryFragment);
        // The call count is taken just before Back, so the wait below needs a new search rather
        // than an earlier one.
        long searched = Collections.frequency(StandIn.server().calls(), "searchAlbumsV2");
        search.onBackPressed();
        StandIn.idleUntil("albums searched again", () -> Collections.frequency(StandIn.server().calls(), "searchAlbumsV2") > searched);
        // Counting the wrapped adapter leaves out header and footer rows, so 1 means the album
        // appears once after the repeated search.
        StandIn.idleUntil("one album", () -> ((android.widget.HeaderViewListAdapter) albums.getAdapter()).getWrappedAdapter().getCount() == 1);

        // A post by minho, whom sora follows on the server, shows its author followed, her like and scrap and its place.
        StandIn.server().state().likes.add(new long[] {1001, 3002});
        StandIn.server().state().album(2001).putArray("scraps").add(3002);
        StandIn.server().state().post(3002).putObject("location").put("name", "Hangang Park");
        // Two Back presses leave the album list and then the results, returning to the search
        // home.
        search.onBackPressed();
        search.onBackPressed();
        StandIn.idleUntil("search home again", () -> search.getCurrentFragment() instanceof SearchFragment);
        edit.setText("white");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StandIn.idleUntil("minho's post", () -> search.getCurrentFragment() instanceof SearchResultFragment
                && SearchHomeJobTest.texts(search.getCurrentFragment().getView().findViewById(R.id.fsr_listview)).contains("minho"));
        // showsText also needs the label to be shown, so a hidden follow label fails this check.
        assertTrue(com.naver.android.pholar.recommend.RecommendJobTest.showsText(search.getCurrentFragment().getView().findViewById(R.id.fsr_follow), "Following"));
        assertTrue(com.naver.android.pholar.recommend.RecommendJobTest.showsText(search.getCurrentFragment().getView().findViewById(R.id.fsr_location), "Hangang Park"));
        ListView found = search.getCurrentFragment().getView().findViewById(R.id.fsr_listview);
        // Counts result entries for post 3002 that are liked and scrapped into album 2001.
        // Expecting exactly one also rules out the post appearing twice with these flags.
        int liked = 0;
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            // Every adapter item is cast to SearchEntry, so an item of another type would fail the
            // test; null items are skipped by the check below.
            com.naver.android.pholar.api.model.SearchEntry entry = (com.naver.android.pholar.api.model.SearchEntry) found.getAdapter().getItem(i);
            liked += entry != null && entry.post != null && entry.post.postNo == 3002 && entry.post.isLike
                    && entry.post.isScrap && entry.post.scrapAlbumNo == 2001 ? 1 : 0;
        }
        assertEquals(1, liked);
    }
}
