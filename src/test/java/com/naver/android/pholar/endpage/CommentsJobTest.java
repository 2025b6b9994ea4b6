package com.naver.android.pholar.endpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J11 (part): the comments of a post, and a comment with a mention written there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.PostPage.class)
public class CommentsJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void listsAndWritesAComment() {
        BaseActivity activity = PostPages.logIn();
        EndViewPagerFragment pager = PostPages.openMemberPosts(activity, 1001, 20, 2);
        EndFragment page = PostPages.currentPage(pager);
        assertEquals(3001, page.getEnd().postNo);

        TextView comments = PostPages.find(page, R.id.item_last_text_menu_comment);
        assertEquals("Comments 1", comments.getText().toString());
        comments.performClick();
        StandIn.idleUntil("comments", () -> activity.getCurrentFragment() instanceof EndCommentListFragment);
        RecyclerView list = activity.getCurrentFragment().getView().findViewById(R.id.end_comment_list_recyclerview);
        StandIn.idleUntil("comment list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(StandIn.called("v2_neo_list_json"));

        EditText edit = activity.getCurrentFragment().getView().findViewById(R.id.end_comment_list_edittext);
        edit.setText("@minho look at this");
        activity.getCurrentFragment().getView().findViewById(R.id.end_comment_list_addbtn).performClick();
        StandIn.idleUntil("comment written", () -> StandIn.server().state().comments.size() == 2);
        ObjectNode written = StandIn.server().state().comments.get(1);
        assertEquals("@1002 look at this", written.path("text").getTextValue());
        assertEquals("minho", written.path("mentions").path("1002").getTextValue());
    }
}
