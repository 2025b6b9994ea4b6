package com.naver.android.pholar.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;

import com.naver.android.pholar.post.attachment.PicPostInfo;
import com.naver.android.pholar.post.attachment.PostInfo;
import com.naver.android.pholar.sticker.sticker.Sticker;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.naver.android.pholar.util.ScreenUtils;

import io.renravik.lib.unified.filter.UnifiedFilterRenderParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J41 (part): a picked photo's filter, strength and sticker are rendered into the JPEG the composer
 * uploads (PicPostInfo.render through FilterEngine). The filter screen that sets them is not in the tree.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the sticker is drawn with a Canvas
public class PhotoFilterJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void renderAppliesTheFilterAndDrawsTheSticker() throws Exception {
        Journeys.logIn("naver-token-sora");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap picked = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picked.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        PicPostInfo info = new PicPostInfo(photo.getPath(), 0, 0, 0, 0.0, 0.0, 1L);
        // What the edit screen leaves on the attachment: a filter, its strength, a sticker.
        info.filterIndex = 5;
        info.brightness = 40;
        info.previewWidth = 400;
        info.previewHeight = 300;
        Sticker sticker = new Sticker();
        sticker.bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        sticker.bitmap.eraseColor(Color.RED);
        sticker.layout(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenWidth() * 3 / 4);
        info.stickers = new ArrayList<>();
        info.stickers.add(sticker);

        boolean[] done = new boolean[2];
        HandlerThread worker = new HandlerThread("upload");   // the composer renders on its worker thread
        worker.start();
        new Handler(worker.getLooper()).post(() -> info.render(new PostInfo.RenderCallback() {
            @Override public void onSuccess() { done[0] = true; }
            @Override public void onFailure() { done[1] = true; }
        }));
        StandIn.idleUntil("rendered", () -> done[0] || done[1]);

        assertTrue(done[0]);
        UnifiedFilterRenderParameter used = FilterEngine.getInstance().getOffScreenContext().engine.parameter;
        assertEquals(FilterPresets.presets[5], used.currentFilter);
        assertEquals(0.2f, used.adjustOption.brightness, 1e-6);
        Bitmap rendered = BitmapFactory.decodeFile(info.postingPath);
        assertEquals(400, rendered.getWidth());
        int middle = rendered.getPixel(200, 150), corner = rendered.getPixel(10, 10);
        assertTrue(Color.red(middle) > 200 && Color.blue(middle) < 60);   // the sticker
        assertTrue(Color.blue(corner) > 200 && Color.red(corner) < 60);   // the photo
    }

    @Test
    public void autoLevelAndWhiteBalanceApplyToTheOriginalOnly() throws Exception {
        Journeys.logIn("naver-token-sora");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        UnifiedFilterRenderParameter.AdjustOption original = render(photo, 0), filtered = render(photo, 3);
        assertEquals(1, original.autoLevel, 0);
        assertEquals(1, original.whiteBalance, 0);
        assertEquals(0, filtered.autoLevel, 0);
        assertEquals(0, filtered.whiteBalance, 0);
        assertEquals(0.5f, filtered.contrast, 1e-6);   // contrast 100 is halved, saturation 100 is 1
        assertEquals(1f, filtered.saturation, 1e-6);
    }

    /** Renders the photo with that filter, auto level, white balance, full contrast and saturation; the adjustments used. */
    private static UnifiedFilterRenderParameter.AdjustOption render(File photo, int filter) {
        PicPostInfo info = new PicPostInfo(photo.getPath(), 0, 0, 0, 0.0, 0.0, 1L);
        info.filterIndex = filter;
        info.isAutoLevel = true;
        info.isAutoWhiteBalance = true;
        info.contrast = 100;
        info.saturation = 100;
        info.previewWidth = 40;
        info.previewHeight = 30;
        boolean[] done = new boolean[1];
        HandlerThread worker = new HandlerThread("upload");
        worker.start();
        new Handler(worker.getLooper()).post(() -> info.render(new PostInfo.RenderCallback() {
            @Override public void onSuccess() { done[0] = true; }
            @Override public void onFailure() { }
        }));
        StandIn.idleUntil("rendered", () -> done[0]);
        UnifiedFilterRenderParameter.AdjustOption used = FilterEngine.getInstance().getOffScreenContext().engine.parameter.adjustOption;
        UnifiedFilterRenderParameter.AdjustOption copy = new UnifiedFilterRenderParameter.AdjustOption();
        copy.autoLevel = used.autoLevel;
        copy.whiteBalance = used.whiteBalance;
        copy.contrast = used.contrast;
        copy.saturation = used.saturation;
        return copy;
    }
}
