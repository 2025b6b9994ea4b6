/*
 * Checks which notices the start-up round shows by editing the served notice list before building
 * MyfeedActivity, then waiting for the expected dialog title. addNotice appends minimal type-1
 * notices open to all OS versions. answer clicks the positive button and waits until the dialog
 * has closed. The second test reuses one login intent for two starts, so the second round sees the
 * answers given in the first.
 */
package com.naver.android.pholar.notice;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.naver.android.pholar.util.PreferenceStore;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Which notices pop up at start: only those meant for this install, and not one put off a moment
 * ago. Each test answers its last popup, so the notice round (a process-wide singleton) is over
 * for the next test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Cross.class)
public class NoticeRulesTest {
    @Rule public StandInRule standIn = new StandInRule();
    private List<ObjectNode> notices;

    @Before
    public void serve() throws Exception {
        StandIn.serveFixedHosts();
        // The same list object the server answers from, so edits made through it show up in later
        // notice requests.
        notices = StandIn.server().state().notices;
    }

    /**
     * Builds the notice from an empty node with only these five fields. seq is 20 plus the current
     * list size, so each added notice gets a new number; for example, with two notices listed the
     * new one gets 22.
     */
    private void addNotice(String title, String content) {
        ObjectNode notice = notices.get(1).objectNode();
        notice.put("seq", 20 + notices.size());
        notice.put("type", 1);
        notice.put("title", title);
        notice.put("content", content);
        notice.put("osVersion", "ALL");
        notices.add(notice);
    }

    private static void answer(AlertDialog notice) {
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting until the dialog is gone lets the round end before the test returns.
        StandIn.idleUntil("notice answered", () -> !notice.isShowing());
    }

    @Test
    public void onlyNoticesForANewerVersionAndThisSystemPopUp() {
        // The first notice gets update version 22000 and the second is limited to OS 2.1; Welcome,
        // open to ALL, is the one the test expects to see.
        notices.get(0).put("updateVersion", "22000");
        notices.get(1).put("osVersion", "2.1");
        // The Java literal holds a backslash followed by n, and the assertion below expects a real
        // line break in the dialog, so the app turns that escape into a newline.
        addNotice("Welcome", "Two\\nlines");
        Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup();
        NoticeJobTest.awaitNotice("Welcome");
        assertEquals("Two\nlines", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noticesPutOffDoNotPopUpAgainAtTheNextStart() {
        Intent home = Journeys.logIn("naver-token-sora");
        Robolectric.buildActivity(MyfeedActivity.class, home).setup();
        NoticeJobTest.awaitNotice("Update").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Maintenance is dismissed with its neutral button, and the wait below confirms the round
        // recorded the answers before the next start.
        NoticeJobTest.awaitNotice("Maintenance").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StandIn.idleUntil("notices dismissed", () -> PreferenceStore.getString("last_version_name") != null);

        addNotice("Welcome", "New");
        // Same intent again: a second round in which Welcome is expected to be the notice that
        // shows.
        Robolectric.buildActivity(MyfeedActivity.class, home).setup();
        answer(NoticeJobTest.awaitNotice("Welcome"));
    }
}
