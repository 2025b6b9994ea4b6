/*
 * Checks how NoticeHelper.openUrl routes a link by capturing the intent it starts under
 * Robolectric. A web address goes to NaverNoticeBrowser with CloseWebviewHandler as its first URL
 * plugin. Market links and the app's own scheme go out as a plain ACTION_VIEW, and an empty link
 * starts nothing.
 */
package com.naver.android.pholar.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.nhn.android.minibrowser.CloseWebviewHandler;
import com.nhn.android.navernotice.NaverNoticeBrowser;
import com.nhn.android.navernotice.NoticeHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Which links the app opens in its in-app browser (with the close plugin) and which it hands on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Cross.class)
public class BrowserRulesTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * Opens the link from a freshly set-up activity and returns the next activity start that the
     * application recorded, or null when nothing was started.
     */
    private static Intent open(String link) {
        NoticeHelper.openUrl(Robolectric.buildActivity(Activity.class).setup().get(), link);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void webLinksOpenInTheBrowserOtherLinksAreHandedOn() {
        Intent web = open(" www.example.org/a ");
        assertEquals(NaverNoticeBrowser.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.org/a", web.getDataString());
        assertEquals(CloseWebviewHandler.class.getName(), web.getStringArrayExtra("url_plugins")[0]);

        // The market scheme, a market web address and the app's own scheme all go out unchanged
        // with no component set, so the system picks the handler.
        for (String link : new String[] {"market://details?id=x", "http://market.android.com/details?id=x", "pholar://goHome"}) {
            Intent out = open(link);
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertNull(out.getComponent());
            assertEquals(link, out.getDataString());
        }
        // An empty link records no start at all.
        assertNull(open(""));
    }
}
