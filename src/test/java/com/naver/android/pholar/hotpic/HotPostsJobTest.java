package com.naver.android.pholar.hotpic;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.SimplePost;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.recommend.RecommendActivity;
import com.naver.android.pholar.recommend.RecommendJobTest;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.standin.StandInState;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.naver.android.pholar.util.LayoutDimensions;


import org.codehaus.jackson.node.ObjectNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J29: the hot posts list, most liked first, opens the post pager at the post tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Discovery.class)
public class HotPostsJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void hotPostsListOpensThePostPager() {
        // A full page of posts (the list shows a page at a time): the sample's and more, without likes.
        StandInState state = StandIn.server().state();
        // The loop ends on the list's size, not on i, so it adds posts until the count reaches
        // getMarginSmall(); i only gives each added post its own postNo and createdAt.
        for (int i = 0; state.posts.size() < LayoutDimensions.getMarginSmall(); i++) {
            ObjectNode post = state.posts.get(0).objectNode();
            post.put("postNo", 6000 + i);
            post.put("memberNo", 1002);
            post.put("albumNo", 2002);
            post.put("createdAt", 1760000000000L + i);
            post.putArray("attachments").addObject().put("file", "river1.png");
            state.posts.add(post);
        }
        RecommendActivity recommend = RecommendJobTest.openRecommendTab();
        SchemeRouter.route(recommend, "pholar://goHotPost?version=1");
        StandIn.idleUntil("hot posts", () -> RecommendJobTest.items(recommend.findViewById(R.id.fhp_multilistview)) >= 2);
        GridView grid = recommend.findViewById(R.id.fhp_multilistview);

        // The grid's adapter wraps the posts adapter, so the items are read from the wrapped one.
        ListAdapter posts = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        assertEquals(3003, ((SimplePost) posts.getItem(0)).postNo);   // two likes
        assertEquals(3001, ((SimplePost) posts.getItem(1)).postNo);   // one like
        // A row view is built for item 0 with no recycled view, and its image is clicked as a tap
        // would.
        posts.getView(0, null, grid).findViewById(R.id.fcc_imageview).performClick();

        StandIn.idleUntil("post pager", () -> recommend.getCurrentFragment() instanceof EndViewPagerFragment);
        assertEquals(0, recommend.getCurrentFragment().getArguments().getInt("position"));

        // Back over the list, its reloads answered (no call for 1.5 s), it holds each post once.
        recommend.onBackPressed();
        StandIn.idleUntil("hot posts again", () -> recommend.getCurrentFragment() instanceof HotpicFragment);
        StandIn.awaitQuiet("reloads answered");
        // Equal counts mean the reloads neither repeated nor dropped a post.
        assertEquals(state.posts.size(), posts.getCount());
    }
}
