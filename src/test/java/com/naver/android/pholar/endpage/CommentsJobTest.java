/*
 * Exercises the comment screens of a post and of an album guestbook through their views. Each step
 * is checked both on screen and in the comment list held by StandIn's server state. The helpers
 * find the comment RecyclerView only while EndCommentListFragment is on top, scroll a row into
 * view and wait for it to bind, and open the long-press menu dialog. Tests seed or read comments
 * through that shared server list. Index 0 there is the post's existing comment, and each new
 * comment is appended after it.
 */
package com.naver.android.pholar.endpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.albumgallery.comment.CommentFragment;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.standin.StandInServer;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.nhn.android.navernotice.NaverNoticeBrowser;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J11: the comments of a post (text and sticker): write (with a mention), like, report, delete, edit; an empty comment and a mention of nobody; a sticker in an album guestbook. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.PostPage.class)
public class CommentsJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    /** Logs in as sora and opens the comments of her post 3001 from its page. */
    private static BaseActivity openComments(int count) {
        // The comments label must read "Comments N" before it is tapped, and the wait lasts until
        // the adapter holds N rows.
        BaseActivity activity = PostPages.logIn();
        EndFragment page = PostPages.currentPage(PostPages.openMemberPosts(activity, 1001, 20, 2));
        assertEquals(3001, page.getEnd().postNo);
        TextView comments = PostPages.find(page, R.id.item_last_text_menu_comment);
        assertEquals("Comments " + count, comments.getText().toString());
        comments.performClick();
        StandIn.idleUntil("comment list", () -> rows(activity) == count);
        return activity;
    }

    private static RecyclerView list(BaseActivity activity) {
        // Returns null while another fragment, such as the likers list or the edit screen, is on
        // top, so callers can poll without failing.
        View top = activity.getCurrentFragment() instanceof EndCommentListFragment ? activity.getCurrentFragment().getView() : null;
        return top == null ? null : top.findViewById(R.id.end_comment_list_recyclerview);
    }

    private static int rows(BaseActivity activity) {
        RecyclerView list = list(activity);
        // -1 means no list yet, which keeps a wait for a small count from passing before the list
        // exists.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View row(BaseActivity activity, int position) {
        View[] row = new View[1];
        // RecyclerView only binds rows near the visible area, so the row is scrolled in before its
        // holder is looked up.
        list(activity).scrollToPosition(position);
        // The lambda can only capture effectively final locals, so the found view is passed out
        // through a one-element array.
        StandIn.idleUntil("row " + position, () -> {
            RecyclerView.ViewHolder holder = list(activity).findViewHolderForAdapterPosition(position);
            return (row[0] = holder == null ? null : holder.itemView) != null;
        });
        return row[0];
    }

    private static String text(BaseActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.comment_listview_row_txtComment)).getText().toString().trim();
    }

    /** Long-presses the row and taps the menu item with that label. */
    private static void menu(BaseActivity activity, int position, int label) {
        row(activity, position).performLongClick();
        TextView[] item = new TextView[1];
        // The menu is the latest dialog, and the item is found by its label text in the dialog's
        // view tree.
        StandIn.idleUntil("menu item", () -> (item[0] = PostPages.itemWithText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(label))) != null);
        item[0].performClick();
    }

    private static void write(BaseActivity activity, String text) {
        View top = activity.getCurrentFragment().getView();
        ((EditText) top.findViewById(R.id.end_comment_list_edittext)).setText(text);
        top.findViewById(R.id.end_comment_list_addbtn).performClick();
    }

    private static List<ObjectNode> comments() {
        // This is the server's live list, so adding to it before the comments load seeds what the
        // app will fetch.
        return StandIn.server().state().comments;
    }

    @Test
    public void listsAndWritesAComment() {
        BaseActivity activity = openComments(1);
        assertEquals("Lovely colours", text(activity, 0));
        write(activity, "@minho look at this");
        // Both the server and the list must hold the new comment before it is inspected.
        StandIn.idleUntil("comment written", () -> comments().size() == 2 && rows(activity) == 2);
        ObjectNode written = comments().get(1);
        // A mention is stored as the member number in the text, with a mentions map from that
        // number to the nickname. The row shows the nickname again.
        assertEquals("@1002 look at this", written.path("text").getTextValue());
        assertEquals("minho", written.path("mentions").path("1002").getTextValue());
        assertEquals("@minho look at this", text(activity, 1));
        // It shows when it was written.
        assertEquals(activity.getString(R.string.one_minute_ago), ((TextView) row(activity, 1).findViewById(R.id.txtTime)).getText().toString());
    }

    @Test
    public void likesReportsDeletesAndEditsComments() {
        // minho has also left a sticker.
        ObjectNode sticker = StandInServer.MAPPER.createObjectNode();
        sticker.put("commentNo", 4002);
        sticker.put("postNo", 3001);
        sticker.put("memberNo", 1002);
        sticker.put("commentType", "stk");
        sticker.put("stickerId", "stk_001_002");
        // The sticker is added before the list opens, so openComments expects two rows.
        comments().add(sticker);
        BaseActivity activity = openComments(2);
        // A sticker row shows the sticker view and hides the text view.
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.comment_listview_row_stickerComment).getVisibility());
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.comment_listview_row_txtComment).getVisibility());

        row(activity, 0).findViewById(R.id.commentLikeLayout).performClick();
        // The like must reach the server, one entry in likedBy, before the row's count is read as
        // "1".
        StandIn.idleUntil("liked on the server", () -> comments().get(0).path("likedBy").size() == 1);
        assertEquals("1", ((TextView) row(activity, 0).findViewById(R.id.commentSympathyCount)).getText().toString());
        // J10: the count opens the comment's likers (asked for under its post).
        row(activity, 0).findViewById(R.id.commentSympathyCount).performClick();
        StandIn.idleUntil("comment likers", () -> activity.getCurrentFragment() instanceof LikeFragment
                && ((ListView) activity.getCurrentFragment().getView().findViewById(R.id.listLike)).getCount() == 1);
        ListView likers = activity.getCurrentFragment().getView().findViewById(R.id.listLike);
        StandIn.idleUntil("liker row", () -> likers.getChildCount() > 0);
        assertEquals("sora", ((TextView) likers.getChildAt(0).findViewById(R.id.txtNickname)).getText().toString());
        // Back leaves the likers list and returns to the comments, where the remaining steps run.
        activity.onBackPressed();
        StandIn.idleUntil("back to the comments", () -> activity.getCurrentFragment() instanceof EndCommentListFragment);

        menu(activity, 0, R.string.popup_menu_comment_report);
        Intent report = StandIn.awaitStarted(NaverNoticeBrowser.class);
        // The report page's URL names the first comment by its number, 4001.
        assertTrue(report.getDataString(), report.getDataString().contains("itemId=4001"));

        // The post's author deletes minho's sticker.
        menu(activity, 1, R.string.popup_menu_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the delete is confirmed, both the server and the list drop to one comment.
        StandIn.idleUntil("deleted", () -> comments().size() == 1 && rows(activity) == 1);

        write(activity, "first try");
        // After the deletion, the new comment takes row 1, which the edit step then opens.
        StandIn.idleUntil("comment written", () -> rows(activity) == 2);
        menu(activity, 1, R.string.popup_menu_modify);
        StandIn.idleUntil("editor", () -> activity.getCurrentFragment() instanceof CommentModifyFragment);
        View editor = activity.getCurrentFragment().getView();
        assertEquals("first try", ((EditText) editor.findViewById(R.id.edittext)).getText().toString());
        ((EditText) editor.findViewById(R.id.edittext)).setText("second try");
        editor.findViewById(R.id.txtRight).performClick();
        // The edit counts as done only when the server text, the row count and the row text all
        // agree.
        StandIn.idleUntil("edited", () -> "second try".equals(comments().get(1).path("text").getTextValue())
                && rows(activity) == 2 && text(activity, 1).equals("second try"));
    }

    @Test
    public void mentionOfNobodyAndEmptyComment() {
        BaseActivity activity = openComments(1);
        // A nickname that belongs to nobody stays plain text.
        write(activity, "@nobody hello");
        StandIn.idleUntil("comment written", () -> comments().size() == 2 && rows(activity) == 2);
        // The nickname lookup is made, but since it finds no member the text keeps the plain
        // nickname and the mentions map stays empty.
        assertTrue(StandIn.called("getMemberNoByNicknameV2"));
        assertEquals("@nobody hello", comments().get(1).path("text").getTextValue());
        assertEquals(0, comments().get(1).path("mentions").size());

        write(activity, "");
        // An empty comment is refused with a toast and is not stored, so the count stays at 2.
        StandIn.idleUntil("server's answer", () -> "Write a comment.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, comments().size());
        // The refusal ends that submit: the next comment goes out.
        write(activity, "second look");
        StandIn.idleUntil("comment after the refusal", () -> comments().size() == 3);
    }

    @Test
    public void writesAStickerInAnAlbumGuestbook() {
        BaseActivity activity = PostPages.logIn();
        // What a link to minho's album guestbook opens.
        SchemeRouter.routeAlbumReply(activity, 1002, 2002, 0, false);
        StandIn.idleUntil("guestbook", () -> activity.getCurrentFragment() instanceof CommentFragment
                && StandIn.called("v2_neo_list_json"));
        View top = activity.getCurrentFragment().getView();
        // Opens the sticker panel, picks the grid's second sticker, then taps the preview to send
        // it.
        top.findViewById(R.id.btnCommentSticker).performClick();
        RecyclerView grid = top.findViewById(R.id.stickerRecyclerView);
        StandIn.idleUntil("sticker grid", () -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        top.findViewById(R.id.imgSticker).performClick();

        // The guestbook list's adapter is wrapped, so its entries are counted on the inner
        // adapter.
        StandIn.idleUntil("sticker written", () -> comments().size() == 2
                && ((WrapperListAdapter) ((ListView) top.findViewById(R.id.chat_list)).getAdapter()).getWrappedAdapter().getCount() == 1);
        ObjectNode sticker = comments().get(1);
        // The stored sticker carries the album number of the guestbook it was written in.
        assertEquals(2002, sticker.path("albumNo").getLongValue());
        assertEquals("stk_001_002", sticker.path("stickerId").getTextValue());
    }
}
