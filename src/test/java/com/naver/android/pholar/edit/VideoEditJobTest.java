/*
 * Drives the video editor from a recorded clip to its encoded result. It writes a bare MP4 header
 * into the cache and registers the clip's length, frame size and a middle frame with Robolectric's
 * media retriever and player shadows. It then hands the clip to the editor through PostInfoManager
 * and launches the activity. Tests tap filter thumbnails and drag the timeline selection with
 * dispatched touch events, then read the trim times and filter from the item's encodeParam.
 * openEditor sets the shared editor field, so each test calls it before any drag or touch helper.
 */
package com.naver.android.pholar.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.post.attachment.VideoPostItem;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J43: the video editor trims a recorded clip on the timeline, picks a filter and hands the encoded clip on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class VideoEditJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void videoEditorEncodesTheTrimmedFilteredClip() throws Exception {
        VideoPostItem item = openEditor();
        LinearLayout filters = editor.findViewById(R.id.apply_filter_thumbnail_linear_layout);
        // The layout holds one thumbnail per preset, so child 2 is preset 2.
        assertEquals(VideoFilterPresets.getInstance().presets.length, filters.getChildCount());
        filters.getChildAt(2).performClick();
        // Tapping a thumbnail writes that preset's filter type straight into the item's encode
        // parameters.
        assertEquals(VideoFilterPresets.getInstance().presets[2].filterType, item.encodeParam.filterType);

        // Moving the left edge 2 s into the 8 s clip should give 2000 to 8000 ms. The 150 ms
        // tolerance covers rounding when pixels are converted back to time.
        dragSelectionStart(2);   // seconds
        assertEquals(2000, item.encodeParam.startTime, 150);
        assertEquals(8000, item.encodeParam.endTime, 150);

        editor.findViewById(R.id.edit_top_common_arrow_next_button).performClick();
        // The editor finishes once encoding is done and its result is set, so finishing is the
        // signal to wait for.
        StandIn.idleUntil("encoded", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(new File(item.postingPath).length() > 0);
        assertEquals(2, item.filterIndex);
    }

    @Test
    public void trimShorterThanASecondKeepsOneSecond() throws Exception {
        VideoPostItem item = openEditor();
        // Moving the start to 7.9 s would leave 100 ms. The editor keeps at least one second, and
        // the end stays at 8000, so the start lands near 7000.
        dragSelectionStart(7.9f);
        assertEquals(1000, item.encodeParam.endTime - item.encodeParam.startTime, 150);
        assertEquals(8000, item.encodeParam.endTime, 150);
    }

    /**
     * Set by openEditor and read by dragSelectionStart and touch.
     */
    private VideoFilterPreviewActivity editor;

    /** Logs in and opens the editor on an 8 s clip as the camera does after recording. */
    private VideoPostItem openEditor() throws Exception {
        Journeys.logIn("naver-token-sora");
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The file is only a header with no samples, so hostClip must make the media classes
        // report its values.
        Files.write(clip.toPath(), mp4(8000, 320, 320));
        hostClip(clip.getPath());
        // What the camera does when a clip has been recorded (CameraActivity.startVideoFilterActivity).
        VideoPostItem item = new VideoPostItem(clip.getPath(), 0, 0, 0.0, 0.0, 0L);
        item.setAspectRatio(1, 1);
        // The launch intent carries no extras, so the clip reaches the editor through the
        // manager's clipInfo, which must be set before the activity is built.
        PostInfoManager.getInstance().clipInfo = item;
        editor = Robolectric.buildActivity(VideoFilterPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoFilterPreviewActivity.class)).setup().get();
        StandIn.idleUntil("player", () -> true);
        // Opens the trim tab so that the timeline and selection views used by dragSelectionStart
        // exist.
        editor.findViewById(R.id.apply_filter_section_tab).performClick();
        StandIn.idleUntil("timeline", () -> true);
        return item;
    }

    /**
     * The host's media decoder and player (MediaMetadataRetriever, MediaPlayer) read the clip as a
     * device's do: its size and length from its MP4 header, and its middle frame.
     */
    public static void hostClip(String path) throws IOException {
        ByteBuffer mp4 = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath()));
        int[] info = new int[3];   // duration (ms), width, height
        // Any field whose box is missing stays 0.
        readHeader(mp4, 0, mp4.limit(), info);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(info[1]));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(info[2]));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(info[0]));
        Bitmap frame = Bitmap.createBitmap(info[1], info[2], Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        // Frame times are in microseconds. For an 8000 ms clip this is 8000 * 1000 / 2 = 4,000,000
        // µs, the middle of the clip.
        ShadowMediaMetadataRetriever.addFrame(path, info[0] * 1000L / 2, frame);
        // The player gets the same duration, with 0 as MediaInfo's second argument.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(info[0], 0));
    }

    /** Walks the boxes of mp4[from..to): the length from mvhd, the size from the first tkhd that has one (version 0 boxes). */
    private static void readHeader(ByteBuffer mp4, int from, int to, int[] info) {
        // Each box starts with a 32-bit big-endian size and a 4-character type, so at least 8
        // bytes must remain before a header can be read.
        for (int at = from; at + 8 <= to; ) {
            int size = mp4.getInt(at);
            String type = new String(mp4.array(), at + 4, 4, java.nio.charset.StandardCharsets.US_ASCII);
            // A size under 8 would stop `at` from advancing, and one past `to` would read outside
            // the parent box, so the walk ends at the first such box.
            if (size < 8 || at + size > to) {
                return;
            }
            if (type.equals("moov") || type.equals("trak")) {
                // moov and trak only hold other boxes, so the walk recurses into their contents
                // after the 8-byte header.
                readHeader(mp4, at + 8, at + size, info);
            } else if (type.equals("mvhd")) {
                // In a version 0 mvhd, the timescale sits 12 bytes into the body and the duration
                // 16 bytes in. For the generated header, 8000 * 1000 / 1000 = 8000 ms. The long
                // arithmetic keeps duration * 1000 from overflowing.
                info[0] = (int) (mp4.getInt(at + 8 + 16) * 1000L / mp4.getInt(at + 8 + 12));
            } else if (type.equals("tkhd") && info[1] == 0) {
                // Width and height are 16.16 fixed-point values 76 and 80 bytes into a version 0
                // tkhd body. The unsigned shift keeps the integer part, so 320 << 16 reads back as
                // 320.
                info[1] = mp4.getInt(at + 8 + 76) >>> 16;
                info[2] = mp4.getInt(at + 8 + 80) >>> 16;
            }
            at += size;
        }
    }

    /** Drags the left edge of the selection on the timeline by that many seconds. */
    private void dragSelectionStart(float seconds) {
        View selection = editor.findViewById(R.id.section_control_view);
        // Pixels per second turns the wanted seconds into a drag distance.
        float perSecond = ((VideoSectionTimeLineView) editor.findViewById(R.id.section_timeline_view)).getPixelPerOneSec();
        int[] at = new int[2];
        selection.getLocationOnScreen(at);
        float y = at[1] + selection.getHeight() / 2f;
        // The drag starts 1 px inside the selection's left edge so the down event lands on it.
        touch(MotionEvent.ACTION_DOWN, at[0] + 1, y);
        // The drag moves in two steps, halfway and then the full distance, before lifting.
        touch(MotionEvent.ACTION_MOVE, at[0] + seconds * perSecond / 2, y);
        touch(MotionEvent.ACTION_MOVE, at[0] + seconds * perSecond, y);
        touch(MotionEvent.ACTION_UP, at[0] + seconds * perSecond, y);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        // Queued work runs after each event, so the view sees each step before the next one.
        StandIn.idleUntil("touch", () -> true);
    }

    /** An MP4 header as a camera writes it: a movie of the given length and one track of the given size. */
    public static byte[] mp4(int durationMs, int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // 16-byte ftyp box: size, the type and brand text, and a minor version of 0.
        out.writeInt(16); out.writeBytes("ftypisom"); out.writeInt(0);
        // moov size is its 8-byte header plus the 108-byte mvhd plus trak (8 + 92) = 216.
        out.writeInt(8 + 108 + 8 + 92); out.writeBytes("moov");
        out.writeInt(108); out.writeBytes("mvhd");
        // Version/flags, creation and modification times are 0, the timescale is 1000 and the
        // duration is in milliseconds. That is 8 + 20 + 80 padding = 108 bytes, matching the
        // offsets readHeader uses.
        out.writeInt(0); out.writeInt(0); out.writeInt(0); out.writeInt(1000); out.writeInt(durationMs);
        out.write(new byte[80]);
        out.writeInt(8 + 92); out.writeBytes("trak");
        out.writeInt(92); out.writeBytes("tkhd");
        // 76 zero bytes put width and height at body offsets 76 and 80, so the tkhd totals 8 + 76
        // + 8 = 92 bytes.
        out.write(new byte[76]);
        out.writeInt(width << 16); out.writeInt(height << 16);
        return bytes.toByteArray();
    }
}
