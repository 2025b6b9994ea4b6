/*
 * Checks the photo editor against both the composer and the upload render. The first test picks
 * one photo through the library and opens the editor from the composer row twice. The first visit
 * changes the filter and drags the focus, then leaves with the back arrow, and must leave the item
 * untouched. The second visit sets a filter, a circle focus, a sticker and a GIF sticker, then
 * leaves with next. The composer row and the posted JPEG must then show those choices at the
 * expected pixels. The other two tests drive PicPostInfo.render and the off-screen engine directly
 * and check the adjustment values the engine ends with.
 */
package com.naver.android.pholar.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.library.LibraryActivity;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.post.PostActivity;
import com.naver.android.pholar.post.attachment.PicPostInfo;
import com.naver.android.pholar.post.attachment.PostInfo;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.sticker.gifsticker.GifStickerView;
import com.naver.android.pholar.sticker.sticker.StickerView;
import com.naver.android.pholar.testing.DeviceMedia;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import io.renravik.lib.unified.filter.UnifiedFilter;
import io.renravik.lib.unified.filter.UnifiedFilterRenderParameter;

import java.io.File;
import java.io.FileOutputStream;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J41/J44: in the composer a photo's edit button opens the photo editor; the filter, focus, sticker
 * and GIF sticker chosen there are shown in the composer and rendered into the JPEG it posts
 * (PicPostInfo.render through FilterEngine and the UnifiedFilter stand-in, which draws unfiltered).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Compose.class, qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // stickers are drawn with a Canvas
public class PhotoFilterJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void choicesOnTheEditScreenAreShownInTheComposerAndPosted() throws Exception {
        StandIn.serveFixedHosts();
        DeviceMedia.install();
        // DeviceMedia.photo returns the path of the file it made, which the next lines overwrite
        // with a 1080 by 810 red JPEG.
        String photo = DeviceMedia.photo(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/DCIM/Camera", "a.jpg", System.currentTimeMillis(), 0, 0);
        Bitmap red = Bitmap.createBitmap(1080, 810, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(200, 30, 30));
        try (FileOutputStream out = new FileOutputStream(photo)) {   // larger than DeviceMedia's, so that the stickers span pixels
            red.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SchemeRouter.route(Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup().get(), "pholar://goCamera?version=1");
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, StandIn.awaitStarted(LibraryActivity.class)).setup().get();
        // Position 2 is the first item after the header and its day title; with one photo on the
        // device, it is this one.
        layOut(library.findViewById(R.id.album_time_line_recycler_view)).findViewHolderForAdapterPosition(2).itemView.performClick();
        library.findViewById(R.id.library_next_button).performClick();
        PostActivity post = Robolectric.buildActivity(PostActivity.class, StandIn.awaitStarted(PostActivity.class)).setup().get();
        // picked is kept so that later checks can tell whether the composer still holds this same
        // object.
        PicPostInfo picked = (PicPostInfo) PostInfoManager.getInstance().getPostInfoList().get(0);
        // The wait lasts until the composer has decoded the photo into editedBitmap, and each poll
        // lays the list out again so that the row exists.
        StandIn.idleUntil("photo in its row", () -> layOut(post.findViewById(R.id.post_recycler_view)) != null && picked.editedBitmap != null);
        row(post).findViewById(R.id.post_item_edit_image_view).performClick();
        Intent toEditor = StandIn.awaitStarted(PhotoEditActivity.class);
        PhotoEditActivity cancelled = Robolectric.buildActivity(PhotoEditActivity.class, toEditor).setup().get();
        ((LinearLayout) cancelled.findViewById(R.id.filter_thumbnail_linear_layout)).getChildAt(5).performClick();
        cancelled.findViewById(R.id.photo_edit_focus_tab).performClick();
        cancelled.findViewById(R.id.photo_edit_focus_circle).performClick();
        View focus = cancelled.findViewById(R.id.photo_edit_focus_view);
        // Dragging from the view's centre to a quarter of its width moves the focus circle left.
        drag(focus, focus.getWidth() / 2f, focus.getHeight() / 2f, focus.getWidth() / 4f, focus.getHeight() / 2f);
        // The editor works on the backup list, so the dragged focus is read there while the
        // composer's own list stays as it was.
        PicPostInfo editing = (PicPostInfo) PostInfoManager.getInstance().getBackupList().get(0);
        // The expected x is a quarter of the photo's width, give or take 3 px; for example, a
        // bitmap 1080 wide would give 270.
        assertEquals(picked.editedBitmap.getWidth() / 4f, editing.outFocus.circleX, 3);   // the focus follows the finger, in the photo's pixels
        cancelled.findViewById(R.id.edit_top_common_arrow_prev_button).performClick();
        // Robolectric does not deliver results on its own; receiveResult hands the editor's result
        // code to the composer with no data.
        shadowOf(post).receiveResult(toEditor, shadowOf(cancelled).getResultCode(), null);
        assertSame(picked, PostInfoManager.getInstance().getPostInfoList().get(0));   // Cancel leaves the item as it was
        // filterIndex 0 shows that the filter tapped in the cancelled editor never reached the
        // item.
        assertEquals(0, picked.filterIndex);

        row(post).findViewById(R.id.post_item_edit_image_view).performClick();
        toEditor = StandIn.awaitStarted(PhotoEditActivity.class);
        PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class, toEditor).setup().get();

        ((LinearLayout) editor.findViewById(R.id.filter_thumbnail_linear_layout)).getChildAt(5).performClick();   // Analog 1
        editor.findViewById(R.id.photo_edit_focus_tab).performClick();
        editor.findViewById(R.id.photo_edit_focus_circle).performClick();
        editor.findViewById(R.id.photo_edit_sticker_tab).performClick();
        editor.findViewById(R.id.sticker_select).performClick();
        ((GridView) editor.findViewById(R.id.photo_edit_sticker_drawer).findViewById(R.id.sticker_drawer_grid)).performItemClick(null, 1, 1);
        StickerView stickers = editor.findViewById(R.id.photo_edit_sticker_view);
        assertEquals(1, stickers.stickers.size());
        stickers.prepareStickerBitmaps();   // as its first draw does
        // The sticker view's size follows the configured screen, so w / 4 is a quarter of its own
        // width.
        float w = stickers.getWidth(), h = stickers.getHeight();
        drag(stickers, w / 2, h / 2, w / 4, h / 2);   // the sticker to the left quarter
        editor.findViewById(R.id.photo_edit_gif_sticker_tab).performClick();
        editor.findViewById(R.id.gif_sticker_select).performClick();
        ((GridView) editor.findViewById(R.id.photo_edit_gif_sticker_drawer).findViewById(R.id.sticker_drawer_grid)).performItemClick(null, 0, 0);
        GifStickerView gif = editor.findViewById(R.id.photo_edit_gif_sticker_view);
        // The frames arrive after the pick, and leaving before frameCount rises above 0 would risk
        // having no frames to draw.
        StandIn.idleUntil("GIF sticker frames", () -> gif.frameCount > 0);
        editor.findViewById(R.id.edit_top_common_arrow_next_button).performClick();
        // Next finishes the editor at once, so its result code can be passed to the composer
        // straight away.
        assertTrue(editor.isFinishing());
        shadowOf(post).receiveResult(toEditor, shadowOf(editor).getResultCode(), null);

        // The item is read again from the list, because after a confirmed edit it need not be the
        // same object as picked.
        PicPostInfo edited = (PicPostInfo) PostInfoManager.getInstance().getPostInfoList().get(0);
        assertEquals(5, edited.filterIndex);
        assertEquals(0, edited.outFocus.type);
        assertEquals(1, edited.stickers.size());
        assertEquals(post.getString(R.string.sticker_tag_stk02), edited.gifSticker.label);
        View row = row(post);
        StickerView rowStickers = row.findViewById(R.id.post_item_sticker_view);
        assertEquals(View.VISIBLE, rowStickers.getVisibility());
        // assertSame shows that the row's sticker view draws the item's own list, not a copy of
        // it.
        assertSame(edited.stickers, rowStickers.stickers);
        // Ordinary stickers sit in a separate view, but the GIF sticker is drawn into the row's
        // bitmap itself, at its centre.
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.post_item_image_view)).getDrawable()).getBitmap();
        assertGifSticker(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        post.findViewById(R.id.post_done_button).performClick();
        StandIn.idleUntil("post on the server", () -> StandIn.called("postingV2"));
        ObjectNode made = StandIn.server().state().posts.get(StandIn.server().state().posts.size() - 1);
        // The first attachment's file name is the key of the uploaded bytes in the server's file
        // map.
        byte[] jpeg = StandIn.server().state().files.get(made.path("attachments").path(0).path("file").getTextValue());
        Bitmap posted = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The engine's parameter holds the settings of its last render, which here is the upload
        // render.
        UnifiedFilterRenderParameter used = FilterEngine.getInstance().getOffScreenContext().engine.parameter;
        assertEquals(FilterPresets.presets[5], used.currentFilter);
        assertEquals(0, used.outfocusOption.type);
        // circleX equals half the posted width, give or take 2 px, so the focus was scaled from
        // editor pixels to output pixels.
        assertEquals(posted.getWidth() / 2f, used.outfocusOption.circleX, 2);   // the focus in the middle, in the posted pixels
        // (20, 20) lies near a corner, clear of both stickers, so it still shows the red photo;
        // the quarter-width point is where the sticker was dragged.
        int photoPixel = posted.getPixel(20, 20), sticker = posted.getPixel(posted.getWidth() / 4, posted.getHeight() / 2);
        assertTrue(Color.red(photoPixel) > 150 && Color.green(photoPixel) < 80);
        assertTrue(Color.red(sticker) < 100 && Color.green(sticker) > 120 && Color.blue(sticker) > 120);   // the teal sticker
        assertGifSticker(posted.getPixel(posted.getWidth() / 2, posted.getHeight() / 2));
    }

    /** The olive GIF sticker placeholder, not the red photo. */
    private static void assertGifSticker(int pixel) {
        // The pixel in hex is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 120 && Color.green(pixel) > 120 && Color.blue(pixel) < 100);
    }

    /**
     * The list gets a 1080 by 4000 size so that its rows exist as child views; returning the list
     * lets calls chain.
     */
    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The composer's row of the first photo (after the body editor). */
    private static View row(PostActivity post) {
        return layOut(post.findViewById(R.id.post_recycler_view)).findViewHolderForAdapterPosition(1).itemView;
    }

    /**
     * Sends a down, four moves at equal quarters of the way, then an up, with events 10 ms apart
     * and the up at 50 ms. For example, moving from x 540 to x 270 puts the moves at 472.5, 405,
     * 337.5 and 270.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void autoLevelAndWhiteBalanceApplyToTheOriginalOnly() throws Exception {
        Journeys.logIn("naver-token-sora");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 40 by 30 JPEG is enough, because only the render parameters are checked.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Filter 0 and filter 3 are rendered in turn, and each result is copied out before the
        // next render runs.
        UnifiedFilterRenderParameter.AdjustOption original = render(photo, 0), filtered = render(photo, 3);
        assertEquals(1, original.autoLevel, 0);
        assertEquals(1, original.whiteBalance, 0);
        assertEquals(0, filtered.autoLevel, 0);
        assertEquals(0, filtered.whiteBalance, 0);
        assertEquals(0.5f, filtered.contrast, 1e-6);   // contrast 100 is halved, saturation 100 is 1
        assertEquals(1f, filtered.saturation, 1e-6);
    }

    /** A capture gives back the render state it began with: the adjustment the edit screen turned on stays on. */
    @Test
    public void aCaptureKeepsTheAdjustmentOn() {
        // Starting from reset adjustments makes the state before the capture a known one.
        FilterEngine.getInstance().resetAdjustments();
        UnifiedFilter engine = FilterEngine.getInstance().getOffScreenContext().engine;
        // A one-element array lets the callback lambda set a flag that the test can read.
        boolean[] done = new boolean[1];
        // The capture is queued on the off-screen context, and its output callback sets the flag.
        FilterEngine.getInstance().getOffScreenContext().queue(() -> engine.capture(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), output -> done[0] = true));
        StandIn.idleUntil("captured", () -> done[0]);
        assertEquals(0, engine.parameter.adjustOption.type);
    }

    /** Renders the photo with that filter, auto level, white balance, full contrast and saturation; the adjustments used. */
    private static UnifiedFilterRenderParameter.AdjustOption render(File photo, int filter) {
        PicPostInfo info = new PicPostInfo(photo.getPath(), 0, 0, 0, 0.0, 0.0, 1L);
        info.filterIndex = filter;
        info.isAutoLevel = true;
        info.isAutoWhiteBalance = true;
        info.contrast = 100;
        info.saturation = 100;
        // The preview size matches the 40 by 30 file.
        info.previewWidth = 40;
        info.previewHeight = 30;
        boolean[] done = new boolean[1];
        // The render runs on its own HandlerThread named upload while the test thread waits on the
        // flag.
        HandlerThread worker = new HandlerThread("upload");
        worker.start();
        new Handler(worker.getLooper()).post(() -> info.render(new PostInfo.RenderCallback() {
            @Override public void onSuccess() { done[0] = true; }
            // onFailure sets nothing, so only a successful render ends the wait.
            @Override public void onFailure() { }
        }));
        StandIn.idleUntil("rendered", () -> done[0]);
        UnifiedFilterRenderParameter.AdjustOption used = FilterEngine.getInstance().getOffScreenContext().engine.parameter.adjustOption;
        // A fresh AdjustOption is filled field by field, so the values stay as they were even if a
        // later render changes the engine's parameter.
        UnifiedFilterRenderParameter.AdjustOption copy = new UnifiedFilterRenderParameter.AdjustOption();
        copy.autoLevel = used.autoLevel;
        copy.whiteBalance = used.whiteBalance;
        copy.contrast = used.contrast;
        copy.saturation = used.saturation;
        return copy;
    }
}
