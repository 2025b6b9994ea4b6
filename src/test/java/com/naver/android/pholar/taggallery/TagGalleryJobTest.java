package com.naver.android.pholar.taggallery;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.recommend.RecommendActivity;
import com.naver.android.pholar.recommend.RecommendJobTest;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J30: a tag's gallery shows its counts and related tags, its albums and its posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Discovery.class)
public class TagGalleryJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void tagGalleryShowsCountsAlbumsAndPosts() {
        RecommendActivity recommend = RecommendJobTest.openRecommendTab();
        ScreenNavigator.openTagGallery(recommend, "#sea");
        StandIn.idleUntil("tag info", () -> recommend.findViewById(R.id.ft_album_count) != null
                && "2".contentEquals(((TextView) recommend.findViewById(R.id.ft_album_count)).getText()));

        assertEquals("4", ((TextView) recommend.findViewById(R.id.ft_posting_count)).getText().toString());   // pictures
        assertEquals("#river", ((TextView) recommend.findViewById(R.id.ft_related_tag_01)).getText().toString());
        StandIn.idleUntil("albums", () -> RecommendJobTest.showsText(recommend.findViewById(R.id.ft_viewpager), "Seaside"));
        // The title is split over two lines when it overflows its width: the header's, not that of its text.
        assertEquals(recommend.findViewById(R.id.ft_header).getWidth(), recommend.findViewById(R.id.ft_tag).getWidth());
        // The header is drawn over the page, whose spacer ends where the open header does.
        int[] header = new int[2], firstAlbum = new int[2];
        recommend.findViewById(R.id.ft_header).getLocationInWindow(header);
        ((ListView) recommend.findViewById(R.id.ta_listview)).getChildAt(1).getLocationInWindow(firstAlbum);
        assertEquals(header[1] + recommend.findViewById(R.id.ft_header).getHeight(), firstAlbum[1]);

        recommend.findViewById(R.id.ft_posting_view).performClick();
        StandIn.idleUntil("posts", () -> RecommendJobTest.items(recommend.findViewById(R.id.tp_multilistview)) == 3);

        // A related tag's gallery and back: the albums are loaded again (on leaving and on coming back), not added.
        recommend.findViewById(R.id.ft_related_tag_01).performClick();
        StandIn.idleUntil("river's gallery", () -> recommend.getCurrentFragment().getArguments().getString("tag").contains("river"));
        recommend.onBackPressed();
        StandIn.idleUntil("sea's albums again", () -> Collections.frequency(StandIn.server().calls(), "tagAlbumsV2") >= 5
                && RecommendJobTest.items(recommend.findViewById(R.id.ta_listview)) == 2);
    }

    @Test
    public void unknownTagShowsNoAlbumsAndNoInfo() {
        RecommendActivity recommend = RecommendJobTest.openRecommendTab();
        ScreenNavigator.openTagGallery(recommend, "nowhere");
        StandIn.idleUntil("tag info answered", () -> StandIn.called("tagInfoV2") && StandIn.called("tagAlbumsV2"));
        StandIn.idleUntil("no albums", () -> recommend.findViewById(R.id.ta_nodata) != null
                && recommend.findViewById(R.id.ta_nodata).isShown());
    }
}
