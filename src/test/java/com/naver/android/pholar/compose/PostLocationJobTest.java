/*
 * Checks that a place found by name is attached to a post. The composer's place row opens a search
 * inside PostActivity, typed names query the served place list, and the picked place flows back
 * into the composer row, the posted JSON and the post's page. The first test also edits the post
 * from its page menu and checks that the place survives the modify call. The second switches the
 * search to overseas mode and checks that the latitude comes from the picked place's details. Both
 * tests share PostInfoManager's singleton, which the @After hook releases.
 */
package com.naver.android.pholar.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.library.LibraryActivity;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.post.PostActivity;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J38: a place searched by name (the map service's, or abroad the places service's) is attached to the post, and the post's page shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Compose.class)
public class PostLocationJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void placeFoundByNameShowsOnThePostPage() throws Exception {
        StandIn.serveFixedHosts();
        StandIn.serveFixedHostsTls();
        // In the composer's list, adapter position 0 is the body row, which holds both the text
        // field and the place row used below.
        PostActivity post = ComposeJobTest.openComposer();
        // The text typed before the place search is still there after it (#26).
        ((EditText) ComposeJobTest.list(post).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_highlight_edit_text))
                .setText("Sunset over the sand #sea");
        // The tap replaces the composer content with the search screen, so editLocation exists
        // only after the wait below.
        ComposeJobTest.list(post).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_gps_layout).performClick();
        StandIn.idleUntil("place search", () -> post.findViewById(R.id.editLocation) != null);

        // A name no place holds shows the no-result note.
        ((EditText) post.findViewById(R.id.editLocation)).setText("nowhere");
        // The main looper is run 600 ms forward so that anything scheduled after the typing fires;
        // awaitQuiet then waits for the resulting requests to settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        StandIn.awaitQuiet("no place found");
        assertEquals(View.VISIBLE, post.findViewById(R.id.noResultLayout).getVisibility());
        ((EditText) post.findViewById(R.id.editLocation)).setText("palace");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView places = post.findViewById(R.id.listLocation);
        // Exactly one served place matches "palace", so the only row is position 0.
        StandIn.idleUntil("places found", () -> places.getAdapter().getCount() == 1);
        // getView makes a fresh row view only for the click; the list's listener acts on position
        // 0.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        // Picking a place brings the composer list back, so the list is looked up again instead of
        // reusing views found before the search.
        StandIn.idleUntil("composer again", () -> post.findViewById(R.id.post_recycler_view) != null);
        RecyclerView list = ComposeJobTest.list(post);
        // The composer row shows the address, while the post page below shows the place name.
        assertEquals("99 Sejong-daero, Jung-gu, Seoul", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_location_text_view)).getText().toString());

        post.findViewById(R.id.post_done_button).performClick();
        StandIn.idleUntil("post on the server", () -> StandIn.called("postingV2"));
        // The newest post is the last one in the server's list.
        ObjectNode made = StandIn.server().state().posts.get(StandIn.server().state().posts.size() - 1);
        // The code comes from the picked place, and the text check proves the body typed before
        // the search was kept.
        assertEquals("P-DEOKSU", made.path("location").path("code").getTextValue());
        assertEquals("Sunset over the sand #sea", made.path("text").getTextValue());

        BaseActivity home = Robolectric.buildActivity(MyfeedActivity.class).setup().get();
        // The goEnd link carries the new post's number and memberNo 1001; the place name is then
        // looked for among home's views.
        SchemeRouter.route(home, "pholar://goEnd?version=1&postNo=" + made.path("postNo").getLongValue() + "&memberNo=1001");
        StandIn.idleUntil("place on the post page", () -> {
            TextView name = home.findViewById(R.id.locationName);
            return name != null && "Deoksugung Palace".equals(name.getText().toString());
        });
        // Modified from its page's menu, the post keeps its place.
        home.findViewById(R.id.item_body_btnMore).performClick();
        // The menu is a dialog, so its modify entry is found by its text inside the latest
        // dialog's decor view.
        StandIn.idleUntil("menu", () -> ComposeJobTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.popup_menu_modify)) != null);
        ComposeJobTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.popup_menu_modify)).performClick();
        // Modify goes through LibraryActivity, which has to be built for it to start the composer
        // in edit mode.
        Robolectric.buildActivity(LibraryActivity.class, StandIn.awaitStarted(LibraryActivity.class)).setup();
        PostActivity edit = Robolectric.buildActivity(PostActivity.class, StandIn.awaitStarted(PostActivity.class)).setup().get();
        ((EditText) ComposeJobTest.list(edit).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_highlight_edit_text)).setText("Sunset #sea");
        edit.findViewById(R.id.post_done_button).performClick();
        StandIn.idleUntil("post modified", () -> StandIn.called("modifyPostV2"));
        // made is the node taken before the edit, so these checks pass only if modifyPostV2
        // updates that same node on the server.
        assertEquals("Sunset #sea", made.path("text").getTextValue());
        assertEquals("P-DEOKSU", made.path("location").path("code").getTextValue());
    }

    @Test
    public void overseasPlaceComesFromThePlacesService() throws Exception {
        StandIn.serveFixedHosts();
        StandIn.serveFixedHostsTls();
        PostActivity post = ComposeJobTest.openComposer();
        ComposeJobTest.list(post).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_gps_layout).performClick();
        StandIn.idleUntil("place search", () -> post.findViewById(R.id.editLocation) != null);
        // The mode picker opens as a dialog, so its overseas entry is found in the latest dialog.
        post.findViewById(R.id.post_search_location_select_location).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.post_search_location_oversea).performClick();

        ((EditText) post.findViewById(R.id.editLocation)).setText("haeun");
        ListView places = post.findViewById(R.id.listLocation);
        StandIn.idleUntil("places found", () -> places.getAdapter().getCount() == 1);
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        // The wait is on the text and not on the click, because the address appears only once the
        // details answer has been applied.
        StandIn.idleUntil("place with its details", () -> "Haeundae-gu, Busan".equals(((TextView) ComposeJobTest.list(post)
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_location_text_view)).getText().toString()));
        // The 1e-6 tolerance only covers double rounding; the latitude itself must be 35.1587.
        assertEquals(35.1587, PostInfoManager.getInstance().location.latitude, 1e-6);   // from the place's details
        // The details were fetched through the call named json.
        assertTrue(StandIn.called("json"));
    }

    /** The draft (and its search mode) lives as long as the process: each test starts without it. */
    @After
    public void forgetTheDraft() {
        PostInfoManager.getInstance().release();
    }
}
