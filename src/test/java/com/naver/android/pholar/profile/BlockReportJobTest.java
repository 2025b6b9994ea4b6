/*
 * Exercises block, unblock and report from minho's profile as sora, reusing ProfileHeaderJobTest's
 * login and view lookups. Each step taps through the more menu's dialog, then polls the server's
 * member config until the change appears, since the requests finish asynchronously. The same menu
 * entry is tapped to block and then to unblock, so the block answer is awaited first.
 */
package com.naver.android.pholar.profile;

import static com.naver.android.pholar.profile.ProfileHeaderJobTest.text;
import static com.naver.android.pholar.profile.ProfileHeaderJobTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.R;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.standin.StandInState;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J21: block a member from their profile, unblock them, and report them with a reason. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class BlockReportJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void blockUnblockAndReport() {
        ProfileActivity activity = ProfileHeaderJobTest.openProfileTab();
        ScreenNavigator.openProfileDefault(activity, 1002);
        // openProfileDefault swaps the top fragment, so the header is polled until it shows minho.
        StandIn.idleUntil("minho's header", () -> text(activity, R.id.fp_name).equals("minho"));
        StandInState state = StandIn.server().state();
        StandInState.Member sora = state.members.get(1001L);

        view(activity, R.id.fp_more_button).performClick();
        // The block entry opens a MaterialDialog to confirm, and its positive action sends the
        // block.
        ShadowDialog.getLatestDialog().findViewById(R.id.dpbu_block_button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.idleUntil("blocked on the server", () -> sora.config.path("blocked").size() == 1);
        // The blocked list holds the member number 1002.
        assertEquals(1002, sora.config.path("blocked").get(0).getLongValue());
        // The feed shows the posts of followed members: minho's leave it.
        assertFalse(state.followings(1001).contains(state.members.get(1002L)));
        // Waiting for quiet before reopening the menu lets the screen take in the block answer.
        StandIn.awaitQuiet("block answered");   // the answer's "ebm" event tells the screen

        view(activity, R.id.fp_more_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dpbu_block_button).performClick();
        // With minho blocked, the same entry unblocks him with no confirm dialog, and the list
        // empties.
        StandIn.idleUntil("unblocked on the server", () -> sora.config.path("blocked").size() == 0);

        view(activity, R.id.fp_more_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dpbu_report_button).performClick();
        StandIn.idleUntil("report page", () -> view(activity, R.id.report_button) != null);
        view(activity, R.id.report_button).performClick();
        // An empty reason shows the report_account_empty toast and sends nothing, as the check on
        // reportMemberV2 confirms.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.report_account_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(StandIn.called("reportMemberV2"));

        ((EditText) view(activity, R.id.report_edit)).setText("Spam in every comment");
        view(activity, R.id.report_button).performClick();
        StandInState.Member minho = state.members.get(1002L);
        // The report is stored on minho's config with the reason text and the reporting member
        // 1001.
        StandIn.idleUntil("report on the server", () -> minho.config.path("reports").size() == 1);
        assertEquals("Spam in every comment", minho.config.path("reports").get(0).path("reason").getTextValue());
        assertEquals(1001, minho.config.path("reports").get(0).path("from").getLongValue());
    }
}
