/*
 * Drives the photo library screen under Robolectric, from the feed's write link to the composer.
 * openLibrary puts five dated files in two DCIM folders, logs in, routes the goCamera link and
 * builds the LibraryActivity the router started. Each test then works the folder, place, timeline
 * or cloud tab, picks items into PostInfoManager's process-wide list and checks that the next
 * button starts PostActivity. Lists are measured at 1080 by 4000 before taps so that their rows
 * exist as child views and view holders. The @After hook empties the shared list between tests.
 */
package com.naver.android.pholar.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.naver.android.pholar.R;
import com.naver.android.pholar.camera.CameraActivity;
import com.naver.android.pholar.library.LibraryActivity;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.post.PostActivity;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.testing.DeviceMedia;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J39: the write button opens the library of the device's photos; picking several opens the composer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Compose.class)
public class LibraryJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms; the 1000L suffix makes the whole product a long.
     */
    static final long DAY = 24 * 3600 * 1000L;

    /** The choice lives as long as the process: each test starts without it. */
    @After
    public void forgetTheChoice() {
        // Without this release, the two items picked in the first test would still be in the list
        // when the next test opens its library.
        PostInfoManager.getInstance().release();
    }

    /** Logs in, places photos and GIFs in two folders (two in Seoul, the others without a place), one a day, and opens the library from the write link. */
    static LibraryActivity openLibrary(boolean grantStorage) throws Exception {
        DeviceMedia.install();
        // The subfolders under this DCIM path become the library's folders, Camera and Trip, which
        // is why the folder tab expects exactly two rows.
        String dcim = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/DCIM";
        long now = System.currentTimeMillis();
        // The dates count back from now: wave.gif is 4 days old, a.jpg 3, bb.jpg 2, ccc.jpg 1 and
        // loop.gif 0, so there are five distinct days. The last two numbers are latitude and
        // longitude, and the two Camera photos lie close together while ccc.jpg has 0, 0.
        DeviceMedia.photo(dcim + "/Camera", "a.jpg", now - 3 * DAY, 37.5665, 126.9780);
        DeviceMedia.photo(dcim + "/Camera", "bb.jpg", now - 2 * DAY, 37.5670, 126.9785);
        DeviceMedia.photo(dcim + "/Trip", "ccc.jpg", now - DAY, 0, 0);
        DeviceMedia.gif(dcim + "/Trip", "loop.gif", now);
        DeviceMedia.gif(dcim + "/Trip", "wave.gif", now - 4 * DAY);
        Application app = RuntimeEnvironment.getApplication();
        // The refused-permission test passes false so that the activity has to ask for storage
        // itself.
        if (grantStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The logged-in feed serves only as the context that routes the link.
        MyfeedActivity home = Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup().get();
        SchemeRouter.route(home, "pholar://goCamera?version=1&tag=trip");
        // Robolectric does not launch started activities by itself, so the intent the router sent
        // is taken here and built into a live activity.
        Intent intent = StandIn.awaitStarted(LibraryActivity.class);
        return Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
    }

    /** Taps the timeline's cell at that adapter position (header 0, then each day's title and item: 2 newest ... 10 oldest). */
    static void tapTimeline(LibraryActivity library, int adapterPosition) {
        // findViewHolderForAdapterPosition gives null for a position that has no laid-out view,
        // which is why timeline lays the grid out first.
        timeline(library).findViewHolderForAdapterPosition(adapterPosition).itemView.performClick();
    }

    /** The timeline grid, laid out on a tall screen so that every cell has its view. */
    static RecyclerView timeline(LibraryActivity library) {
        RecyclerView grid = library.findViewById(R.id.album_time_line_recycler_view);
        // 4000 px of height holds all twelve positions, so none stays unbound.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        return grid;
    }

    @Test
    public void libraryListsByFolderAndPlaceAndHandsTheChoiceToTheComposer() throws Exception {
        LibraryActivity library = openLibrary(true);

        // Each tab click swaps the visible list, so each list is looked up only after its tab has
        // been clicked.
        library.findViewById(R.id.album_folder_tab).performClick();
        ListView folders = library.findViewById(R.id.album_folder_list_view);
        assertEquals(2, folders.getAdapter().getCount() - 2);   // Camera and Trip, between header and footer
        // The footer, which opens another app's picker, says so.
        assertTrue(ComposeJobTest.withText(folders.getAdapter().getView(3, null, folders), library.getString(R.string.compose_library_other_apps)) != null);
        library.findViewById(R.id.album_location_tab).performClick();
        ListView places = library.findViewById(R.id.album_location_list_view);
        assertEquals(2, places.getAdapter().getCount() - 2);    // Seoul, and the photos without a place
        // A tap on the blank row that ends the places opens nothing.
        places.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        places.layout(0, 0, 1080, 4000);
        // The child index equals the adapter position only because nothing is scrolled after the
        // layout. With getCount() = 4 (header, two places, end row), index 3 is the blank end row.
        View end = places.getChildAt(places.getAdapter().getCount() - 1);
        // Both events share the down time t, and the up comes 50 ms later, so they count as a tap
        // and not a long press. y is 10 px into the end row so that the touch lands inside it.
        long t = SystemClock.uptimeMillis();
        places.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, end.getTop() + 10, 0));
        places.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 540, end.getTop() + 10, 0));
        // Running the main looper 500 ms forward lets any posted click work finish; the list is
        // still visible afterwards, so nothing replaced it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, places.getVisibility());

        library.findViewById(R.id.album_timeline_tab).performClick();
        RecyclerView grid = library.findViewById(R.id.album_time_line_recycler_view);
        assertEquals(1 + 5 + 5 + 1, grid.getAdapter().getItemCount());  // header, 5 days, 5 items, footer
        assertFalse(library.findViewById(R.id.library_next_button).isEnabled());   // nothing chosen yet
        // The camera cell atop the timeline hands on to the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // Position 0 is the header, and the target is the camera view inside it, not the header
        // row itself.
        timeline(library).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.timeline_header_camera_view).performClick();
        // The default of -1 makes a missing MODULE_KEY extra fail the check.
        assertEquals(0, StandIn.awaitStarted(CameraActivity.class).getIntExtra("MODULE_KEY", -1));
        // Positions 2 and 4 are the items under the first two day titles (1 and 3), that is, the
        // two newest days: loop.gif and ccc.jpg by the dates set in openLibrary.
        tapTimeline(library, 2);
        tapTimeline(library, 4);
        // Each tap adds one entry to the shared list, so two taps give two entries.
        assertEquals(2, PostInfoManager.getInstance().getPostInfoList().size());
        library.findViewById(R.id.library_next_button).performClick();
        StandIn.awaitStarted(PostActivity.class);
    }

    @Test
    public void refusedStoragePermissionShowsTheSettingsLink() throws Exception {
        LibraryActivity library = openLibrary(false);
        // The activity asked for storage on its own at start, and the read permission comes first
        // in that request.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(library).getLastRequestedPermission().requestedPermissions[0]);
        // The result hook is called directly with request code 45 and -1 for each permission, the
        // value of PackageManager.PERMISSION_DENIED.
        library.onRequestPermissionsResult(45, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {-1, -1});
        assertEquals(View.VISIBLE, library.findViewById(R.id.permission_after).getVisibility());
        assertEquals(library.getString(R.string.permission_dialog_res_wes_1_toast), ShadowToast.getTextOfLatestToast());
        // performClick returns true only when a click listener is set, so this proves the settings
        // link is wired up.
        assertTrue(library.findViewById(R.id.permission_open_setting).performClick());
    }

    @Test
    public void cloudTabListsTheDrivePhotosAndDownloadsThePickedOne() throws Exception {
        // Both calls come before the library opens, so the cloud tab has hosts to reach from its
        // first load.
        StandIn.serveFixedHosts();
        StandIn.serveFixedHostsTls();
        LibraryActivity library = openLibrary(true);
        library.findViewById(R.id.album_naver_cloud_tab).performClick();
        GridViewWithHeaderAndFooter grid = library.findViewById(R.id.album_naver_cloud_grid_view);
        // The grid's adapter wraps the real one to add header and footer rows, so the photo count
        // is read from the wrapped adapter. The wait lasts until both drive photos have arrived.
        StandIn.idleUntil("drive photos", () -> ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount() == 2);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        // Header rows fill whole grid rows, so the first photo's position is the header count
        // times the column count. For example, one header and three columns put the first photo at
        // 3 and the second at 4.
        int first = grid.getHeaderViewCount() * grid.getNumColumns();
        grid.performItemClick(grid.getAdapter().getView(first + 1, null, grid), first + 1, 0);   // the second photo
        library.findViewById(R.id.library_next_button).performClick();

        StandIn.awaitStarted(PostActivity.class);
        // originalPath points at the local copy of the pick. Matching its bytes against river2.png
        // on the server proves that the second photo was the one downloaded; the path is the
        // failure message.
        String local = PostInfoManager.getInstance().getPostInfoList().get(0).originalPath;
        assertTrue(local, Arrays.equals(StandIn.server().state().files.get("river2.png"), Files.readAllBytes(new File(local).toPath())));
    }
}
