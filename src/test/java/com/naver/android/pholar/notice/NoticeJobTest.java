/*
 * Drives the app's notice flows end to end under Robolectric, against the server state reached
 * through StandIn. Each test logs in as sora through MyfeedActivity. It then waits on dialogs,
 * activity starts and list layout by polling with StandIn.idleUntil instead of sleeping. The first
 * test answers the two start-up popups, appends a copied notice to the served list and starts home
 * again to reach a full-page notice. The second follows the goNotice link into the archive and
 * expands a row, and awaitNotice is shared with NoticeRulesTest.
 */
package com.naver.android.pholar.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.scheme.SchemeActivity;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.naver.android.pholar.util.PreferenceStore;
import com.nhn.android.navernotice.NaverNoticeArchiveActivity;
import com.nhn.android.navernotice.NaverNoticeBrowser;
import com.nhn.android.resources.R;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** J51: the app notices of the notice service (its host mapped to the stand-in): popups at start, the archive, its rows expanding. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Cross.class)
public class NoticeJobTest {
    @Rule public StandInRule standIn = new StandInRule();
    /**
     * Kept so the archive test can pause and resume this same home screen.
     */
    private ActivityController<MyfeedActivity> home;

    @Before
    public void logIn() throws Exception {
        // Served hosts are set before home is built, so any request made during its setup reaches
        // them.
        StandIn.serveFixedHosts();
        // setup() runs create, start and resume, so the start-up notice round begins here.
        home = Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup();
    }

    /**
     * Polls until the most recent AlertDialog is showing with exactly this title, then returns it;
     * an older dialog, or one already dismissed, does not count. contentEquals compares the
     * CharSequence title by its content.
     */
    static AlertDialog awaitNotice(String title) {
        StandIn.idleUntil("notice " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void noticesPopUpAtStartAndTheUpdateNoticeSetsTheLatestVersion() {
        // Update is confirmed with its positive button and Maintenance closed with its neutral
        // one; the second popup is awaited only after the first is answered.
        awaitNotice("Update").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitNotice("Maintenance").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The stored version name shows the Update answer was handled, and the wait also lets the
        // round end before the next start.
        StandIn.idleUntil("notices dismissed", () -> "2.30.00".equals(PreferenceStore.getString("last_version_name")));

        // At the next start an event notice opens as a page with its own bar, which it can be put off from.
        ObjectNode event = StandIn.server().state().notices.get(1).objectNode();
        // objectNode() yields a new empty node, so putAll copies every field of the second served
        // notice; the three puts then override seq, type and closedOPT on the copy only.
        event.putAll(StandIn.server().state().notices.get(1));
        event.put("seq", 13);
        event.put("type", 4);
        // With closedOPT "3", the put-off button below is expected to read "Don't show for 3
        // days".
        event.put("closedOPT", "3");
        // The add holds the shared state object's lock, the same lock readBySora in PushJobTest
        // takes while reading that state.
        synchronized (StandIn.server().state()) {
            StandIn.server().state().notices.add(event);
        }
        // A second start of home with the same login runs a new notice round, which now includes
        // seq 13.
        Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup();
        // Robolectric only records activity starts, so the browser is built from the recorded
        // intent to get a live page.
        NaverNoticeBrowser page = Robolectric.buildActivity(NaverNoticeBrowser.class, StandIn.awaitStarted(NaverNoticeBrowser.class)).setup().get();
        Button putOff = page.findViewById(R.id.notice_promotion_text);
        assertEquals("Don't show for 3 days", putOff.getText().toString());
        putOff.performClick();
        // Putting the notice off finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void theNoticeLinkOpensTheArchiveOfTheNotices() {
        // SchemeActivity handles the goNotice link by starting MyfeedActivity, which the next line
        // waits for.
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("pholar://goNotice?version=1"))).setup();
        StandIn.awaitStarted(MyfeedActivity.class);
        // The archive start is awaited only after the existing home screen has gone through pause
        // and resume.
        home.pause().resume();
        Intent archive = StandIn.awaitStarted(NaverNoticeArchiveActivity.class);
        NaverNoticeArchiveActivity activity = Robolectric.buildActivity(NaverNoticeArchiveActivity.class, archive).setup().get();
        ListView list = activity.findViewById(R.id.naver_notice_listview);
        StandIn.idleUntil("notice rows", () -> list.getAdapter() != null);
        // Header and footer views are subtracted, so only the two notice rows are counted.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Each poll advances the main looper by 20 ms so the ListView can lay out its children;
        // the first child past the headers is then the first notice row.
        StandIn.idleUntil("rows laid out", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() > list.getHeaderViewsCount();
        });
        View row = list.getChildAt(list.getHeaderViewsCount());
        View card = row.findViewById(R.id.naver_notice_title_card);
        // A tap on the title card expands the row: the show checkbox becomes checked and the body
        // area becomes visible with the notice text.
        card.performClick();
        assertTrue(((CheckBox) row.findViewById(R.id.naver_notice_show_button)).isChecked());
        assertEquals(View.VISIBLE, row.findViewById(R.id.naver_notice_body_area).getVisibility());
        assertEquals("What is new in 2.30", ((TextView) row.findViewById(R.id.naver_notice_body_text)).getText().toString());
        // A second tap on the same card collapses the body back to GONE.
        card.performClick();
        assertEquals(View.GONE, row.findViewById(R.id.naver_notice_body_area).getVisibility());
    }
}
