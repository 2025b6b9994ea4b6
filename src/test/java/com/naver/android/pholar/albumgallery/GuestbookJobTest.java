package com.naver.android.pholar.albumgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.album.CreateAlbumJobTest;
import com.naver.android.pholar.endpage.CommentItem;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.standin.StandInServer;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J12: another member's album guestbook lists its comments; the member writes one with a mention and deletes it; older comments come a page back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Albums.class)
public class GuestbookJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * Returns the first comment in the server state on album 2002 written by the given member, or
     * null if there is none. Polling it shows whether a write or a delete has reached the server.
     */
    private static ObjectNode guestbookComment(long memberNo) {
        return StandIn.server().state().comments.stream().filter(c -> c.path("albumNo").getLongValue() == 2002
                && c.path("memberNo").getLongValue() == memberNo).findFirst().orElse(null);
    }

    @Test
    public void writeWithMentionAndDelete() {
        // newArray().addObject() only supplies a fresh ObjectNode. The node counts as a comment
        // once it is added to the comments list below, which happens before login so the first
        // load includes it.
        ObjectNode welcome = StandIn.server().state().newArray().addObject();
        welcome.put("commentNo", 4101);
        welcome.put("albumNo", 2002);
        welcome.put("memberNo", 1002);
        welcome.put("text", "Welcome to my cafe");
        StandIn.server().state().comments.add(welcome);
        BaseActivity home = CreateAlbumJobTest.logInAsSora();

        // memberNo and albumNo in the link choose whose album's guestbook is loaded, here album
        // 2002 of member 1002.
        SchemeRouter.route(home, "pholar://goAlbumReply?memberNo=1002&albumNo=2002&version=1");
        // A count of 2 is the header plus the one seeded comment.
        StandIn.idleUntil("guestbook", () -> home.findViewById(R.id.chat_list) != null
                && ((ListView) home.findViewById(R.id.chat_list)).getCount() == 2);   // header and one comment
        ListView list = home.findViewById(R.id.chat_list);

        // A like that the server refuses leaves the comment unliked, so the next tap likes it.
        StandIn.server().api("v2_neo_recommend_json", request -> StandInServer.Reply.fail(500, 500, "down"));
        list.getAdapter().getView(1, null, list).findViewById(R.id.commentLikeLayout).performClick();
        // A refused like leaves nothing visible to poll for, so awaitQuiet just waits for pending
        // work to settle before the item is checked.
        StandIn.awaitQuiet("like refused");
        assertFalse(((CommentItem) list.getItemAtPosition(1)).sympathy);
        assertEquals(0, ((CommentItem) list.getItemAtPosition(1)).sympathyCount);

        ((EditText) home.findViewById(R.id.chat_edit_chat)).setText("Hello @minho");
        home.findViewById(R.id.chat_enter).performClick();
        // The wait passes only when the server holds the logged-in member's comment and the list
        // has grown to three rows, so both the server write and the list refresh are covered.
        StandIn.idleUntil("comment written", () -> guestbookComment(1001) != null && list.getCount() == 3);
        // The mention is stored under the mentioned member's number (1002), with the nickname
        // typed after '@' as its value.
        assertEquals("minho", guestbookComment(1001).path("mentions").path("1002").getTextValue());

        // Left and opened again, the guestbook keeps its order: the oldest at the top.
        home.onBackPressed();
        SchemeRouter.route(home, "pholar://goAlbumReply?memberNo=1002&albumNo=2002&version=1");
        // Checking that the list is a different object makes the count of 3 belong to the newly
        // opened screen, not to the one being closed.
        StandIn.idleUntil("reopened", () -> home.findViewById(R.id.chat_list) != list && ((ListView) home.findViewById(R.id.chat_list)).getCount() == 3);
        ListView reopened = home.findViewById(R.id.chat_list);
        assertEquals("Welcome to my cafe", ((CommentItem) reopened.getItemAtPosition(1)).contents);

        // Position 2 is the member's own comment, because the older welcome comment stays at
        // position 1.
        reopened.getAdapter().getView(2, null, reopened).performLongClick();
        android.view.View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<android.view.View> delete = new java.util.ArrayList<>();
        // The popup's delete entry has no id here, so it is found by its text among the views of
        // the dialog's window.
        menu.findViewsWithText(delete, home.getString(R.string.popup_menu_delete), android.view.View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // The reopened list drops back to header plus welcome, and the server no longer holds the
        // member's comment.
        StandIn.idleUntil("comment deleted", () -> guestbookComment(1001) == null && reopened.getCount() == 2);

        // With more than a page (20), the first shows the newest; the header's previous button brings the older ones above them.
        for (int i = 2; i <= 21; i++) {
            // With i running from 2 to 21 this adds 20 comments, numbered 4102 to 4121. Together
            // with the welcome that makes 21, one more than a page.
            ObjectNode more = StandIn.server().state().newArray().addObject();
            more.put("commentNo", 4100 + i);
            more.put("albumNo", 2002);
            more.put("memberNo", 1002);
            more.put("text", "Visit " + i);
            StandIn.server().state().comments.add(more);
        }
        home.onBackPressed();
        SchemeRouter.route(home, "pholar://goAlbumReply?memberNo=1002&albumNo=2002&version=1");
        // 21 rows is the header plus a page of 20 of the newest comments, which leaves out the
        // oldest one, the welcome.
        StandIn.idleUntil("first page", () -> home.findViewById(R.id.chat_list) instanceof ListView && home.findViewById(R.id.chat_list) != reopened && ((ListView) home.findViewById(R.id.chat_list)).getCount() == 21);
        ListView paged = home.findViewById(R.id.chat_list);
        home.findViewById(R.id.chat_show_prev).performClick();
        // The previous button loads the single remaining older comment, giving 22 rows with the
        // welcome on top at position 1.
        StandIn.idleUntil("older comments", () -> paged.getCount() == 22);
        assertEquals("Welcome to my cafe", ((CommentItem) paged.getItemAtPosition(1)).contents);

        // A comment that the server does not take stays in the input, to be sent again.
        StandIn.server().api("v2_neo_create_json", request -> StandInServer.Reply.fail(500, 500, "down"));
        ((EditText) home.findViewById(R.id.chat_edit_chat)).setText("Hello again");
        // From this point the create call fails, so the typed text must still be in the input
        // after the send.
        home.findViewById(R.id.chat_enter).performClick();
        StandIn.awaitQuiet("comment refused");
        assertEquals("Hello again", ((EditText) home.findViewById(R.id.chat_edit_chat)).getText().toString());
    }
}
