/*
 * Exercises the post menu on the member's own post and on another member's post. On the own post,
 * copying the URL waits for the clipboard, editing opens LibraryActivity with PostInfoManager in
 * edit mode, and deleting is confirmed in a dialog and checked in the server's post list. On the
 * other member's post, reporting opens the report browser with a URL naming the post and its
 * writer. Turning the alarm off is checked in the member's stored config.
 */
package com.naver.android.pholar.endpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.library.LibraryActivity;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.nhn.android.navernotice.NaverNoticeBrowser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/** J9: the post menu copies the post's short URL, opens the editor, deletes the post; on another's post it reports and toggles the alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.PostPage.class)
public class PostMenuJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void copiesEditsAndDeletesOwnPost() throws Exception {
        StandIn.serveFixedHosts();
        BaseActivity activity = PostPages.logIn();
        EndViewPagerFragment pager = PostPages.openMemberPosts(activity, 1001, 20, 0);
        EndFragment page = PostPages.currentPage(pager);
        long postNo = page.getEnd().postNo;

        PostPages.menuItem(page, R.string.popup_menu_copy_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip only appears after the short-URL request returns, so the test waits for it
        // rather than reading at once.
        StandIn.idleUntil("URL copied", () -> clipboard.hasPrimaryClip());
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(StandIn.called("shortUrlCreate"));
        assertTrue(copied, copied.startsWith("http://apis.portal.example/"));

        PostPages.menuItem(page, R.string.popup_menu_modify).performClick();
        StandIn.awaitStarted(LibraryActivity.class);
        // Choosing modify puts the shared PostInfoManager into edit mode for this post before
        // LibraryActivity starts.
        assertTrue(PostInfoManager.getInstance().isEditMode);
        assertEquals(postNo, PostInfoManager.getInstance().postNo);
        // The manager is released before the next menu action.
        PostInfoManager.getInstance().release();

        PostPages.menuItem(page, R.string.popup_menu_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deleting the post closes the pager, and the post must be gone from the server's list.
        StandIn.idleUntil("pager closed", () -> activity.getCurrentFragment() != pager);
        assertFalse(StandIn.server().state().posts.stream().anyMatch(p -> p.path("postNo").getLongValue() == postNo));
    }

    @Test
    public void reportsAndTurnsOffTheAlarmOfAnothersPost() {
        BaseActivity activity = PostPages.logIn();
        EndViewPagerFragment pager = PostPages.openMemberPosts(activity, 1002, 20, 0);
        EndFragment page = PostPages.currentPage(pager);
        assertEquals(3002, page.getEnd().postNo);

        PostPages.menuItem(page, R.string.popup_menu_report).performClick();
        Intent report = StandIn.awaitStarted(NaverNoticeBrowser.class);
        // The report item id is the post number and writer number joined by "_". The trailing "&"
        // checks the nickname ends there.
        assertTrue(report.getDataString(), report.getDataString().contains("itemId=3002_1002"));
        assertTrue(report.getDataString(), report.getDataString().contains("itemWriterNick=minho&"));

        // The alarm is on until the member turns it off.
        PostPages.menuItem(page, R.string.myfeed_list_dialog_06).performClick();
        // getValueAsBoolean(true) treats a missing "pic:3002" entry as on, so the wait only ends
        // once the alarm is stored as false.
        StandIn.idleUntil("alarm off", () -> !StandIn.server().state().members.get(1001L).config
                .path("alarms").path("pic:3002").getValueAsBoolean(true));
        // Looks up the menu item shown once the alarm is off, without clicking it.
        PostPages.menuItem(page, R.string.myfeed_list_dialog_05);
    }
}
