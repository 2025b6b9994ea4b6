/*
 * Follows a link from a profile message into NaverNoticeBrowser and drives that browser on a page
 * served in the test through StandInWebEngine. The span's click only records the browser's start;
 * the test then builds the browser activity from that intent and finds its WebView by walking the
 * view tree. Toolbar back and forward move between two pages, the goto key hands the current page
 * to an outside activity, and page links either start a market intent or close the browser.
 */
package com.naver.android.pholar.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.naver.android.pholar.profile.ProfileActivity;
import com.naver.android.pholar.profile.ProfileHeaderJobTest;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.naver.android.pholar.testing.StandInWebEngine;
import com.nhn.android.navernotice.NaverNoticeBrowser;
import com.nhn.android.resources.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J52: a link in the app opens the in-app browser on a page served here; its toolbar and links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Cross.class, shadows = StandInWebEngine.class)
public class InAppBrowserJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * Depth-first search that returns the first WebView found, or null. The loop condition fails
     * at once for a view that is not a ViewGroup, so leaves never get cast.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Removes the next recorded start from the queue, so successive calls return later intents in
     * order.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aLinkOpensTheBrowserWhichGoesBackAndForthHandsLinksOnAndCloses() throws Exception {
        StandIn.serveFixedHosts();
        ProfileActivity profile = ProfileHeaderJobTest.openProfileTab();
        TextView message = (TextView) ProfileHeaderJobTest.view(profile, com.naver.android.pholar.R.id.fp_message);
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);

        // awaitStarted returns the recorded intent, and the browser is built from it here because
        // clicking the span does not run the new activity.
        Intent intent = StandIn.awaitStarted(NaverNoticeBrowser.class);
        ActivityController<NaverNoticeBrowser> browser = Robolectric.buildActivity(NaverNoticeBrowser.class, intent).setup();
        WebView web = webView(browser.get().getWindow().getDecorView());
        // first is whatever address the browser reached once maintenance.html was served. It is
        // the target of the back key.
        StandIn.idleUntil("page served", () -> StandIn.called("maintenance.html"));
        String first = web.getUrl();

        StandInWebEngine.tap(web, "Guide");
        assertEquals("http://web.standin.example/guide.html", web.getUrl());
        // Back and then forward must move through the web view's history between the first page
        // and guide.html.
        browser.get().findViewById(R.id.webview_backkey).performClick();
        assertEquals(first, web.getUrl());
        browser.get().findViewById(R.id.webview_forwordkey).performClick();
        assertEquals("http://web.standin.example/guide.html", web.getUrl());

        // The goto key opens the current page, guide.html, outside the app.
        browser.get().findViewById(R.id.webview_gotoKey).performClick();
        assertEquals("http://web.standin.example/guide.html", nextStarted().getDataString());

        StandInWebEngine.tap(web, "Update");
        // The page's Update link becomes a market intent for the app's own package.
        assertEquals("market://details?id=com.naver.android.pholar", nextStarted().getDataString());
        StandInWebEngine.tap(web, "Close");
        // The Close link finishes the browser activity.
        assertTrue(browser.get().isFinishing());
    }
}
