/*
 * Drives one journey through another member's album gallery against the StandIn server: open the
 * gallery, switch to the list page, open a post's menu and copy its address, return to the grid,
 * then report the album from its menu. Each step waits with StandIn.idleUntil for the screen or
 * server state that the next step relies on, so the order of steps matters. The report is checked
 * at the end by reading the server's shared state rather than the screen.
 */
package com.naver.android.pholar.albumgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.album.CreateAlbumJobTest;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J26: another member's album gallery in grid and list pages, a post's menu in the list, and the album menu's report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Albums.class)
public class AlbumGalleryJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void galleryPagesAndReport() {
        BaseActivity home = CreateAlbumJobTest.logInAsSora();
        ScreenNavigator.openAlbumGalleryDefault(home, 1002, 2002);
        // The title shows the album's name only after the gallery's data has arrived, so clicks
        // made before this wait could land on an empty screen.
        StandIn.idleUntil("gallery", () -> home.findViewById(R.id.fag_title) != null
                && "Cafe".equals(((TextView) home.findViewById(R.id.fag_title)).getText().toString()));
        ViewPager pager = home.findViewById(R.id.fag_viewpager);

        home.findViewById(R.id.fag_list_button).performClick();
        // The list page is pager item 0. Waiting for the postListInAlbumV2 call makes sure the
        // rows were requested before they are read.
        StandIn.idleUntil("list page", () -> pager.getCurrentItem() == 0 && StandIn.called("postListInAlbumV2"));
        // A post's menu in the list: its alarm row shows the alarm's state, and Copy copies that post's address.
        ListView list = home.findViewById(R.id.fagl_listview);
        // This wait also keeps getView below from asking for a position that does not exist yet.
        StandIn.idleUntil("post row", () -> list.getCount() > 2);   // header, the post, footer
        // Position 1 is the single post row, between header 0 and the footer. getView builds a
        // fresh row whose more button opens that post's menu.
        list.getAdapter().getView(1, null, list).findViewById(R.id.fag_more_button).performClick();
        Dialog postMenu = ShadowDialog.getLatestDialog();
        assertEquals(postMenu.findViewById(R.id.da_alarm_button), postMenu.findViewById(R.id.da_alarm_button_text).getParent());
        postMenu.findViewById(R.id.da_copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the start of the copied address is checked: the post path for member 1002 and post
        // 3002. Whatever follows the '?' may vary.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("http://www.photoapp.example/post/1002/3002?"));
        home.findViewById(R.id.fag_grid_button).performClick();
        // The grid is pager item 1. The album's more button is looked up only after this switch.
        StandIn.idleUntil("grid page", () -> pager.getCurrentItem() == 1);

        home.findViewById(R.id.item_feed_new_album_btn_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof OtherAlbumDialog);
        menu.findViewById(R.id.da_report_button).performClick();
        StandIn.idleUntil("report page", () -> home.findViewById(R.id.report_edit) != null);
        ((EditText) home.findViewById(R.id.report_edit)).setText("Not my photos");
        home.findViewById(R.id.report_button).performClick();

        // The album node is fetched once and then polled, so the wait below ends only if the
        // report is added to this same node in the server state.
        ObjectNode album = StandIn.server().state().albums.stream().filter(a -> a.path("albumNo").getLongValue() == 2002).findFirst().get();
        StandIn.idleUntil("reported", () -> album.path("reports").size() == 1);
        // 1001 is the member who logged in at the start, so the report is recorded under the
        // viewer, not the album's owner.
        assertEquals(1001, album.path("reports").get(0).path("memberNo").getLongValue());
        assertEquals("Not my photos", album.path("reports").get(0).path("reason").getTextValue());
    }
}
