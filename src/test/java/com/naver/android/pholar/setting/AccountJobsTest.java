/*
 * Logs in through the home activity once push registration has reached the server, then checks the
 * two ways an account session ends: logging out from settings and deleting the account. Each test
 * shows its page as a fragment on that same activity. Each one then expects the login screen to
 * start, the session to be closed and this device's push key to be gone from the server.
 */
package com.naver.android.pholar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.R;
import com.naver.android.pholar.login.LoginActivity;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.npush.NpushPrefs;
import com.naver.android.pholar.post.TagHistoryManager;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J3 log out from settings and J4 delete the account, each after a login through the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class AccountJobsTest {
    @Rule public StandInRule standIn = new StandInRule();
    private BaseActivity profile;
    /**
     * Saved before login so each test can check that this key was dropped from the server's
     * devices.
     */
    private String appKey;

    @Before
    public void logInWithPushRegistered() {
        // Waits until the device is registered on the server and the key is stored locally, so the
        // key read next is not empty.
        StandIn.idleUntil("push registration", () -> !StandIn.server().state().devices.isEmpty()
                && NpushPrefs.getAppKey() != null && !NpushPrefs.getAppKey().isEmpty());
        appKey = NpushPrefs.getAppKey();
        profile = Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup().get();
    }

    @Test
    public void logOutFromSettings() {
        // A tag is saved and read back through a second manager to prove it persisted, so its
        // absence after logout must come from the logout.
        TagHistoryManager tags = new TagHistoryManager(profile);
        tags.load();
        tags.addTag("#river");
        tags.save();
        TagHistoryManager saved = new TagHistoryManager(profile);
        saved.load();
        assertEquals(1, saved.getTagCount());
        profile.showFragment(new SettingFragment());
        StandIn.idleUntil("settings", () -> profile.findViewById(R.id.itemLogout) != null);

        profile.findViewById(R.id.itemLogout).performClick();
        // The confirmation is taken as the latest dialog shown; its positive button confirms the
        // logout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();

        StandIn.awaitStarted(LoginActivity.class);
        StandIn.idleUntil("device token dropped", () -> !StandIn.server().state().devices.containsKey(appKey));
        assertFalse(LoginSession.getInstance().isLoggedIn());
        // The stored token is expected to be emptied rather than removed, hence the empty string
        // instead of the null default.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("token", null));
        TagHistoryManager after = new TagHistoryManager(profile);
        after.load();
        assertTrue(after.getTags().isEmpty());
        // The activity shown before the logout is expected to be finishing.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void deleteAccount() {
        profile.showFragment(new DeleteAccountFragment());
        StandIn.idleUntil("delete page", () -> profile.findViewById(R.id.btnDeleteAccount) != null);

        // chkBtn is clicked before btnDeleteAccount, in the order the page takes them.
        profile.findViewById(R.id.chkBtn).performClick();
        profile.findViewById(R.id.btnDeleteAccount).performClick();

        StandIn.awaitStarted(LoginActivity.class);
        // The member is looked up both by number and by nickname, so the deletion must remove the
        // record and its nickname entry.
        assertNull(StandIn.server().state().members.get(1001L));
        assertNull(StandIn.server().state().memberByNickname("sora"));
        assertFalse(StandIn.server().state().devices.containsKey(appKey));
        assertFalse(LoginSession.getInstance().isLoggedIn());
    }
}
