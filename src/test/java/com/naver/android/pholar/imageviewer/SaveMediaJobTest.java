/*
 * Saves each medium of one post from the image viewer and checks what reaches the platform's
 * download manager. The test opens the post page, taps its first image and answers the storage
 * permission request. It then saves the image, swipes to the GIF and saves it, and swipes to the
 * video and saves it. lastDownload waits for the n-th request and reads its source and
 * destination, and assertSaved checks both, so the counts passed must rise by one per save. A
 * second test checks that the save button is hidden on a post whose GIF download is forbidden.
 */
package com.naver.android.pholar.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.naver.android.pholar.R;
import com.naver.android.pholar.endpage.EndFragment;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** J48: saving an image, a GIF and a video from the viewer; no saving where the author forbids GIF download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Viewer.class, shadows = LegacyStorageDownloadRequest.class)
public class SaveMediaJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    /** The download manager's latest request: its source and where it saves. */
    static String[] lastDownload(Context context, int count) {
        ShadowDownloadManager dm = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // count is the total number of requests so far, so the wait ends only when this save's
        // request has arrived; index count - 1 is then the newest.
        StandIn.idleUntil("download " + count, () -> dm.getRequestCount() == count);
        DownloadManager.Request request = dm.getRequest(count - 1);
        return new String[] {shadowOf(request).getUri().toString(), shadowOf(request).getDestination().getPath()};
    }

    static void assertSaved(String[] download, String source, String extension) {
        assertEquals(source, download[0]);
        // The name is pholar_ with 14 digits, the length of a yyyyMMddHHmmss time, then the
        // expected extension; the sub-folder under DCIM exists only through the
        // LegacyStorageDownloadRequest shadow.
        assertTrue(download[1], download[1].matches(".*/DCIM/pholar/pholar_\\d{14}\\." + extension));
    }

    @Test
    public void savesImageGifAndVideo() throws Exception {
        Viewers.newFeedBus();
        MyfeedActivity home = Viewers.home();
        EndFragment post = Viewers.openPost(home, "A day in the park");
        Viewers.tap(Viewers.find(post, R.id.mainImage, 0));
        ImageViewerActivity viewer = Viewers.awaitViewer();
        ViewPager pager = viewer.findViewById(R.id.am_viewpager);
        View save = viewer.findViewById(R.id.gifDownload);
        assertEquals(View.VISIBLE, save.getVisibility());
        String files = StandIn.baseUrl() + "/files/";

        // The first save asks for storage; the member allows it and the save goes on.
        save.performClick();
        // The first click asks for permissions instead of saving; write access is the second entry
        // of that request.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[1]);
        // Both permissions are granted in the shadow application as well as in the result, so
        // checks made after the callback see them.
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.onRequestPermissionsResult(47, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The image's PNG source is expected under a .jpg name, unlike the GIF and video saves.
        assertSaved(lastDownload(viewer, 1), files + "park.png", "jpg");
        assertEquals(viewer.getString(R.string.image_down), ShadowToast.getTextOfLatestToast());

        Viewers.swipe(pager, true);
        save.performClick();
        assertSaved(lastDownload(viewer, 2), files + "loop.gif", "gif");

        Viewers.swipe(pager, true);
        save.performClick();
        assertEquals(viewer.getString(R.string.video_down), ShadowToast.getTextOfLatestToast());
        assertSaved(lastDownload(viewer, 3), files + "clip.mp4", "mp4");
    }

    @Test
    public void noSavingWhereTheAuthorForbidsGifDownload() throws Exception {
        Viewers.newFeedBus();
        EndFragment post = Viewers.openPost(Viewers.home(), "Clouds moving");
        Viewers.tap(Viewers.find(post, R.id.mainImage, 0));
        assertEquals(View.GONE, Viewers.awaitViewer().findViewById(R.id.gifDownload).getVisibility());
    }
}
