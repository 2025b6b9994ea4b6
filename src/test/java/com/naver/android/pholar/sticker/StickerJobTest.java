package com.naver.android.pholar.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.sticker.gifsticker.GifStickerCategory;
import com.naver.android.pholar.sticker.gifsticker.GifStickerData;
import com.naver.android.pholar.sticker.gifsticker.GifStickerDrawer;
import com.naver.android.pholar.sticker.gifsticker.GifStickerView;
import com.naver.android.pholar.sticker.sticker.Sticker;
import com.naver.android.pholar.sticker.sticker.StickerCategory;
import com.naver.android.pholar.sticker.sticker.StickerData;
import com.naver.android.pholar.sticker.sticker.StickerDrawer;
import com.naver.android.pholar.sticker.sticker.StickerView;
import com.naver.android.pholar.download.DownloadCallback;
import com.naver.android.pholar.download.FileDownloader;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.util.PreferenceStore;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J44: the sticker drawer lists the server's categories, downloads one and places a sticker that is moved, scaled, rotated and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class StickerJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void drawerDownloadsACategoryAndPlacesASticker() throws Exception {
        Journeys.logIn("naver-token-sora");
        StandIn.server().state().files.put("sticker-102-v2.zip", zip("0_tour/", "000_star", "001_moon"));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        StickerDrawer drawer = new StickerDrawer(screen, null);
        StickerView stickerView = new StickerView(screen, null);
        LinearLayout content = new LinearLayout(screen);
        // A fixed 400×400 size gives the placed sticker room and real coordinates to move in.
        content.addView(stickerView, new LinearLayout.LayoutParams(400, 400));
        content.addView(drawer);
        screen.setContentView(content);
        // What the photo editor that hosts the drawer does with a tapped sticker.
        drawer.setOnItemClickListener((parent, view, position, id) ->
                stickerView.addStickerFromFiles((StickerData.StickerInfo) parent.getItemAtPosition(position), 0));
        // Categories arrive from the server asynchronously; this waits until TOUR's info is filled
        // in.
        StandIn.idleUntil("sticker categories", () -> StickerCategory.TOUR.mInfo != null);
        assertEquals("tour", StickerCategory.TOUR.mInfo.title);

        LinearLayout tiles = drawer.findViewById(R.id.sticker_drawer_category);
        tiles.getChildAt(3).performClick();   // TOUR, the first downloadable category
        assertEquals("tour", ((TextView) drawer.findViewById(R.id.sticker_download_category_name)).getText().toString());
        // The info line begins with the sticker count, here two, from the zip's star and moon.
        assertTrue(((TextView) drawer.findViewById(R.id.sticker_download_info)).getText().toString().startsWith("Stickers 2 "));
        drawer.findViewById(R.id.sticker_download_btn).performClick();
        GridView grid = drawer.findViewById(R.id.sticker_drawer_grid);
        // Two grid items mean the download finished and both stickers were unpacked.
        StandIn.idleUntil("downloaded stickers", () -> grid.getAdapter().getCount() == 2);
        assertEquals(View.GONE, drawer.findViewById(R.id.sticker_drawer_download_view).getVisibility());

        // Position 1 is the second sticker, moon, which the listener set above hands to the
        // sticker view.
        grid.performItemClick(null, 1, 1);
        assertEquals(1, stickerView.stickers.size());
        assertTrue(stickerView.selectedSticker.label.endsWith("/001_moon.png"));
        assertNotNull(stickerView.selectedSticker.bitmap);

        // Bitmaps are prepared by hand because no draw pass runs in this test before the touches.
        stickerView.prepareStickerBitmaps();   // as its first draw does
        Sticker sticker = stickerView.selectedSticker;
        // Computes the centre and corner points from the sticker's current state; the first drag
        // starts at this centre.
        sticker.updateMatrices();
        float x = sticker.center[0], y = sticker.center[1];
        drag(stickerView, x, y, x + 40, y + 20);
        // A tolerance of one pixel allows for float rounding through the matrices.
        assertEquals(x + 40, sticker.center[0], 1);
        assertEquals(y + 20, sticker.center[1], 1);
        float scale = sticker.scale;
        // Cloned so the start and end points stay fixed while the sticker's own corner array is
        // updated during the drag.
        float[] handle = sticker.bottomLeftCorner.clone();   // the rotate-and-scale handle, dragged outwards
        // Dragging 30 left and 60 down from the bottom-left handle both enlarges and turns the
        // sticker.
        drag(stickerView, handle[0], handle[1], handle[0] - 30, handle[1] + 60);
        assertTrue(sticker.scale > scale);
        assertTrue(sticker.rotation != 0);
        // Start and end are the same point, so drag sends no moves, only a down and an up: a tap
        // on the top-left corner.
        drag(stickerView, sticker.topLeftCorner[0], sticker.topLeftCorner[1], sticker.topLeftCorner[0], sticker.topLeftCorner[1]);   // tap: delete
        assertEquals(0, stickerView.stickers.size());
    }

    @Test
    public void gifDrawerDownloadsACategoryAndPlacesAnAnimatedSticker() throws Exception {
        Journeys.logIn("naver-token-sora");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {   // a GIF sticker is a folder of frames
            zip.putNextEntry(new ZipEntry("0_deco/"));
            zip.putNextEntry(new ZipEntry("0_deco/000_heart/"));
            // Three frames plus a thumbnail per sticker; only the numbered frames should become
            // animation frames, as the wait below checks.
            for (String frame : new String[] {"0.png", "1.png", "2.png", "thumb.png"}) {
                zip.putNextEntry(new ZipEntry("0_deco/000_heart/" + frame));
                zip.write(png());
            }
        }
        StandIn.server().state().files.put("sticker-201-v1.zip", bytes.toByteArray());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        GifStickerDrawer drawer = new GifStickerDrawer(screen, null);
        GifStickerView stickerView = new GifStickerView(screen, null);
        LinearLayout content = new LinearLayout(screen);
        content.addView(stickerView, new LinearLayout.LayoutParams(400, 400));
        content.addView(drawer);
        screen.setContentView(content);
        drawer.setOnItemClickListener((parent, view, position, id) ->
                stickerView.putFileSticker((GifStickerData.StickerInfo) parent.getItemAtPosition(position), 0));
        StandIn.idleUntil("GIF sticker categories", () -> GifStickerCategory.DECO2.mInfo != null);
        assertEquals(1, GifStickerCategory.DECO2.mInfo.count);   // one sticker of four frames

        ((LinearLayout) drawer.findViewById(R.id.sticker_drawer_category)).getChildAt(3).performClick();   // DECO2
        drawer.findViewById(R.id.sticker_download_btn).performClick();
        GridView grid = drawer.findViewById(R.id.sticker_drawer_grid);
        StandIn.idleUntil("downloaded GIF stickers", () -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        // Frames load asynchronously; a count of three, with the thumbnail excluded, means all of
        // them have loaded.
        StandIn.idleUntil("all frames", () -> stickerView.sticker != null && stickerView.sticker.frames.size() == 3);
        // The label is the sticker's folder name without its numeric prefix: 000_heart gives
        // heart.
        assertEquals("heart", stickerView.sticker.label);
    }

    @Test
    public void failedDownloadOffersTheDownloadAgain() throws Exception {
        Journeys.logIn("naver-token-sora");
        StandIn.server().state().files.put("sticker-103-v1.zip", zip("1_funny/", "000_grin"));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        StickerDrawer drawer = new StickerDrawer(screen, null);
        screen.setContentView(drawer);
        StandIn.idleUntil("sticker categories", () -> StickerCategory.FUNNY.mInfo != null);
        // Removed after the category list has loaded, so the drawer still offers FUNNY but the
        // download request finds no file.
        StandIn.server().state().files.remove("sticker-103-v1.zip");   // gone from the server meanwhile

        ((LinearLayout) drawer.findViewById(R.id.sticker_drawer_category)).getChildAt(4).performClick();   // FUNNY
        drawer.findViewById(R.id.sticker_download_btn).performClick();
        // The failure shows as a toast, so the wait ends on any toast.
        StandIn.idleUntil("failure", () -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.sticker_download_fail), ShadowToast.getTextOfLatestToast());
        // The download button stays visible, so the download can be started again.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.sticker_download_btn).getVisibility());
        assertTrue(PreferenceStore.getString(StickerConstants.downloadPathKeys[1]).isEmpty());   // nothing stored as downloaded
    }

    @Test
    public void unpackingReplacesTheOldFolderAndRefusesEntriesOutsideTheAppFiles() throws Exception {
        Journeys.logIn("naver-token-sora");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        File files = screen.getFilesDir();
        File old = new File(files, "0_tour");
        old.mkdirs();
        // A leftover image in the target folder, which unpacking the new zip must remove.
        new File(old, "009_old.png").createNewFile();
        // Version 3 of the tour zip holds one sticker, star, which means three images.
        StandIn.server().state().files.put("sticker-102-v3.zip", zip("0_tour/", "000_star"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("0_evil/"));
            // This entry's name climbs out of the target folder; the last assertion checks it did
            // not land beside the app's files folder.
            zip.putNextEntry(new ZipEntry("../outside.png"));
            zip.write(png());
        }
        StandIn.server().state().files.put("evil.zip", bytes.toByteArray());

        // The anonymous callbacks record into arrays because the locals they capture must be
        // effectively final.
        File[] results = new File[2];
        boolean[] done = new boolean[2];
        Exception[] refused = new Exception[1];
        // The first download unpacks into the existing tour folder, which already holds the old
        // image.
        new FileDownloader(screen).download(StandIn.baseUrl() + "/files/sticker-102-v3.zip", old.getPath(),
                new DownloadCallback.DownloadCallbackAdapter<File>() {
                    @Override public void onSuccess(File result) { results[0] = result; done[0] = true; }
                });
        // No target folder is given for the second download.
        new FileDownloader(screen).download(StandIn.baseUrl() + "/files/evil.zip", null,
                new DownloadCallback.DownloadCallbackAdapter<File>() {
                    @Override public void onSuccess(File result) { results[1] = result; done[1] = true; }
                    @Override public void onError(Exception e) { refused[0] = e; done[1] = true; }
                });
        // Both callbacks run asynchronously; each sets its done flag, the second on success or on
        // error.
        StandIn.idleUntil("downloads", () -> done[0] && done[1]);

        assertEquals(old.getCanonicalFile(), results[0].getCanonicalFile());
        // Three entries remain: 000_star.png, 000_star_s.png and 000_star_thumb.png; 009_old.png
        // is gone.
        assertEquals(3, old.list().length);   // the new sticker's three images, not the old one
        // The refused archive produces no success result.
        assertEquals(null, results[1]);
        assertTrue(refused[0] != null);   // told as an error, not as a success without a folder
        assertTrue(!new File(files.getParentFile(), "outside.png").exists());
    }

    /**
     * Sends a down, up to four moves at quarter steps 10 ms apart, then an up at the end point at
     * 50 ms. For example, from (100,100) to (140,120) the moves pass through (110,105), (120,110),
     * (130,115) and (140,120).
     */
    private static void drag(StickerView view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.handleTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // When start and end are equal, no move is sent, which turns the gesture into a tap.
        for (int step = 1; step <= 4 && (fromX != toX || fromY != toY); step++) {
            view.handleTouch(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4, 0));
        }
        view.handleTouch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** A category's zip: its folder, then per sticker the image, its shadow and its thumbnail. */
    static byte[] zip(String folder, String... stickers) throws IOException {
        // Each sticker adds three entries named folder + sticker + suffix, for example
        // 0_tour/000_star.png, 0_tour/000_star_s.png and 0_tour/000_star_thumb.png, all holding
        // the same image bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(folder));
            for (String sticker : stickers) {
                for (String suffix : new String[] {".png", "_s.png", "_thumb.png"}) {
                    zip.putNextEntry(new ZipEntry(folder + sticker + suffix));
                    zip.write(png());
                }
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Every image entry in these archives is this same 200×100 solid red PNG.
     */
    private static byte[] png() {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
