package com.naver.android.pholar.profile.following;

import static com.naver.android.pholar.profile.ProfileHeaderJobTest.text;
import static com.naver.android.pholar.profile.ProfileHeaderJobTest.view;
import static com.naver.android.pholar.profile.ProfileTabsJobTest.scrollUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.naver.android.pholar.R;
import com.naver.android.pholar.profile.ProfileActivity;
import com.naver.android.pholar.profile.ProfileHeaderJobTest;
import com.naver.android.pholar.standin.StandInState;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J19: the follower list shows and pages, and a row's button follows that member. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class FollowListsJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    /** 35 more members follow sora: more than a page of followers. */
    @Before
    public void manyFollowers() {
        StandInState state = StandIn.server().state();
        for (int i = 0; i < 35; i++) {
            StandInState.Member fan = new StandInState.Member();
            fan.memberNo = 7000 + i;
            fan.nickname = "fan" + i;
            state.members.put(fan.memberNo, fan);
            state.follows.add(new long[] {fan.memberNo, 1001});
        }
    }

    @Test
    public void followersShowPageAndFollowFromARow() {
        ProfileActivity activity = ProfileHeaderJobTest.openProfileTab();
        assertEquals("36", text(activity, R.id.fp_follower_count));
        view(activity, R.id.fp_follower_button).performClick();
        StandIn.idleUntil("follower list", () -> view(activity, R.id.ff_listview) != null);
        AbsListView list = (AbsListView) view(activity, R.id.ff_listview);
        scrollUntil(list, 36);

        FollowerAdapter rows = (FollowerAdapter) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("minho", rows.getItem(0).nickname);
        View fan = rows.getView(1, null, list);
        assertEquals("fan0", ((TextView) fan.findViewById(R.id.ffr_name)).getText().toString());
        fan.findViewById(R.id.ffr_follow_button).performClick();
        StandIn.idleUntil("followed on the server",
                () -> StandIn.server().state().followings(1001).contains(StandIn.server().state().members.get(7000L)));
    }
}
