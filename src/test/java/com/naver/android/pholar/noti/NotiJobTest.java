/*
 * Walks the signed-in member through the notification screen and a notification push. The first
 * test waits for the tab badge and opens NotiActivity. It reads the rows of both lists, opens one
 * activity so the server records it as read, and blocks a member from their follow row, checking
 * that row's text after a reload. The second test shows a push through NpushNotifier and replays
 * the notification's tap on PholarPushService while the notification screen is open. The helpers
 * find the screen's lists by walking the view tree, build rows from each list's adapter, and read
 * activity records and their readBy arrays from the server state.
 */
package com.naver.android.pholar.noti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.R;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.hotpic.HotpicFragment;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.npush.NpushModel;
import com.naver.android.pholar.npush.NpushNotifier;
import com.naver.android.pholar.npush.PholarPushService;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J35: the Noti tab lists the member's and the followed members' activities, reads one, shows the badge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Noti.class)
public class NotiJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void notiTabListsAndReadsActivities() {
        MyfeedActivity home = Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup().get();
        // The badge must become visible on the home screen before the tab is tapped.
        StandIn.idleUntil("new-activity badge", () -> home.findViewById(R.id.main_tab_noti_badge).getVisibility() == View.VISIBLE);

        home.findViewById(R.id.main_tab_noti).performClick();
        // The activity started by the tab tap is built here from its captured intent.
        NotiActivity noti = Robolectric.buildActivity(NotiActivity.class, StandIn.awaitStarted(NotiActivity.class)).setup().get();
        // rows returns an empty list until both lists exist, so this also waits for both pages;
        // page 0 must hold 3 rows and page 1 one row.
        StandIn.idleUntil("both pages", () -> rows(noti, 0).size() == 3 && rows(noti, 1).size() == 1);
        assertEquals("minho commented on your post.", rows(noti, 0).get(0).toString());
        assertEquals("minho liked your post.", rows(noti, 0).get(1).toString());
        assertEquals("minho started following you.", rows(noti, 0).get(2).toString());
        assertEquals("minho liked jiwoo's post.", rows(noti, 1).get(0).toString());
        // Opening the screen must have cleared hasNewMy, while the follow page's new marker stays
        // visible until its button is pressed.
        assertFalse(NotiUtils.hasNewMy);
        assertEquals(View.VISIBLE, noti.findViewById(R.id.fn_follow_new).getVisibility());
        noti.findViewById(R.id.fn_follow_button).performClick();
        StandIn.idleUntil("following tab", () -> !NotiUtils.hasNewFollow);
        assertEquals(View.INVISIBLE, noti.findViewById(R.id.fn_follow_new).getVisibility());

        // The server's LIKE record for post 3001 is held so its readBy array can be watched; it
        // must start without member 1001.
        ObjectNode like = activity("LIKE", 3001);
        assertTrue(!readBySora(like));
        // Row 1 of page 0 is the like row asserted above; tapping its background must mark it read
        // and open EndViewPagerFragment.
        row(noti, 0, 1).findViewById(R.id.fnr_background).performClick();
        StandIn.idleUntil("read on the server", () -> readBySora(like));
        StandIn.idleUntil("post page", () -> noti.getCurrentFragment() instanceof EndViewPagerFragment);

        // Block minho from his follow row; the News list reloaded (the tab tapped again) still shows him blocked.
        noti.findViewById(R.id.main_tab_noti).performClick();
        // Tapping the tab again must bring back the three-row list.
        StandIn.idleUntil("back on the list", () -> rows(noti, 0).size() == 3);
        // Row 2 of page 0 is the follow row; blocking asks for confirmation in a MaterialDialog,
        // whose positive button is pressed next.
        row(noti, 0, 2).findViewById(R.id.fnr_block_button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.idleUntil("blocked on the server", () -> StandIn.called("blockV2"));
        StandIn.awaitQuiet("block answered");
        // The reload is started only after awaitQuiet returns following the blockV2 call.
        noti.findViewById(R.id.main_tab_noti).performClick();
        StandIn.idleUntil("reloaded", () -> rows(noti, 0).size() == 3);
        // After the reload the row must offer unblocking, which shows the block was kept on the
        // server.
        assertEquals("Unblock this user", ((TextView) row(noti, 0, 2).findViewById(R.id.fnr_block_message)).getText().toString());
    }

    /** J36: a hot-posts push tapped while the News screen is open opens the hot posts over it. */
    @Test
    public void hotPostsPushOpensOverTheNewsScreen() {
        MyfeedActivity home = Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup().get();
        home.findViewById(R.id.main_tab_noti).performClick();
        NotiActivity noti = Robolectric.buildActivity(NotiActivity.class, StandIn.awaitStarted(NotiActivity.class)).setup().get();
        StandIn.idleUntil("news", () -> noti.getCurrentFragment() instanceof NotiFragment);

        // The push carries the goHotPost link, and exactly one notification must be posted from
        // it.
        NpushNotifier.showNotification(new NpushModel(1, "Today's hot posts", 0, 0, 0, 0, "", "", "", "pholar://goHotPost?version=1", "hot-1"));
        NotificationManager shown = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StandIn.idleUntil("notification", () -> shadowOf(shown).getAllNotifications().size() == 1);
        // The tap is replayed by taking the saved Intent out of the notification's content
        // PendingIntent.
        Intent tap = shadowOf(shadowOf(shown).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The service is created and then given the tap intent with flags 0 and start id 1.
        Robolectric.buildService(PholarPushService.class, tap).create().startCommand(0, 1);
        // The hot posts must open inside the notification activity, over the news fragment, and
        // must fetch through hotPostsV2.
        StandIn.idleUntil("hot posts", () -> noti.getCurrentFragment() instanceof HotpicFragment && StandIn.called("hotPostsV2"));
    }

    /**
     * Returns the first server notification with the given type and postNo; if there is none, the
     * test fails with an AssertionError that names both.
     */
    private static ObjectNode activity(String type, long postNo) {
        for (ObjectNode a : StandIn.server().state().notifications) {
            if (type.equals(a.path("type").getTextValue()) && a.path("postNo").getLongValue() == postNo) {
                return a;
            }
        }
        throw new AssertionError(type + " " + postNo);
    }

    /**
     * Reports whether member number 1001 appears in the activity's readBy array. The loop runs
     * while holding the server state's monitor, so it does not read the array while code
     * synchronized on that same object is changing it.
     */
    private static boolean readBySora(ObjectNode activity) {
        synchronized (StandIn.server().state()) {
            for (JsonNode no : activity.path("readBy")) {
                if (no.getLongValue() == 1001) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Collects every ListView with the id fnl_listview under view, depth first and in child order;
     * that order decides which list is page 0 and which is page 1. A matching ListView is not
     * searched further, and the list passed in is returned filled.
     */
    private static List<ListView> lists(View view, List<ListView> found) {
        if (view instanceof ListView && view.getId() == R.id.fnl_listview) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The row views of page 0 (MY) or 1 (FOLLOW), as the list's adapter makes them. */
    private static View row(NotiActivity noti, int page, int position) {
        // Relies on the same list order as lists; throws IndexOutOfBoundsException if that page's
        // list is not in the view tree yet.
        ListView list = lists(noti.getWindow().getDecorView(), new ArrayList<>()).get(page);
        // A null convertView makes the adapter build a new row, so clicks land on that fresh view
        // rather than on the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<CharSequence> rows(NotiActivity noti, int page) {
        List<CharSequence> texts = new ArrayList<>();
        List<ListView> lists = lists(noti.getWindow().getDecorView(), new ArrayList<>());
        // Until both lists are in the view tree an empty result is returned, so size checks inside
        // idleUntil simply fail instead of throwing.
        if (lists.size() < 2) {
            return texts;
        }
        ListView list = lists.get(page);
        ListAdapter adapter = list.getAdapter();
        // When a ListView has footers its adapter is wrapped and getCount includes them, so the
        // footers are subtracted to keep only real rows; a null adapter yields no rows.
        for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // Each row is built fresh and only the text of its fnr_message view is kept.
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.fnr_message)).getText());
        }
        return texts;
    }
}
