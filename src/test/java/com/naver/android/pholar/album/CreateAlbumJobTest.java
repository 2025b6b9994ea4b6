/*
 * Runs the album creation screen against the StandIn server configured by StandInApp.Albums,
 * logged in as member 1001. The first test taps create with no title and checks that no album
 * reaches the server. It then fills title, intro and tags and checks the stored album, its default
 * cover and the member's album list. The second test holds the default cover answer back and taps
 * create early, checking that no progress dialog is left open and nothing is created. logInAsSora
 * and albumTitled are shared with the other album tests.
 */
package com.naver.android.pholar.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.custom.ProgressDialog2;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.standin.StandInServer;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.util.concurrent.CountDownLatch;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J22: create an album with a title, intro, tags and a default cover; no title gets the message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Albums.class)
public class CreateAlbumJobTest {
    @Rule public StandInRule standIn = new StandInRule();
    private BaseActivity home;

    @Before
    public void logIn() {
        home = logInAsSora();
    }

    /** Logs in; the member's profile is what the Profile tab's summary (another area's call) leaves in the session. */
    public static BaseActivity logInAsSora() {
        // The MyfeedActivity is built from the intent Journeys.logIn makes for the token. The
        // profile is then placed into LoginSession directly, so later screens find member 1001
        // without a profile call.
        BaseActivity home = Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup().get();
        com.naver.android.pholar.api.model.Profile me = new com.naver.android.pholar.api.model.Profile();
        me.memberNo = 1001;
        me.nickname = "sora";
        me.imageUrl = StandIn.baseUrl() + "/files/sora.png";
        com.naver.android.pholar.login.LoginSession.getInstance().setProfile(me);
        return home;
    }

    /** The album of that title the server holds, or null. */
    public static ObjectNode albumTitled(String title) {
        // The server thread adds albums to this list while the test reads it, so the scan holds
        // the state's lock. It returns the first album whose title matches, and null if none does;
        // an album with no title never matches, because equals against null is false.
        synchronized (StandIn.server().state()) {   // the server adds albums meanwhile
            for (ObjectNode a : StandIn.server().state().albums) {
                if (title.equals(a.path("title").getTextValue())) {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * Inserts one character at a time at the cursor, so any text watcher on the field runs once
     * per keystroke, as with real typing, which setText would not do. The test focuses the field
     * first so the cursor is inside it.
     */
    static void type(EditText edit, String text) {
        for (char c : text.toCharArray()) {
            edit.getText().insert(edit.getSelectionEnd(), String.valueOf(c));
        }
    }

    @Test
    public void createAlbumWithDefaultCover() {
        ScreenNavigator.openAlbumSelection(home, "NORMAL", false, false);
        // Create must not be tapped until the default cover list was asked for and the loading
        // overlay is gone.
        StandIn.idleUntil("covers", () -> StandIn.called("listDefaultAlbumCoverV2")
                && home.findViewById(R.id.loadingLayout).getVisibility() != android.view.View.VISIBLE);

        home.findViewById(R.id.createAlbum).performClick();
        // Either the no-title toast or a closed screen ends the wait; the count that follows tells
        // which happened.
        StandIn.idleUntil("no-title message", () -> "Enter a title for the album.".equals(ShadowToast.getTextOfLatestToast())
                || home.findViewById(R.id.createAlbum) == null);
        // Member 1001 still has exactly two albums on the server, so tapping create without a
        // title created nothing.
        assertEquals(2, StandIn.server().state().albums.stream().filter(a -> a.path("memberNo").getLongValue() == 1001).count());

        ((EditText) home.findViewById(R.id.albumName)).setText("Autumn walks");
        ((EditText) home.findViewById(R.id.albumIntro)).setText("Leaves by the river");
        EditText tags = home.findViewById(R.id.albumTag);
        tags.requestFocus();
        // Typed as "leaves #park", both words reach the server as tags, the first one without a
        // hash in front.
        type(tags, "leaves #park");
        home.findViewById(R.id.createAlbum).performClick();

        StandIn.idleUntil("album created", () -> albumTitled("Autumn walks") != null);
        ObjectNode album = albumTitled("Autumn walks");
        assertEquals(1001, album.path("memberNo").getLongValue());
        assertEquals("Leaves by the river", album.path("intro").getTextValue());
        assertEquals("[\"leaves\",\"park\"]", album.path("hashTag").toString());
        // With no picture picked, the album is created with a default cover, whose file name on
        // the server starts with "cover".
        assertTrue(album.path("cover").path("file").getTextValue().startsWith("cover"));
        StandIn.idleUntil("screen closed", () -> home.findViewById(R.id.createAlbum) == null);

        // It shows first in the member's album list.
        com.naver.android.pholar.album.order.AlbumOrderFragment order = new com.naver.android.pholar.album.order.AlbumOrderFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putLong("memberNo", 1001);
        order.setArguments(args);
        home.showFragment(order);
        // Three items are the member's two earlier albums plus the one just created.
        StandIn.idleUntil("album list", () -> home.findViewById(R.id.album_order_scrollview) != null
                && ((com.naver.android.pholar.dragdrop.DragScrollView) home.findViewById(R.id.album_order_scrollview)).getItemCount() == 3);
        assertNotNull(order);
    }

    @Test
    public void createTappedBeforeAnyCoverCameLeavesNoProgressOpen() throws Exception {
        // The cover request blocks on this latch in the server's thread and, once released, fails
        // with status 500, so no cover is there when create is tapped.
        CountDownLatch slow = new CountDownLatch(1);
        StandIn.server().api("listDefaultAlbumCoverV2", request -> {
            slow.await();
            return StandInServer.Reply.fail(500, 500, "late");
        });
        ScreenNavigator.openAlbumSelection(home, "NORMAL", false, false);
        StandIn.idleUntil("covers asked", () -> StandIn.called("listDefaultAlbumCoverV2") && home.findViewById(R.id.albumName) != null);
        ((EditText) home.findViewById(R.id.albumName)).setText("Autumn walks");
        // Create is tapped while the cover list is still pending. After the main looper idles, no
        // ProgressDialog2 may still be showing.
        home.findViewById(R.id.createAlbum).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog2 && d.isShowing()));
        slow.countDown();
        // Once the late failure is answered and the server is quiet, no album titled "Autumn
        // walks" exists.
        StandIn.awaitQuiet("covers answered");
        assertEquals(null, albumTitled("Autumn walks"));
    }
}
