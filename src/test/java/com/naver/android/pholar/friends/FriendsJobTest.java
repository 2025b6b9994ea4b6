package com.naver.android.pholar.friends;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.AlbumPageData;
import com.naver.android.pholar.recommend.RecommendActivity;
import com.naver.android.pholar.recommend.RecommendJobTest;
import com.naver.android.pholar.recommend.user.RecommendUserFragment;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J28: from the Recommend tab's member row: follow a recommended member. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Discovery.class)
public class FriendsJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    private static boolean follows(long from, long to) {
        return StandIn.server().state().follows.stream().anyMatch(f -> f[0] == from && f[1] == to);
    }

    private static RecommendActivity openFindFriends() {
        RecommendActivity recommend = RecommendJobTest.openRecommendTab();
        ListView list = recommend.findViewById(R.id.fr_listview);
        StandIn.idleUntil("member row", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        int row = 0;
        while (((AlbumPageData) list.getAdapter().getItem(row)).pageIndex != 1) {
            row++;
        }
        list.getAdapter().getView(row, null, list).performClick();
        return recommend;
    }

    @Test
    public void followARecommendedMember() {
        RecommendActivity recommend = openFindFriends();

        StandIn.idleUntil("recommended members", () -> recommend.findViewById(R.id.frr_follow_button) != null
                && recommend.findViewById(R.id.frr_follow_button).isShown());
        assertFalse(follows(1001, 1003) && follows(1001, 1004));
        recommend.findViewById(R.id.frr_follow_button).performClick();

        StandIn.idleUntil("follow on the server", () -> follows(1001, 1003) || follows(1001, 1004));
        assertTrue(StandIn.called("recommendMemberV2"));
    }
}
