/*
 * Types one letter on the search home and checks the tag, album and member suggestions brought by
 * the three autocomplete calls. It then picks a tag and then a member, reading the newest history
 * entry after each pick. Both picks come from the same suggestion list, so the member pick relies
 * on the Back press that leaves the tag's results.
 */
package com.naver.android.pholar.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheWrapper;
import com.naver.android.pholar.profile.ProfileFragment;
import com.naver.android.pholar.search.result.SearchResultFragment;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J33: typing shows tag, album and member suggestions from the autocomplete calls; picking a tag searches it and picking a member opens the profile, each joining the history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SearchSuggestJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void typingSuggestsAndPickingOpens() {
        Journeys.logIn("naver-token-sora");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        StandIn.idleUntil("search home", () -> search.findViewById(R.id.fs_edittext) != null);

        ((EditText) search.findViewById(R.id.fs_edittext)).setText("r");
        // Setting the text alone starts the autocomplete calls; no editor action is sent.
        StandIn.idleUntil("suggestions", () -> SearchHomeJobTest.texts(search.findViewById(R.id.fs_recyclerview)).contains("River"));
        assertTrue(StandIn.called("tagAutoComplete") && StandIn.called("albumAutoComplete") && StandIn.called("userAutoComplete"));
        List<String> shown = SearchHomeJobTest.texts(search.findViewById(R.id.fs_recyclerview));
        // Suggestion texts are split across several TextViews, so pieces such as "iver" and "so"
        // are looked for alongside whole words.
        assertTrue(shown.toString(), shown.contains("iver") && shown.contains("#river"));
        assertTrue(shown.toString(), shown.contains("so") && shown.contains("a"));
        // The album suggestion's second line is its owner's name.
        assertEquals(" sora", ((TextView) search.findViewById(R.id.fs_recyclerview).findViewById(R.id.fsr_album_user)).getText().toString());

        // The first tag suggestion searches for it and joins the history.
        search.findViewById(R.id.fs_recyclerview).findViewById(R.id.fsr_tag_button).performClick();
        // The tag pick opens search results with the tag as the query argument.
        StandIn.idleUntil("results", () -> search.getCurrentFragment() instanceof SearchResultFragment);
        assertEquals("river", search.getCurrentFragment().getArguments().getString("query"));
        // A tag's history entry uses the tag text itself as its id.
        assertEquals("river", new SearchHistoryCacheWrapper(search).selectSearchHistory().get(0).getId());
        // Back returns to the search home, where the suggestion list is used again for the member
        // pick.
        search.onBackPressed();

        search.findViewById(R.id.fs_recyclerview).findViewById(R.id.fsr_user_area).performClick();
        StandIn.idleUntil("profile", () -> search.getCurrentFragment() instanceof ProfileFragment);
        // The member pick opens the profile by member number, and its history entry's id is that
        // number as text.
        assertEquals(1001L, search.getCurrentFragment().getArguments().getLong("memberNo"));
        assertEquals("1001", new SearchHistoryCacheWrapper(search).selectSearchHistory().get(0).getId());
    }
}
