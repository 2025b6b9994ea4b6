/*
 * Drives a place's gallery, opened from the recommend tab with fixed coordinates, and checks it in
 * order: the name and related tags once the place info arrives, the header resting over the map,
 * the map tap that starts the map screen, and the posts tab. Each step waits through
 * StandIn.idleUntil or StandIn.awaitStarted before it asserts, because the screen fills in only as
 * server replies are handled.
 */
package com.naver.android.pholar.locationgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.recommend.RecommendActivity;
import com.naver.android.pholar.recommend.RecommendJobTest;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J31: a place's gallery: its name, post count and related tags, the map (tap opens the map screen), its posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Discovery.class)
public class LocationGalleryJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void locationGalleryShowsMapPostsAndTags() {
        RecommendActivity recommend = RecommendJobTest.openRecommendTab();
        // The latitude passed here comes back as the map screen's "latitude" extra, which is
        // compared with 37.528 further down.
        ScreenNavigator.openLocationGallery(recommend, "Hangang Park", "LOC-HANGANG", 37.528, 126.934, null, false, false);
        // The posting count reading "2" shows that the place info reply has been drawn, and the
        // name and tag checks below depend on it.
        StandIn.idleUntil("place info", () -> recommend.findViewById(R.id.fl_posting_count) != null
                && "2".contentEquals(((TextView) recommend.findViewById(R.id.fl_posting_count)).getText()));

        assertEquals("Hangang Park", ((TextView) recommend.findViewById(R.id.fl_tag)).getText().toString());
        assertEquals("#sea", ((TextView) recommend.findViewById(R.id.fl_related_tag_01)).getText().toString());
        assertEquals("#river", ((TextView) recommend.findViewById(R.id.fl_related_tag_02)).getText().toString());

        StandIn.idleUntil("map page", () -> recommend.findViewById(R.id.mapImage) != null);
        // The header is drawn over the page, whose map (unscrolled) starts where the open header ends.
        int[] header = new int[2], page = new int[2];
        // The header's bottom in the window (its y plus its height) must equal the map's window y,
        // taken as the map's grandparent y plus the map's top inside its parent. Any gap or
        // overlap fails the equality.
        recommend.findViewById(R.id.fl_header).getLocationInWindow(header);
        ((android.view.View) recommend.findViewById(R.id.mapImage).getParent().getParent()).getLocationInWindow(page);
        assertEquals(header[1] + recommend.findViewById(R.id.fl_header).getHeight(), page[1] + recommend.findViewById(R.id.mapImage).getTop());
        recommend.findViewById(R.id.mapImage).performClick();
        Intent map = StandIn.awaitStarted(GoogleMapViewActivity.class);
        // The 1e-9 tolerance allows only floating rounding of the double extra, so any other
        // latitude fails.
        assertEquals(37.528, map.getDoubleExtra("latitude", 0), 1e-9);
        GoogleMapViewActivity mapScreen = Robolectric.buildActivity(GoogleMapViewActivity.class, map).setup().get();
        // Building the map screen from the captured intent and setting it up shows that the first
        // child of its content root is a MapView.
        assertTrue(((android.view.ViewGroup) mapScreen.findViewById(android.R.id.content)).getChildAt(0) instanceof com.google.android.gms.maps.MapView);

        recommend.findViewById(R.id.fl_posting_view).performClick();
        // RecommendJobTest.items counts the posts list, which must reach two rows loaded through
        // the locationPostsV2 call checked next.
        StandIn.idleUntil("posts", () -> RecommendJobTest.items(recommend.findViewById(R.id.fl_multilistview)) == 2);
        assertTrue(StandIn.called("locationPostsV2"));
    }
}
