/*
 * Opens the image viewer from a post page and walks its pager. The tap on the second image must
 * open the viewer at index 1 and show the GIF. A swipe back must show the picture with its text
 * and let a pinch zoom it. Two swipes on must then reach the video at index 2, whose media player
 * gets the server's play path. page finds the fragment of a given type that is on screen at the
 * pager's current scroll, so each check reads the page in view.
 */
package com.naver.android.pholar.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.naver.android.pholar.R;
import com.naver.android.pholar.endpage.EndFragment;
import com.naver.android.pholar.videoplayer.PholarVideoPlayer;
import com.naver.android.pholar.videoplayer.PholarVideoView;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** J47: tapping an image on a post page opens the viewer at it; swiping shows the other images and the video; zoom. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Viewer.class)
public class ViewerJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    static View page(ImageViewerActivity viewer, Class<? extends Fragment> type) {
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages laid out side by side, so isShown alone can match
            // a page off screen; only the one whose left edge equals the pager's scrollX is in
            // view.
            if (type.isInstance(f) && f.getView() != null && f.getView().isShown()
                    && f.getView().getLeft() == ((ViewPager) viewer.findViewById(R.id.am_viewpager)).getScrollX()) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on screen");
    }

    @Test
    public void viewerShowsThePostsMediaAtTheTappedImage() throws Exception {
        Viewers.newFeedBus();
        EndFragment post = Viewers.openPost(Viewers.home(), "A day in the park");
        // J56: the tap went through StatLogger and NClicks to the statistics client (its stand-in logs it).
        assertTrue(ShadowLog.getLogsForTag("AceClient").stream().anyMatch(l -> l.msg.contains(" click Feed/content/thumb")));
        Viewers.tap(Viewers.find(post, R.id.mainImage, 1));
        ImageViewerActivity viewer = Viewers.awaitViewer();
        ViewPager pager = viewer.findViewById(R.id.am_viewpager);
        // Index 1 is the tapped image, not the post's first one.
        assertEquals(1, pager.getCurrentItem());
        ImageView gif = page(viewer, ImageFragment.class).findViewById(R.id.image_gif);
        // The still preview may come first: then the GIF fades in over it (a TransitionDrawable).
        StandIn.idleUntil("the GIF", () -> gif.getDrawable() instanceof GifDrawable || gif.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) gif.getDrawable()).getDrawable(1) instanceof GifDrawable);

        Viewers.swipe(pager, false);
        View picture = page(viewer, ImageFragment.class);
        assertEquals("The gate", ((TextView) picture.findViewById(R.id.body)).getText().toString());
        ImageView image = picture.findViewById(R.id.image);
        StandIn.idleUntil("the picture", () -> image.getDrawable() != null);
        float[] before = new float[9];
        // The matrix is copied before reading, so the later read cannot see a matrix the pinch
        // changed in place; index 0 of the values is the x scale.
        new Matrix(image.getImageMatrix()).getValues(before);
        Viewers.pinchOut(image);
        float[] after = new float[9];
        image.getImageMatrix().getValues(after);
        // A scale gain over 20% counts as zoomed, e.g. 1.0 must become more than 1.2.
        assertTrue("zoomed in: " + before[0] + " -> " + after[0], after[0] > before[0] * 1.2f);

        Viewers.swipe(pager, true);
        Viewers.swipe(pager, true);
        // From index 0, two swipes on reach index 2, the video.
        assertEquals(2, pager.getCurrentItem());
        PholarVideoPlayer player = page(viewer, VideoFragment.class).findViewById(R.id.videoPlayer);
        String playPath = StandIn.baseUrl() + "/files/clip.mp4";
        // The video is set up only after the server's play path call has been made.
        StandIn.idleUntil("play path", () -> StandIn.called("picVideoPlayPathV2"));
        Viewers.showVideos(player, playPath);
        PholarVideoView video = (PholarVideoView) player.getVideoView();
        StandIn.idleUntil("video ready", player::isVideoReady);
        // The player's data source is compared in Robolectric's DataSource form, the same key
        // showVideos registered its media info under.
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(playPath), org.robolectric.Shadows.shadowOf(video.getMediaPlayer()).getDataSource());
    }
}
