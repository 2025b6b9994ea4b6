package com.naver.android.pholar.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.naver.android.pholar.R;
import com.naver.android.pholar.compose.ComposeJobTest;
import com.naver.android.pholar.edit.LoopicEditActivity;
import com.naver.android.pholar.edit.VideoEditJobTest;
import com.naver.android.pholar.library.LibraryActivity;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.post.PostActivity;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.testing.DeviceMedia;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * #26 (J37, J39, J40, J42, J43): a new post from the camera button of the home screen's tab bar,
 * through the library and the composer. Native graphics: the loop's frames are decoded from the
 * camera's JPEGs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StandInApp.class)
public class NewPostJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Before
    public void setUp() {
        CameraJobTest.setUpDevice();
    }

    /** The library that the camera button of the home screen's tab bar opens. */
    static LibraryActivity libraryFromTheTabBar(Intent home) {
        Robolectric.buildActivity(MyfeedActivity.class, home).setup().get().findViewById(R.id.main_tab_camera).performClick();
        return Robolectric.buildActivity(LibraryActivity.class, StandIn.awaitStarted(LibraryActivity.class)).setup().get();
    }

    /** Taps the timeline cell at that adapter position, then Next and Post; returns the post made. */
    static ObjectNode post(LibraryActivity library, int position, boolean editTheClip) {
        laidOut(library.findViewById(R.id.album_time_line_recycler_view)).findViewHolderForAdapterPosition(position).itemView.performClick();
        library.findViewById(R.id.library_next_button).performClick();
        return postFromTheComposer(editTheClip);
    }

    /** The list laid out on a tall screen, so that every row has its view. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** Opens the composer that was started, edits its clip when asked (the clip editor's Next), and posts. */
    static ObjectNode postFromTheComposer(boolean editTheClip) {
        List<ObjectNode> posts = StandIn.server().state().posts;
        int before = posts.size();
        PostActivity post = Robolectric.buildActivity(PostActivity.class, StandIn.awaitStarted(PostActivity.class)).setup().get();
        StandIn.idleUntil("composer", () -> post.findViewById(R.id.post_recycler_view) != null);
        if (editTheClip) {
            ComposeJobTest.editTheClip(post);
        }
        post.findViewById(R.id.post_done_button).performClick();
        StandIn.idleUntil("post made", () -> posts.size() == before + 1 && PostInfoManager.getInstance().getPostInfoList().isEmpty());
        return posts.get(before);
    }

    /**
     * #26: from the camera button of the home screen's tab bar, a photo and a device's clip from the
     * library, and a loop made in the camera, each go through the composer to a new post.
     */
    @Test
    public void aPhotoAClipAndALoopArePostedFromTheTabBarCameraButton() throws Exception {
        StandIn.serveFixedHosts();
        DeviceMedia.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        String dcim = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/DCIM/Camera";
        long day = 24 * 3600 * 1000L;
        DeviceMedia.photo(dcim, "sea.jpg", System.currentTimeMillis() - day, 0, 0);
        String clip = DeviceMedia.video(dcim, "clip.mp4", VideoEditJobTest.mp4(10000, 480, 480), 480, 480, System.currentTimeMillis() - 2 * day);
        VideoEditJobTest.hostClip(clip);
        Intent home = Journeys.logIn("naver-token-sora");

        ObjectNode photo = post(libraryFromTheTabBar(home), 2, false);   // the newest day's cell: the photo
        assertTrue(ShadowLog.getLogsForTag("AceClient").stream().anyMatch(l -> l.msg.contains(" click GNB/gnb/camera")));
        assertEquals("PIC", photo.path("attachments").path(0).path("type").getTextValue());

        ObjectNode clipPost = post(libraryFromTheTabBar(home), 4, true);
        assertEquals("CLIP", clipPost.path("attachments").path(0).path("type").getTextValue());

        LibraryActivity library = libraryFromTheTabBar(home);
        CameraJobTest.tapInTimelineHeader(library, R.id.timeline_header_loopic_view);
        Intent toCamera = StandIn.awaitStarted(CameraActivity.class);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        StandIn.idleUntil("camera laid out", () -> true);
        for (int i = 0; i < 6; i++) {
            camera.getShutterButton().performClick();
        }
        Intent toEditor = StandIn.awaitStarted(LoopicEditActivity.class);
        LoopicEditActivity editor = Robolectric.buildActivity(LoopicEditActivity.class, toEditor).setup().get();
        editor.findViewById(R.id.edit_top_common_arrow_next_button).performClick();
        StandIn.idleUntil("GIF exported", editor::isFinishing);
        shadowOf(camera).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        StandIn.idleUntil("camera done", camera::isFinishing);
        shadowOf(library).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        ObjectNode loop = postFromTheComposer(false);
        assertEquals("ANIGIF", loop.path("attachments").path(0).path("type").getTextValue());
    }
}
