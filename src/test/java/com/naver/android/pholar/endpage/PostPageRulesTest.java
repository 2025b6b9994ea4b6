/*
 * Checks the pure rules under the post page: how list posts become page models, when the pager
 * asks for more, and how mentions move between nicknames and member numbers. Each test builds its
 * input by hand and calls the static helpers or a loader directly, so the tests share no state and
 * need no order.
 */
package com.naver.android.pholar.endpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.MentionedUser;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.api.model.Profile;
import com.naver.android.pholar.util.PostTextUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** The rules the post page rests on: list posts become pages, the pager loads more near the end, a comment's mentions are encoded. */
@RunWith(RobolectricTestRunner.class)
public class PostPageRulesTest {

    @Test
    public void aListPostBecomesAPageOfItsAuthor() {
        Post post = new Post();
        post.postNo = 3003;
        post.postType = "SHARE";
        post.likeCount = 4;
        post.body = "Bridge";
        post.profile = new Profile();
        post.profile.memberNo = 1001;
        post.profile.nickname = "sora";
        // makeEndListForPost takes a mutable list of posts. The page model carries the post
        // number, the author's member number and profile, and the like count; a SHARE post gets
        // TYPE_REPHOL_SOCIAL as its repholType.
        End end = EndModelAdapter.makeEndListForPost(new ArrayList<>(Arrays.asList(post))).get(0);
        assertEquals(3003, end.postNo);
        assertEquals(1001, end.memberNo);
        assertEquals("sora", end.profile.nickname);
        assertEquals(4, end.likeCount);
        assertEquals(End.TYPE_REPHOL_SOCIAL, end.repholType);
        // The same post is mapped again with postType NORMAL, which gives TYPE_NORMAL, so the type
        // is read at each mapping.
        post.postType = "NORMAL";
        assertEquals(End.TYPE_NORMAL, EndModelAdapter.makeEndListForPost(new ArrayList<>(Arrays.asList(post))).get(0).repholType);
    }

    @Test
    public void thePagerLoadsMoreWithinTheLastFourPages() {
        ArrayList<End> ends = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            ends.add(new End());
        }
        // Twenty pages are loaded and hasNextPage is true. The asserts pin the threshold: position
        // 16 (20 - 4) is the first that loads more, and 15 does not. These calls run with the
        // first two arguments null.
        PostPageLoader loader = new PostPageLoader(null, null, ends, 2, 20, true, 1001);
        assertFalse(loader.shouldLoadMore(15));
        assertTrue(loader.shouldLoadMore(16));
        assertTrue(loader.shouldLoadMore(19));
        // With hasNextPage false, no position loads more, not even the last one.
        PostPageLoader last = new PostPageLoader(null, null, ends, 2, 20, false, 1001);
        assertFalse(last.shouldLoadMore(19));
    }

    @Test
    public void aCommentsMentionsGoOutAsMemberNumbers() throws Exception {
        // found maps a nickname to a member number, both as strings, the way the mention lookup
        // answers.
        JSONObject found = new JSONObject().put("minho", "1002");
        String contents = PostTextUtils.replaceMentionsFromJson("@minho look at this", found);
        assertEquals("@1002 look at this", contents);
        // The params carry the reverse map, mentions[1002] = minho, beside the text that already
        // holds @1002.
        Map<String, String> params = PholarApiUrls.commentPostParams("", 3003, 1001, "txt", contents, found);
        assertEquals("minho", params.get("mentions[1002]"));
        // The comment screen passes the post number first.
        assertEquals("3003_1001", params.get("objectId"));
        assertEquals("@1002 look at this", params.get("contents"));
        assertEquals(Arrays.asList("minho"), PostTextUtils.extractMentionedNicknames("@minho look at this"));
        // The mention that stands alone goes out, not the same text inside an address before it.
        assertEquals("mail@minho @1002", PostTextUtils.replaceMentionsFromJson("mail@minho @minho", found));
    }

    @Test
    public void aBodysMemberNumbersShowAsTheirOwnNicknames() {
        MentionedUser minho = new MentionedUser();
        minho.memberNo = 1002;
        minho.nickname = "minho";
        MentionedUser sora = new MentionedUser();
        sora.memberNo = 10021;
        sora.nickname = "sora";
        // 10021 begins with 1002, so only whole numbers may be replaced. A prefix match would turn
        // @10021 into @minho1.
        assertEquals("@minho @sora", PostTextUtils.replaceMemberNosWithNicknames("@1002 @10021", Arrays.asList(minho, sora)));
    }
}
