package com.naver.android.pholar.endpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J7: a post of the member's posts opens the pager at that post; swiping shows the neighbours and loads more at the end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.PostPage.class)
public class PostPagerJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void swipesThroughTheMembersPosts() {
        BaseActivity activity = PostPages.logIn();
        EndViewPagerFragment pager = PostPages.openMemberPosts(activity, 1001, 2, 1);
        ViewPager viewPager = pager.getView().findViewById(R.id.endViewPager);

        // The member's posts, newest first, as the list gives them.
        long[] posts = StandIn.server().state().posts.stream().filter(p -> p.path("memberNo").getLongValue() == 1001)
                .sorted((a, b) -> Long.compare(b.path("createdAt").getLongValue(), a.path("createdAt").getLongValue()))
                .mapToLong(p -> p.path("postNo").getLongValue()).toArray();
        assertEquals(posts[1], PostPages.currentPage(pager).getEnd().postNo);
        TextView nick = pager.getView().findViewById(R.id.txtCenter);
        assertEquals("sora", nick.getText().toString());
        // The second of two posts: the pager asks for the next page.
        StandIn.idleUntil("next page", () -> viewPager.getAdapter().getCount() == Math.min(posts.length, 4));

        viewPager.setCurrentItem(2);
        assertEquals(posts[2], PostPages.currentPage(pager).getEnd().postNo);
        // Post 3001 has two pictures: its neighbours of one picture leave its floating bar shown.
        assertEquals(View.VISIBLE, pager.getView().findViewById(R.id.end_utility_bar).getVisibility());
        viewPager.setCurrentItem(0);
        assertEquals(posts[0], PostPages.currentPage(pager).getEnd().postNo);
        assertTrue(StandIn.called("getPostV2"));
    }
}
