/*
 * Covers settings kept on the device: the camera save flag, video and GIF autoplay modes, the app
 * version and licence text, plus the statistics web page. Each test starts on the settings hub,
 * opens a screen with SettingScreens.open, acts on it and checks both the views and the stored
 * setting, read back through FileTypeUtils, AutoPlaySettings or the WebView shadow. The back
 * helper returns to the hub and waits for it, so hub rows such as the autoplay summaries are read
 * only once they are shown again.
 */
package com.naver.android.pholar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.statistic.StatisticFragment;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.naver.android.pholar.util.AutoPlaySettings;
import com.naver.android.pholar.util.FileTypeUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J50 camera save, video and GIF autoplay, app info and the legal notice; the statistics page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LocalSettingsTest {
    @Rule public StandInRule standIn = new StandInRule();
    private BaseActivity activity;

    @Before
    public void openSettings() {
        activity = SettingScreens.openSettings();
    }

    /**
     * Presses left1 on the current screen, then waits, because the fragment switch is not finished
     * when performClick returns.
     */
    private void back() {
        activity.getCurrentFragment().getView().findViewById(R.id.left1).performClick();
        StandIn.idleUntil("settings", () -> activity.getCurrentFragment() instanceof SettingFragment);
    }

    @Test
    public void cameraSave() {
        SettingScreens.open(activity, R.id.itemCamera, CameraFragment.class);
        View photo = activity.getCurrentFragment().getView().findViewById(R.id.itemSavePholarPhoto).findViewById(R.id.chkBtn);
        // Reads the start state instead of assuming one, so the test holds whatever flag was
        // stored: if the switch was on, the click must store N and unselect it, otherwise store Y
        // and select it.
        boolean was = photo.isSelected();
        photo.performClick();
        assertEquals(was ? "N" : "Y", FileTypeUtils.getSavePhotoFlag());
        assertEquals(!was, photo.isSelected());
    }

    @Test
    public void videoAndGifAutoplay() {
        SettingScreens.open(activity, R.id.itemVideo, VideoAutoFragment.class);
        // Sets video autoplay to off; the hub summary should then show the off text.
        activity.getCurrentFragment().getView().findViewById(R.id.itemVideoAutoOff).performClick();
        back();
        assertEquals(activity.getString(R.string.setting_item_autoplay_mode_off), SettingScreens.text(activity, R.id.itemVideo, R.id.txtRight));
        assertTrue(AutoPlaySettings.isAutoPlayAlways(1));
        assertTrue(!AutoPlaySettings.canAutoPlay(activity, 1));

        // The GIF screen is opened from the hub that back returned to, so the two modes are set
        // one after the other and checked apart.
        SettingScreens.open(activity, R.id.itemGif, GifAutoFragment.class);
        activity.getCurrentFragment().getView().findViewById(R.id.itemGifAutoAlwaysOn).performClick();
        back();
        assertEquals(activity.getString(R.string.setting_item_autoplay_mode_always), SettingScreens.text(activity, R.id.itemGif, R.id.txtRight));
        assertTrue(AutoPlaySettings.canAutoPlay(activity, 2));
    }

    @Test
    public void appInfoAndLegalNotice() {
        SettingScreens.open(activity, R.id.itemInfo, AppinfoFragment.class);
        // Only a non-empty version text is required, so the check holds for any version the build
        // carries.
        assertTrue(((TextView) activity.getCurrentFragment().getView().findViewById(R.id.txtVersion)).getText().length() > 0);
        SettingScreens.open(activity, R.id.itemlegalNotice, LegalNoticeFragment.class);
        TextView license = (TextView) activity.getCurrentFragment().getView().findViewById(R.id.opensource_license_text_view);
        // Waits because the licence text is filled in after the screen shows, not by its layout.
        StandIn.idleUntil("licence text", () -> license.getText().toString().startsWith("Open source licences"));
        assertTrue(license.getText().toString().contains("Volley"));
    }

    @Test
    public void statisticsTabs() {
        // The statistics page is shown directly, not through a settings row, and its view is
        // awaited because getView is null until the fragment has created it.
        activity.showFragment(new StatisticFragment());
        StandIn.idleUntil("statistics", () -> activity.getCurrentFragment() instanceof StatisticFragment
                && activity.getCurrentFragment().getView() != null);
        WebView page = (WebView) activity.getCurrentFragment().getView().findViewById(R.id.statistic_web_view);
        // The page first loads the today URL, while the visit tab click must load the visit URL
        // and mark the tab selected at once, with no wait.
        assertEquals(PholarApiUrls.statsUrl("today"), shadowOf(page).getLastLoadedUrl());
        activity.getCurrentFragment().getView().findViewById(R.id.statistic_visit_tab).performClick();
        assertEquals(PholarApiUrls.statsUrl("visit"), shadowOf(page).getLastLoadedUrl());
        assertTrue(activity.getCurrentFragment().getView().findViewById(R.id.statistic_visit_tab).isSelected());
    }
}
