package com.naver.android.pholar.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.naver.android.pholar.R;
import com.naver.android.pholar.endpage.EndFragment;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.naver.android.pholar.util.AutoPlaySettings;
import com.naver.android.pholar.videoplayer.PholarVideoPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** J49: a video in the feed and on the post page plays by the autoplay setting, from the server's play path; the post page's control pauses and plays it, and a tap on it paused opens the viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Viewer.class)
public class AutoPlayJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void videosPlayByTheAutoPlaySetting() throws Exception {
        Viewers.newFeedBus();
        String playPath = StandIn.baseUrl() + "/files/clip.mp4";
        AutoPlaySettings.setAutoPlayMode(1, 0);   // "always", as the setting screen stores it
        MyfeedActivity home = Viewers.home();
        PholarVideoPlayer inFeed = Viewers.feedRow(home, "Sprinklers").findViewById(R.id.layout_feed_post_body_content_cv_video);
        assertEquals(View.VISIBLE, inFeed.getVisibility());
        StandIn.idleUntil("play path", () -> StandIn.called("picVideoPlayPathV2"));
        Viewers.showVideos(inFeed, playPath);
        StandIn.idleUntil("playing in the feed", inFeed::isVideoPlaying);

        // A tap pauses the video in the feed; the next one opens its post page.
        Viewers.tap(inFeed.getVideoView());
        assertFalse(inFeed.isVideoPlaying());
        AutoPlaySettings.setAutoPlayMode(1, 2);   // "off"
        EndFragment post = Viewers.openPost(home, "Sprinklers");
        PholarVideoPlayer onPage = Viewers.find(post, R.id.videoPlayer, 0);
        Viewers.showVideos(onPage, playPath);
        StandIn.idleUntil("ready on the post page", onPage::isVideoReady);
        assertFalse(onPage.isVideoPlaying());
        View play = onPage.findViewById(R.id.btnVideoController);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertTrue(onPage.isVideoPlaying());

        // Paused by the control, the video keeps it (and its controls) past the controls' timeout:
        // a second press plays it again, and a tap on the paused video opens the viewer.
        play.performClick();
        assertFalse(onPage.isVideoPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertTrue(onPage.isVideoPlaying());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Viewers.tap(onPage.getVideoView());
        assertEquals(0, StandIn.awaitStarted(ImageViewerActivity.class).getIntExtra("position", -1));
    }
}
