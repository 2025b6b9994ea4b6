/*
 * Opens the Profile tab as member 1001, finds the row of the album River, and opens its gallery.
 * From the owner menu it starts a move, selects the album's one post and picks Bridges as the
 * target. It then checks that post 3001 now belongs to album 2003 on the server and that the move
 * screen closes with a count toast. Finally, River's gallery must empty and Bridges's gallery must
 * list two posts. albumRow searches the profile's view tree, since the rows are not reached
 * through an adapter here.
 */
package com.naver.android.pholar.album.move;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.album.CreateAlbumJobTest;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.profile.ProfileActivity;
import com.naver.android.pholar.recommend.RecommendJobTest;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J25: Profile tab, an own album's row, its menu: move a post to another album by taps; the server and the album's list follow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Albums.class)
public class MovePostsJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    /** The tappable title block of the profile's album row with that title. */
    static View albumRow(View view, String title) {
        if (view.getId() == R.id.album_item_info
                && title.equals(((TextView) view.findViewById(R.id.album_item_info_title)).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = albumRow(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void movePostToAnotherAlbum() {
        CreateAlbumJobTest.logInAsSora().findViewById(R.id.main_tab_profile).performClick();
        // Tapping the Profile tab starts ProfileActivity; the started intent is taken and built
        // into a running activity.
        BaseActivity home = Robolectric.buildActivity(ProfileActivity.class, StandIn.awaitStarted(ProfileActivity.class)).setup().get();
        StandIn.idleUntil("River's row", () -> albumRow(home.getWindow().getDecorView(), "River") != null);
        albumRow(home.getWindow().getDecorView(), "River").performClick();
        StandIn.idleUntil("gallery", () -> home.findViewById(R.id.fag_title) != null
                && "River".equals(((TextView) home.findViewById(R.id.fag_title)).getText().toString()));

        // The move is started only once River's gallery grid shows its one post.
        StandIn.idleUntil("album's post", () -> RecommendJobTest.items(home.findViewById(R.id.fagg_gridview)) == 1);

        home.findViewById(R.id.item_feed_new_album_btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.da_move_button).performClick();
        StandIn.idleUntil("post to move", () -> home.findViewById(R.id.album_move_multilistview) != null
                && ((GridView) home.findViewById(R.id.album_move_multilistview)).getCount() == 1);
        GridView grid = home.findViewById(R.id.album_move_multilistview);
        // The grid's adapter count alone is not enough: the cell must exist as a child and have a
        // height before it can be tapped.
        StandIn.idleUntil("post cell laid out", () -> grid.getChildCount() == 1 && grid.getChildAt(0).getHeight() > 0);
        grid.getChildAt(0).performClick();
        // Tapping the cell selects the post, and the counter shows how many are selected.
        assertEquals("1 selected", ((TextView) home.findViewById(R.id.album_move_count)).getText().toString());
        home.findViewById(R.id.album_move_select).performClick();

        Dialog albums = ShadowDialog.getLatestDialog();
        ListView list = albums.findViewById(R.id.album_dialog_list);
        // At least two own albums must be loaded before the rows are scanned.
        StandIn.idleUntil("own albums", () -> list.getAdapter().getCount() >= 2);
        int row = 0;
        // Builds each row's view from the adapter to read its title, stopping at Bridges; row is
        // then both the position and the id of the item click.
        while (!((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.album_dialog_list_title)).getText().toString().equals("Bridges")) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        // Post 3001 must move from River (2001) to Bridges (2003) on the server.
        StandIn.idleUntil("moved on the server", () -> StandIn.server().state().posts.stream()
                .anyMatch(p -> p.path("postNo").getLongValue() == 3001 && p.path("albumNo").getLongValue() == 2003));
        StandIn.idleUntil("move screen closed", () -> home.findViewById(R.id.album_move_multilistview) == null);
        assertEquals("Posts moved: 1", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the gallery reloads 600 ms later
        // River now holds no posts in its grid.
        StandIn.idleUntil("album's list follows", () -> RecommendJobTest.items(home.findViewById(R.id.fagg_gridview)) == 0);

        ScreenNavigator.openAlbumGalleryDefault(home, 1001, 2003);
        // The newly shown gallery is the current fragment, so it is searched rather than the
        // activity, which may still hold River's views. Bridges holds its own post plus the one
        // moved in.
        StandIn.idleUntil("other album's list", () -> home.getCurrentFragment().getView() != null
                && RecommendJobTest.items(home.getCurrentFragment().getView().findViewById(R.id.fagg_gridview)) == 2);
    }
}
