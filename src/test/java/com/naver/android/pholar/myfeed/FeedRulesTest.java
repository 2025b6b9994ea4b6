package com.naver.android.pholar.myfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.taggallery.TagGalleryFragment;
import com.naver.android.pholar.util.AppSettings;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the feed rests on: its paging cursor, its count texts, the routing of row clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class FeedRulesTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Before
    public void newFeedBus() throws ReflectiveOperationException {
        new FeedJobsTest().newFeedBus();
    }

    @Test
    public void feedPagesAfterTheLastFeedIdInPagesOfTheDataSavingSize() {
        Uri first = Uri.parse(PholarApiUrls.myFeedsUrl(0, 50));
        assertEquals("/pholarApp/pholar/getMyFeedsV2.json", first.getPath());
        assertNull(first.getQueryParameter("lastFeedId"));
        assertEquals("50", first.getQueryParameter("size"));
        assertEquals("3002", Uri.parse(PholarApiUrls.myFeedsUrl(3002, 50)).getQueryParameter("lastFeedId"));
        assertEquals(50, com.naver.android.pholar.util.LayoutDimensions.getMarginLarge());
        AppSettings.setDataSaveYn("Y");
        assertEquals(20, com.naver.android.pholar.util.LayoutDimensions.getMarginLarge());
    }

    @Test
    public void countsAreAbbreviatedByThousands() {
        assertEquals("9999", PostTextUtils.abbreviateCountMan(9999));
        assertEquals("12.3K", PostTextUtils.abbreviateCountMan(12345));
        assertEquals("13K", PostTextUtils.abbreviateCountMan(12960));
        assertEquals("123K", PostTextUtils.abbreviateCountMan(123456));
        assertEquals("1.2M", PostTextUtils.abbreviateCountMan(1234567));
    }

    @Test
    public void rowClicksReachTheFeedOnlyWhileItIsStarted() {
        ActivityController<MyfeedActivity> controller = Robolectric.buildActivity(MyfeedActivity.class).setup();
        MyfeedActivity home = controller.get();
        Object feed = home.getCurrentFragment();
        EventBusHolder.getInstance().getBus().post(new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.TAG).setTagName("#hike").build());
        StandIn.idleUntil("tag gallery", () -> home.getCurrentFragment() instanceof TagGalleryFragment);
        assertEquals("hike", home.getCurrentFragment().getArguments().getString("tag"));
        home.closeFragment(false);
        StandIn.idleUntil("back on the feed", () -> home.getCurrentFragment() == feed);

        controller.pause().stop();
        EventBusHolder.getInstance().getBus().post(new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.TAG).setTagName("#sea").build());
        StandIn.idleUntil("nothing opened", () -> true);
        assertEquals(feed, home.getCurrentFragment());
    }
}
