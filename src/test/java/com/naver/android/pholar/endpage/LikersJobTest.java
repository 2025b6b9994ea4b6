/*
 * Follows a post's liker from the likers list. The test first removes the follow link between
 * member 1001 and member 1002 from the server state. It then opens post 3001 and taps its likes
 * label to reach LikeFragment, and checks the first liker row and that its follow button fits its
 * label. It finishes once the server holds the follow again.
 */
package com.naver.android.pholar.endpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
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

/** J10: the likers list of a post shows who liked it, and the member follows one of them from there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.PostPage.class)
public class LikersJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void followsALiker() {
        // sora does not follow minho, who liked her post 3001.
        StandIn.server().state().follows.removeIf(f -> f[0] == 1001 && f[1] == 1002);
        BaseActivity activity = PostPages.logIn();
        EndViewPagerFragment pager = PostPages.openMemberPosts(activity, 1001, 20, 2);
        EndFragment page = PostPages.currentPage(pager);
        assertEquals(3001, page.getEnd().postNo);

        TextView likes = PostPages.find(page, R.id.item_last_text_menu_like);
        assertEquals("Likes 1", likes.getText().toString());
        likes.performClick();
        StandIn.idleUntil("likers list", () -> activity.getCurrentFragment() instanceof LikeFragment);
        ListView list = activity.getCurrentFragment().getView().findViewById(R.id.listLike);
        // A row exists before it is bound, so the wait also requires the nickname view.
        StandIn.idleUntil("likers", () -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.txtNickname) != null);
        TextView nickname = list.getChildAt(0).findViewById(R.id.txtNickname);
        assertEquals("minho", nickname.getText().toString());

        android.view.View follow = list.getChildAt(0).findViewById(R.id.btnFollow);
        // The button must be at least as wide as its label view, or the word would be clipped.
        assertTrue("the follow button holds its word", follow.getWidth() >= follow.findViewById(R.id.lfbs_follow_hor).getWidth());
        follow.performClick();
        // The follow is confirmed on the server, not on the button.
        StandIn.idleUntil("followed", () -> StandIn.server().state().follows.stream().anyMatch(f -> f[0] == 1001 && f[1] == 1002));
        assertTrue(StandIn.called("profileListOfPicLikesV2"));
    }
}
