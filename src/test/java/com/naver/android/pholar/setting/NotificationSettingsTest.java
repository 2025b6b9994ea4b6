/*
 * Tests the push notification screen and the quiet-hours screen against the StandIn server. Setup
 * waits until the app has registered for push and the server knows its device key, because turning
 * push off is checked on the server's record for that key. alarmKindsAndPush checks where the
 * comment toggle is laid out and that turning it off reaches the member's push config. It then
 * turns push off and checks that the device is marked unused, the option rows hide and the hub
 * says off. quietHours turns quiet hours on, picks a start time and checks the server value, the
 * local prefs and the hub summary.
 */
package com.naver.android.pholar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.view.View;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.npush.NpushPrefs;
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

/** J50 notifications: push on and off, each alarm kind, quiet hours from-to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class NotificationSettingsTest {
    @Rule public StandInRule standIn = new StandInRule();
    private BaseActivity activity;
    private Member sora;

    @Before
    public void openSettings() {
        // Needs both a non-empty key and a device entry under it; a key stored locally before the
        // server has it would make the push-off lookup below return null.
        StandIn.idleUntil("push registration", () -> NpushPrefs.getAppKey() != null && !NpushPrefs.getAppKey().isEmpty()
                && StandIn.server().state().devices.containsKey(NpushPrefs.getAppKey()));
        activity = SettingScreens.openSettings();
        sora = SettingScreens.sora();
    }

    /**
     * Returns the chkBtn toggle inside a row of the current screen.
     */
    private View button(int row) {
        return activity.getCurrentFragment().getView().findViewById(row).findViewById(R.id.chkBtn);
    }

    @Test
    public void alarmKindsAndPush() {
        SettingScreens.open(activity, R.id.itemNoti, NoticeSettingFragment.class);
        // The comment toggle turns selected once the settings arrive, so waiting on it marks the
        // end of the load.
        StandIn.idleUntil("push settings", () -> button(R.id.itemNoticeComment).isSelected());
        // The toggle sits on its label's row, right of the label.
        View label = activity.getCurrentFragment().getView().findViewById(R.id.itemNoticeComment).findViewById(R.id.txtTitle);
        // Window positions as x and y pairs, filled by getLocationInWindow.
        int[] at = new int[2], toggleAt = new int[2];
        // Positions are meaningless before layout, and a label width of 0 means layout has not run
        // yet.
        StandIn.idleUntil("laid out", () -> SettingScreens.frame() && label.getWidth() > 0);
        label.getLocationInWindow(at);
        button(R.id.itemNoticeComment).getLocationInWindow(toggleAt);
        // Right of the label means the toggle's x is at or past the label's right edge, for
        // example at least 216 for a label at x 16 that is 200 wide; same row means its top is
        // above the label's bottom.
        assertTrue(toggleAt[0] >= at[0] + label.getWidth() && toggleAt[1] < at[1] + label.getHeight());

        button(R.id.itemNoticeComment).performClick();
        // Waits for the commentAlarm key to appear and only then checks that it is false, since
        // the key is absent until the app sends it.
        StandIn.idleUntil("comment alarm off", () -> sora.config.path("push").has("commentAlarm"));
        assertFalse(sora.config.path("push").path("commentAlarm").getBooleanValue());
        assertFalse(button(R.id.itemNoticeComment).isSelected());

        button(R.id.itemNoticeOn).performClick();
        // The key is read once here, so the wait below looks up the same device record.
        String appKey = NpushPrefs.getAppKey();
        StandIn.idleUntil("push off", () -> "N".equals(StandIn.server().state().devices.get(appKey).useYn));
        // With push off, the per-kind option rows are hidden.
        assertEquals(View.GONE, activity.getCurrentFragment().getView().findViewById(R.id.noticeOptLayer).getVisibility());

        activity.getCurrentFragment().getView().findViewById(R.id.left1).performClick();
        StandIn.idleUntil("settings", () -> activity.getCurrentFragment() instanceof SettingFragment);
        // Back on the hub, the notification row sums up the state with the off string.
        assertEquals(activity.getString(R.string.off), SettingScreens.text(activity, R.id.itemNoti, R.id.txtRight));
    }

    @Test
    public void quietHours() {
        SettingScreens.open(activity, R.id.itemBlockDisturb, DisturbFragment.class);
        // On this screen, the itemNoticeOn row is the quiet-hours switch, and turning it on stores
        // Y in etiquetteYn.
        button(R.id.itemNoticeOn).performClick();
        StandIn.idleUntil("quiet hours on", () -> "Y".equals(sora.config.path("etiquetteYn").getTextValue()));

        activity.getCurrentFragment().getView().findViewById(R.id.itemStarting).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(22, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // 22:30 is stored as milliseconds from midnight: (22 × 60 + 30) = 1,350 minutes, × 60,000
        // = 81,000,000.
        StandIn.idleUntil("start saved", () -> sora.config.path("etiquetteStart").getLongValue() == (22 * 60 + 30) * 60_000L);
        // The same start is also kept locally as HH:mm text.
        assertEquals("22:30", NpushPrefs.getEtiquetteStartTime());

        activity.getCurrentFragment().getView().findViewById(R.id.left1).performClick();
        StandIn.idleUntil("settings", () -> activity.getCurrentFragment() instanceof SettingFragment);
        // The hub row joins start and end with a spaced dash; the end is whatever the prefs hold,
        // as only the start was changed.
        assertEquals("22:30 - " + NpushPrefs.getEtiquetteEndTime(), SettingScreens.text(activity, R.id.itemBlockDisturb, R.id.txtRight));
        assertTrue(activity.getCurrentFragment().getView().findViewById(R.id.itemBlockDisturb).isShown());
    }
}
