/*
 * Tests the settings hub itself, shown inside MyfeedActivity for a logged-in member, with the
 * nickname and message passed as fragment arguments. Setup also creates a file under the cache's
 * pholar directory before showing the hub, so the cleaning test can see it removed. It then waits
 * until the like-count and blocked-count rows have text, because both come from server replies.
 * The tests check that toggles write to the member's server config or to local AppSettings, that
 * each entry opens its screen and returns, and that notices and help start their activities.
 */
package com.naver.android.pholar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.util.AppSettings;
import com.naver.android.pholar.util.CacheCleanPreference;
import com.nhn.android.navernotice.NaverNoticeArchiveActivity;
import com.nhn.android.navernotice.NaverNoticeBrowser;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.profile.like.ProfileLikeFragment;
import com.naver.android.pholar.standin.StandInState.Member;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J50 the settings hub: shows the member's settings from the server, toggles them, opens each entry, cleans the old cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SettingHubTest {
    @Rule public StandInRule standIn = new StandInRule();
    private BaseActivity profile;
    private Member sora;
    private File oldCache;

    @Before
    public void openSettings() {
        // Logs in through the Journeys intent and runs the activity up to resumed with setup().
        profile = Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup().get();
        // The member's server record, read back after the toggles.
        sora = StandIn.server().state().members.get(1001L);
        SettingFragment settings = new SettingFragment();
        Bundle args = new Bundle();
        args.putString("nickName", sora.nickname);
        args.putString("message", sora.message);
        settings.setArguments(args);
        // A file under pholar in the cache directory; the hub is expected to remove the whole
        // directory when it cleans the old cache.
        oldCache = new File(profile.getCacheDir(), "pholar/old.tmp");
        oldCache.getParentFile().mkdirs();
        try {
            // createNewFile returns false if the file already exists, so the assert also shows the
            // file is new for this test.
            assertTrue(oldCache.createNewFile());
        } catch (IOException e) {
            // The checked IOException becomes a test failure, as this @Before method declares no
            // exceptions.
            throw new AssertionError(e);
        }
        profile.showFragment(settings);
        // findViewById is checked first because the rows do not exist until the fragment view is
        // attached.
        StandIn.idleUntil("settings loaded", () -> profile.findViewById(R.id.itemLikePosting) != null
                && row(R.id.itemLikePosting, R.id.txtRight).getText().length() > 0
                && row(R.id.itemBlockUser, R.id.txtRight).getText().length() > 0);
    }

    /**
     * Returns a TextView inside a hub row; it throws ClassCastException if the id names some other
     * kind of view.
     */
    private TextView row(int item, int view) {
        return (TextView) profile.findViewById(item).findViewById(view);
    }

    @Test
    public void togglesChangeTheServerSettings() {
        // For this member, the like count starts at 0 and the GIF download toggle starts on.
        assertEquals("0", row(R.id.itemLikePosting, R.id.txtRight).getText().toString());
        View gif = profile.findViewById(R.id.itemGifDownload).findViewById(R.id.chkBtn);
        assertTrue(gif.isSelected());

        gif.performClick();
        StandIn.idleUntil("gif download off", () -> !gif.isSelected());
        assertFalse(sora.config.path("isGifDownload").getBooleanValue());
        // The hint under the GIF row switches to the off text.
        assertEquals(profile.getString(R.string.setting_item_gif_download_hint_off), row(R.id.itemGifDownload, R.id.txtTitleHint).getText().toString());

        View search = profile.findViewById(R.id.itemAllowSearching).findViewById(R.id.chkBtn);
        search.performClick();
        StandIn.idleUntil("search off", () -> !search.isSelected());
        assertFalse(sora.config.path("isAllowedSearch").getBooleanValue());

        // Data saving is a local setting, so no wait is needed: the flag and the hint change at
        // once.
        profile.findViewById(R.id.itemDataSave).findViewById(R.id.chkBtn).performClick();
        assertEquals("Y", AppSettings.getDataSaveYn());
        assertEquals(View.VISIBLE, row(R.id.itemDataSave, R.id.txtTitleHint).getVisibility());
    }

    @Test
    public void eachEntryOpensItsScreen() {
        // Pairs of a hub row id and the fragment class it should open.
        Object[][] entries = {
                {R.id.itemProfile, SettingProfileFragment.class},
                {R.id.itemAccount, AccountFragment.class},
                {R.id.itemNoti, NoticeSettingFragment.class},
                {R.id.itemBlockDisturb, DisturbFragment.class},
                {R.id.itemCamera, CameraFragment.class},
                {R.id.itemVideo, VideoAutoFragment.class},
                {R.id.itemGif, GifAutoFragment.class},
                {R.id.itemLikePosting, ProfileLikeFragment.class},
                {R.id.itemBlockUser, BlockUserFragment.class},
                {R.id.itemInfo, AppinfoFragment.class},
        };
        for (Object[] entry : entries) {
            profile.findViewById((Integer) entry[0]).performClick();
            // Compares classes exactly, so a subclass of the expected fragment would not count.
            StandIn.idleUntil(((Class<?>) entry[1]).getSimpleName(), () -> entry[1].equals(profile.getCurrentFragment().getClass()));
            // Leaves each screen only after its requests are answered, as a member reading it would.
            long opened = System.currentTimeMillis();
            // For example, if the screen opened at time t, the wait ends once the clock passes t +
            // 1500 ms.
            StandIn.idleUntil("replies", () -> System.currentTimeMillis() - opened > 1500);
            // The hub must be current again before the loop clicks the next row, since each row is
            // looked up in the activity.
            profile.closeFragment(false);
            StandIn.idleUntil("back to settings", () -> profile.getCurrentFragment() instanceof SettingFragment);
        }
    }

    @Test
    public void noticesHelpAndCacheCleaning() {
        // Cleaning already happened while the hub loaded: the directory made in setup is gone and
        // the cleaned flag is Y.
        assertFalse(oldCache.getParentFile().exists());
        assertEquals("Y", CacheCleanPreference.getCleanedFlag());

        profile.findViewById(R.id.itemAnnouncement).performClick();
        // Announcements open the notice archive activity, while help opens the notice browser with
        // the help URL as its data.
        StandIn.awaitStarted(NaverNoticeArchiveActivity.class);
        profile.findViewById(R.id.itemHelp).performClick();
        Intent help = StandIn.awaitStarted(NaverNoticeBrowser.class);
        assertEquals(PholarApiUrls.helpUrl(), help.getDataString());
    }
}
