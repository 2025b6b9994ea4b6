/*
 * Runs the loop editor on six generated frames placed in MainApplication, as the camera does after
 * recording. The test then turns on the stabiliser, picks filter 1, checks the tab labels, sets a
 * speed, turns on video output and presses next. The editor must finish with RESULT_OK and a file
 * path whose contents start with the GIF89a header and whose first frame delay is 5. The filter
 * engine must hold the chosen preset, and a non-empty MP4 must have been handed to the media
 * scanner.
 */
package com.naver.android.pholar.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.recommend.RecommendJobTest;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** J42: the loop editor changes speed, filter and stabilisation and exports a GIF (and an MP4) for the composer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LoopEditJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void loopEditorExportsTheGif() throws Exception {
        Journeys.logIn("naver-token-sora");
        // The frames feed the preview and steady the saved bitmaps. Their green channels differ
        // (80 against 90), so the two sets are distinct, and red rises by 40 per frame, from 0 to
        // 200.
        ArrayList<Bitmap> frames = new ArrayList<>(), steady = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            frames.add(frame(Color.rgb(40 * i, 80, 120)));
            steady.add(frame(Color.rgb(40 * i, 90, 120)));
        }
        // What the camera does when a loop has been recorded (CameraActivity.startLoopicEditActivity).
        MainApplication.getInstance().setPreviewBitmaps(frames);
        MainApplication.getInstance().setSavedBitmaps(steady);
        ActivityController<LoopicEditActivity> controller = Robolectric.buildActivity(LoopicEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoopicEditActivity.class)).setup();
        LoopicEditActivity editor = controller.get();

        LinearLayout thumbnails = editor.findViewById(R.id.filter_thumbnail_linear_layout);
        // There is one thumbnail per preset, so child 1 below is presets[1], which the engine is
        // checked against at the end.
        assertEquals(ThumbnailFilterPresets.presets.length, thumbnails.getChildCount());
        editor.findViewById(R.id.loopic_edit_stabilizer_button).performClick();
        thumbnails.getChildAt(1).performClick();
        View bar = thumbnails.getChildAt(1).findViewById(R.id.new_filter_select_view);   // the chosen filter's bar shows a colour
        // An alpha of 255 means the bar's foreground colour is fully opaque.
        assertTrue(bar.isShown() && bar.getForeground() instanceof ColorDrawable && Color.alpha(((ColorDrawable) bar.getForeground()).getColor()) == 255);
        View preview = editor.findViewById(R.id.preview_view);
        Drawable unfiltered = preview.getBackground();
        // The old background is kept and compared by identity, so any new drawable counts as the
        // filtered preview.
        StandIn.idleUntil("filtered preview", () -> preview.getBackground() != unfiltered);
        editor.findViewById(R.id.loopic_speed_tab).performClick();
        assertTrue(RecommendJobTest.showsText(editor.findViewById(R.id.loopic_filter_tab), "Filter"));   // the other tab keeps its word
        // The speed handler is called directly with the button view as its argument.
        editor.onClickSpeedButton(editor.findViewById(R.id.loopic_05_s));
        editor.findViewById(R.id.loopic_edit_gif_to_video_button).performClick();
        editor.findViewById(R.id.edit_top_common_arrow_next_button).performClick();

        // isFinishing turns true once the editor calls finish, which here happens after the
        // export.
        StandIn.idleUntil("GIF exported", editor::isFinishing);
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        byte[] gif = Files.readAllBytes(new File(result.getStringExtra("LOOPIC_RESULT_KEY")).toPath());
        assertEquals("GIF89a", new String(gif, 0, 6, StandardCharsets.US_ASCII));
        int control = 0;   // the first frame's graphic control extension: its delay in 1/100 s
        // The search looks for 0x21 0xF9, the GIF extension introducer followed by the graphic
        // control label, and stops at the first such pair.
        while (!(gif[control] == 0x21 && gif[control + 1] == (byte) 0xF9)) {
            control++;
        }
        // After the label come the block size at +2 and the packed flags at +3, so +4 is the low
        // byte of the little-endian delay. A value of 5 means 5/100 s, and it fits in that one
        // byte.
        assertEquals(5, gif[control + 4]);
        assertEquals(ThumbnailFilterPresets.presets[1], FilterEngine.getInstance().getOffScreenContext().engine.parameter.currentFilter);
        // The MP4 is found among the paths given to the media scanner; get() fails the test if
        // none ends in .mp4.
        String mp4 = ShadowMediaScannerConnection.getSavedPaths().stream().filter(path -> path.endsWith(".mp4")).findFirst().get();
        assertTrue(new File(mp4).length() > 0);
    }

    private static Bitmap frame(int color) {
        Bitmap b = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }
}
