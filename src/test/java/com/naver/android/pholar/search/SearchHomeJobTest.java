/*
 * Seeds the search history cache through one SearchActivity, tears that activity down, and checks
 * that a new SearchActivity shows the recommended albums and the history. It then deletes an entry
 * and reads the cache back. The static helpers force a fixed-size layout before reading views, so
 * rows exist to inspect; texts and historyBodies are also used by the other search tests.
 */
package com.naver.android.pholar.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheWrapper;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J32: the search home shows the recommended albums and the history of earlier searches, newest first; an entry can be removed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SearchHomeJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void homeShowsHistoryNewestFirstAndDeletes() throws Exception {
        Journeys.logIn("naver-token-sora");
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchHistoryCacheWrapper cache = new SearchHistoryCacheWrapper(first.get());
        // The tag entry is written first and the member entry second, so the member entry is the
        // newest. The tag entry shows as "#river" and the member entry by its nickname.
        cache.insertSearchHistory("river", 2, "river", 0L, "", 0L, 0, 0L);
        // The short sleep keeps the two inserts from sharing a clock value, so their newest-first
        // order is fixed.
        Thread.sleep(5);
        cache.insertSearchHistory("1002", 3, "minho", 1002L, "", 0L, 0, 0L);
        // The first activity is destroyed so that the next one reads the history at its own setup.
        first.pause().stop().destroy();

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        StandIn.idleUntil("recommend call", () -> StandIn.called("recommendSearchAlbumV2"));
        StandIn.idleUntil("recommended album", () -> texts(search.findViewById(R.id.fs_listview)).contains("Cafe"));
        assertTrue(StandIn.called("recommendSearchAlbumV2"));
        StandIn.idleUntil("history, newest first", () -> historyBodies(search).equals(List.of("minho", "#river")));

        // findViewById returns the first match in the tree, which is the delete button of the
        // newest entry, so the member entry is the one removed.
        search.findViewById(R.id.fsr_recyclerview).findViewById(R.id.fsr_delete_history).performClick();
        StandIn.idleUntil("entry removed", () -> historyBodies(search).equals(List.of("#river")));
        assertEquals(1, cache.selectSearchHistoryCount());
        // The remaining entry keeps the id it was inserted with.
        assertEquals("river", cache.selectSearchHistory().get(0).getId());
    }

    /** The texts of the history row's entries, left to right. */
    static List<String> historyBodies(android.app.Activity activity) {
        // Laid out first so the RecyclerView binds its visible children; only those are read, so
        // entries scrolled out of view are left out.
        layOut(activity);
        RecyclerView history = activity.findViewById(R.id.fsr_recyclerview);
        List<String> bodies = new ArrayList<String>();
        // A missing history list gives an empty result rather than failing.
        for (int i = 0; history != null && i < history.getChildCount(); i++) {
            bodies.add(((TextView) history.getChildAt(i).findViewById(R.id.fsr_body)).getText().toString());
        }
        return bodies;
    }

    /** Lays the screen out as a 480x1600 window would, so lists build their rows. */
    static void layOut(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480 by 1600 whatever its layout asks for, and
        // layout then places it at the origin.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    static List<String> texts(View view) {
        // The view's context must be the Activity itself, because it is cast to one for layout.
        layOut((android.app.Activity) view.getContext());
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    /**
     * Collects depth first in child order and includes hidden TextViews, unlike showsText.
     */
    private static void collect(View view, List<String> texts) {
        // Subclasses of TextView such as Button and EditText are collected too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
