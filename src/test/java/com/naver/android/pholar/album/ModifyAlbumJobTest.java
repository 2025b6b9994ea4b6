/*
 * Runs album editing from an album gallery's owner menu against the StandIn server, logged in as
 * member 1001. The first test changes title, intro and tags of album 2001 and checks the server's
 * copy. It then checks that, back in the gallery, the grid and list pages each show the album's
 * one post once. The second test deletes album 2001 without its posts, then album 2003 with them,
 * and checks where the posts end up. AlbumApisView reads albums and posts out of the server's
 * state for these checks.
 */
package com.naver.android.pholar.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.albumgallery.MyAlbumDialog;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.recommend.RecommendJobTest;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J23: modify an album's title, intro and tags from its gallery menu; delete albums with and without their posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Albums.class)
public class ModifyAlbumJobTest {
    @Rule public StandInRule standIn = new StandInRule();
    private BaseActivity home;

    @Before
    public void logIn() {
        home = CreateAlbumJobTest.logInAsSora();
    }

    /** Opens the album's gallery and, from its owner menu, the album's settings. */
    static void openSettings(BaseActivity home, long albumNo, String title) {
        // The gallery is opened for member 1001, and the wait also needs the shown title to match,
        // so a gallery still loading or for another album does not count.
        ScreenNavigator.openAlbumGalleryDefault(home, 1001, albumNo);
        StandIn.idleUntil("gallery", () -> home.findViewById(R.id.fag_title) != null
                && title.equals(((TextView) home.findViewById(R.id.fag_title)).getText().toString()));
        home.findViewById(R.id.item_feed_new_album_btn_more).performClick();
        // The "more" button must open MyAlbumDialog, the owner menu that holds the modify, move
        // and delete buttons.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MyAlbumDialog);
        menu.findViewById(R.id.da_modify_button).performClick();
        // Settings are ready once the modify button exists and the loading overlay is hidden.
        StandIn.idleUntil("album settings", () -> home.findViewById(R.id.modifyAlbum) != null
                && home.findViewById(R.id.loadingLayout).getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void modifyTitleIntroAndTags() {
        openSettings(home, 2001, "River");
        ((EditText) home.findViewById(R.id.albumName)).setText("River mornings");
        ((EditText) home.findViewById(R.id.albumIntro)).setText("Before work");
        ((EditText) home.findViewById(R.id.albumTag)).setText("#mist #dawn");
        home.findViewById(R.id.modifyAlbum).performClick();

        ObjectNode album = new AlbumApisView().album(2001);
        // Waits for the title to change on the server before the intro and tags are checked.
        StandIn.idleUntil("album modified", () -> "River mornings".equals(album.path("title").getTextValue()));
        assertEquals("Before work", album.path("intro").getTextValue());
        // Setting "#mist #dawn" stores the tags without hashes, in the order typed.
        assertEquals("[\"mist\",\"dawn\"]", album.path("hashTag").toString());
        StandIn.idleUntil("settings closed", () -> home.findViewById(R.id.modifyAlbum) == null);
        // Back in the gallery, its reloads answered (no call for 1.5 s), both pages hold the album's one post once.
        StandIn.awaitQuiet("reloads answered");
        // Once the reloads are answered, the grid and the list hold exactly one item each, so the
        // album's one post is not shown twice.
        assertEquals(1, RecommendJobTest.items(home.findViewById(R.id.fagg_gridview)));
        assertEquals(1, RecommendJobTest.items(home.findViewById(R.id.fagl_listview)));
    }

    @Test
    public void deleteWithoutAndWithPosts() {
        openSettings(home, 2001, "River");
        // The dialog is confirmed with its prompt checkbox left unchecked, which removes the album
        // but keeps its posts.
        home.findViewById(R.id.deleteAlbum).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.idleUntil("album deleted", () -> new AlbumApisView().album(2001) == null);
        ObjectNode kept = new AlbumApisView().post(3001);
        // The kept post 3001 is no longer in any album: its albumNo reads 0.
        assertEquals(0, kept.path("albumNo").getLongValue());
        StandIn.idleUntil("settings closed", () -> home.findViewById(R.id.deleteAlbum) == null);

        openSettings(home, 2003, "Bridges");
        home.findViewById(R.id.deleteAlbum).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With the prompt checkbox checked, deleting album 2003 also deletes its post 3003.
        dialog.setPromptCheckBoxChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.idleUntil("album and posts deleted", () -> new AlbumApisView().album(2003) == null);
        assertNull(new AlbumApisView().post(3003));
    }

    /** Looks albums and posts up in the server's state. */
    static class AlbumApisView {
        ObjectNode album(long albumNo) {
            // Returns the first album with that number, or null. An album with no albumNo field
            // reads as 0 through path, so it never matches a real number.
            return StandIn.server().state().albums.stream().filter(a -> a.path("albumNo").getLongValue() == albumNo).findFirst().orElse(null);
        }

        ObjectNode post(long postNo) {
            // Same lookup for posts by postNo, returning null once a post is deleted.
            return StandIn.server().state().posts.stream().filter(p -> p.path("postNo").getLongValue() == postNo).findFirst().orElse(null);
        }
    }
}
