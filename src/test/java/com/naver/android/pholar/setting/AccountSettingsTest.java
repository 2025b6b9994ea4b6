/*
 * Drives the account screen of the settings through Robolectric against the StandIn server. It
 * checks that linking and unlinking a social account changes the member's server config, and that
 * turning on the talk-account option reveals an account and saves it. Each test starts from the
 * settings hub opened in openSettings, opens the account screen with SettingScreens.open and waits
 * with StandIn.idleUntil, because the rows fill in from server replies rather than at once.
 * Assertions read both the selected state of each row's chkBtn and the member's config on the
 * server, so a pass shows that the click reached the server.
 */
package com.naver.android.pholar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.standin.StandInState.Member;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J50 accounts: link and unlink a social account, show the talk account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class AccountSettingsTest {
    @Rule public StandInRule standIn = new StandInRule();
    private BaseActivity activity;
    /**
     * Server-side record of the signed-in member: tests edit its config before a screen opens and
     * read it afterwards to see what the app sent.
     */
    private Member sora;

    @Before
    public void openSettings() {
        activity = SettingScreens.openSettings();
        sora = SettingScreens.sora();
    }

    /**
     * Looks up id inside the settings row row of the current fragment; a missing row throws
     * NullPointerException instead of returning null.
     */
    private View view(int row, int id) {
        return activity.getCurrentFragment().getView().findViewById(row).findViewById(id);
    }

    @Test
    public void linkAndUnlinkSocialAccounts() {
        // Sora's NAVER account is not linked yet: she has only her Facebook account on the server.
        sora.config.putObject("sns").put("facebook", "facebook-token-sora");
        // The config is seeded before the screen opens, so the first load already sees the one
        // linked account.
        SettingScreens.open(activity, R.id.itemAccount, AccountFragment.class);
        // Waits on the linked row because its selection appears only after the server reply; the
        // unlinked row is checked after that, so its unselected state is not just the state before
        // the reply.
        StandIn.idleUntil("linked accounts", () -> view(R.id.itemSnsMappingFacebook, R.id.chkBtn).isSelected());
        assertFalse(view(R.id.itemSnsMappingNaver, R.id.chkBtn).isSelected());

        // Prepares the sign-in that the link click goes through; the assertion below expects this
        // same token stored under the new link on the server.
        StandIn.signInAs("naver-token-sora");
        view(R.id.itemSnsMappingNaver, R.id.chkBtn).performClick();
        StandIn.idleUntil("naver linked", () -> view(R.id.itemSnsMappingNaver, R.id.chkBtn).isSelected());
        assertEquals("naver-token-sora", sora.config.path("sns").path("naver").getTextValue());

        // Unlinking asks for confirmation first, and the positive button of the latest dialog
        // confirms it.
        view(R.id.itemSnsMappingFacebook, R.id.chkBtn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.idleUntil("facebook unlinked", () -> !view(R.id.itemSnsMappingFacebook, R.id.chkBtn).isSelected());
        assertFalse(sora.config.path("sns").has("facebook"));
        // With one account gone, snsCd is expected to name the account that is still linked.
        assertEquals("naver", sora.snsCd);
    }

    @Test
    public void showTalkAccount() {
        SettingScreens.open(activity, R.id.itemAccount, AccountFragment.class);
        // The talk row is waited for, not asserted, since it turns visible only once the screen
        // has loaded.
        StandIn.idleUntil("talk account", () -> activity.getCurrentFragment().getView().findViewById(R.id.itemExposeTalkTalk).getVisibility() == View.VISIBLE);
        LinearLayout accounts = (LinearLayout) activity.getCurrentFragment().getView().findViewById(R.id.talktalk_id_layout);
        // The account list starts hidden, and the toggle alone reveals it at once, as the next
        // assertion checks without waiting.
        assertEquals(View.GONE, accounts.getVisibility());

        view(R.id.itemExposeTalkTalk, R.id.chkBtn).performClick();
        assertEquals(View.VISIBLE, accounts.getVisibility());
        // The account's row is found by its tag, which holds the account id.
        assertTrue(((SettingItemView) accounts.findViewWithTag("talk-neo1001")).isShown());
        // Pressing left1 leaves the screen, and only then is the talk account id expected on the
        // server.
        activity.getCurrentFragment().getView().findViewById(R.id.left1).performClick();
        StandIn.idleUntil("talk account saved", () -> "talk-neo1001".equals(sora.config.path("talkAccountId").getTextValue()));
    }
}
