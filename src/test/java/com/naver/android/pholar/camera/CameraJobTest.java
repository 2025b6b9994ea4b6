/*
 * Runs the camera journeys under Robolectric: a goCamera link opens the library, and its timeline
 * header buttons start CameraActivity for a photo, a loop or a video. Before each test the device
 * is prepared with a back camera, flash and focus modes, a 720p recording profile and a bound save
 * service; each test then grants only the permissions it needs. Results travel as intents from the
 * camera to the library and the editors, and the test passes each one on itself with receiveResult
 * or buildActivity. Photos are checked on disk and in the media store's insert log, and loop
 * frames pixel by pixel.
 */
package com.naver.android.pholar.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.edit.LoopicEditActivity;
import com.naver.android.pholar.edit.VideoFilterPreviewActivity;
import com.naver.android.pholar.library.LibraryActivity;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.post.PostActivity;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.scheme.SchemeActivity;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.DeviceMedia;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * J40: the camera, opened from the library that a goCamera link opens, on Robolectric's shadow
 * camera (a back camera with flash and continuous focus): a photo is saved and goes on to the
 * composer, a loop (with its stabilized frames) and a video go on to their editors; ratio, flash
 * and grid switch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the loop's frames are read pixel by pixel
@Config(application = StandInApp.class)
public class CameraJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Before
    public void setUp() {
        // Shadow state is reset between tests, so the device has to be prepared again before each
        // one.
        setUpDevice();
    }

    /**
     * The device: a back camera with flash, continuous focus and a 720p recording profile, and the
     * camera screen's bound save service.
     */
    static void setUpDevice() {
        // Camera 0 is a back camera mounted at 90 degrees.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The supported flash and focus values are written into camera 0's parameters. The camera
        // is then released, which leaves it free for the camera screen to open.
        Camera device = Camera.open(0);
        device.getParameters().set("flash-mode-values", "off,on,torch");
        device.getParameters().set("focus-mode-values", "auto,continuous-picture,continuous-video");
        device.release();
        // The 720p profile for camera 0 is MPEG-4 with H.264 at 8,000,000 bit/s, 30 fps and
        // 1280x720, with AAC audio at 128,000 bit/s, 48,000 Hz and 2 channels.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(15, CamcorderProfile.QUALITY_720P,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 8000000, 30, 1280, 720,
                MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2));
        // The host creates a bound service of the manifest and hands its binder over; Robolectric leaves that out.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaSaveService.class),
                Robolectric.buildService(MediaSaveService.class).create().get().onBind(null));
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Logs in, opens pholar://goCamera from another app and returns the library it opens. */
    static LibraryActivity openLibraryFromLink() {
        // Only storage permissions are granted here. Each test grants camera permissions itself,
        // and the refusal test grants none.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The logged-in home screen is already running when the goCamera link arrives through
        // SchemeActivity.
        ActivityController<MyfeedActivity> home = Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup();
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("pholar://goCamera?version=1"))).setup();
        StandIn.awaitStarted(MyfeedActivity.class);
        home.pause().resume();
        // awaitStarted yields the library's intent, and the library is built and set up from it
        // here.
        return Robolectric.buildActivity(LibraryActivity.class, StandIn.awaitStarted(LibraryActivity.class)).setup().get();
    }

    /** Taps a button of the timeline's header row (the list laid out at screen size first). */
    static void tapInTimelineHeader(LibraryActivity library, int id) {
        View list = library.findViewById(R.id.album_time_line_recycler_view);
        // A RecyclerView creates its rows only on layout, so measuring and laying it out at 320 by
        // 470 makes the header's buttons findable by id.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        library.findViewById(id).performClick();
    }

    /** Taps a camera button of the library and runs the camera screen it starts. */
    static CameraActivity openCamera(LibraryActivity library, int button) {
        tapInTimelineHeader(library, button);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, StandIn.awaitStarted(CameraActivity.class)).setup().get();
        // A condition that is always true just lets queued work, such as layout, run before the
        // camera is used.
        StandIn.idleUntil("camera laid out", () -> true);
        return camera;
    }

    @Test
    public void aPhotoIsSavedAndGoesOnToTheComposer() {
        DeviceMedia.install();
        grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        LibraryActivity library = openLibraryFromLink();
        CameraActivity camera = openCamera(library, R.id.timeline_header_camera_view);

        camera.getShutterButton().performClick();
        // The next button is enabled only once the photo has been saved.
        StandIn.idleUntil("photo saved", () -> camera.getNextImageView().isEnabled());
        camera.getNextImageView().performClick();
        StandIn.idleUntil("camera done", camera::isFinishing);

        Intent result = shadowOf(camera).getResultIntent();
        ArrayList<String> paths = result.getStringArrayListExtra("CAMERA_RESULT_KEY");
        assertEquals(1, paths.size());
        // The file must sit directly under Storage.DIRECTORY, be named IMG_ followed by groups of
        // 8, 6 and 3 digits with a .jpg ending, and not be empty.
        assertTrue(paths.get(0).matches(Storage.DIRECTORY + "/IMG_\\d{8}_\\d{6}_\\d{3}\\.jpg") && new File(paths.get(0)).length() > 0);
        ShadowContentResolver.InsertStatement inserted = shadowOf(camera.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserted.getUri());
        assertEquals(paths.get(0), inserted.getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));

        // Hands the camera's result to the library as if the camera had just returned. The library
        // then starts the composer with that photo as the first attachment.
        shadowOf(library).receiveResult(new Intent(library, CameraActivity.class), Activity.RESULT_OK, result);
        StandIn.awaitStarted(PostActivity.class);
        assertEquals(paths.get(0), PostInfoManager.getInstance().getPostInfoList().get(0).originalPath);
    }

    @Test
    public void aLoopAndAVideoGoOnToTheirEditors() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        LibraryActivity library = openLibraryFromLink();

        CameraActivity loopCamera = openCamera(library, R.id.timeline_header_loopic_view);
        // Six shutter taps are made, and the loop editor is awaited after the sixth.
        for (int i = 0; i < 6; i++) {
            loopCamera.getShutterButton().performClick();
        }
        Intent loop = StandIn.awaitStarted(LoopicEditActivity.class);
        List<Bitmap> shots = new ArrayList<>(MainApplication.getInstance().getPreviewBitmaps());
        List<Bitmap> steady = new ArrayList<>(MainApplication.getInstance().getSavedBitmaps());
        assertEquals(6, shots.size());
        // The stabilizer's frames come with the shots: new bitmaps (its stand-in hands the pixels on unchanged).
        assertEquals(6, steady.size());
        // Distinct bitmap objects with the same pixel at (8, 8) show that the frames were copied,
        // not shared.
        assertTrue(steady.get(5) != shots.get(5));
        assertEquals(shots.get(5).getPixel(8, 8), steady.get(5).getPixel(8, 8));
        LoopicEditActivity editor = Robolectric.buildActivity(LoopicEditActivity.class, loop).setup().get();
        View stabilize = editor.findViewById(R.id.loopic_edit_stabilizer_button);
        assertTrue(stabilize.isEnabled());
        // With stabilization on, the preview animation must use the stabilized frames, which is
        // checked by identity on frame 0.
        stabilize.performClick();
        assertEquals(editor.getString(R.string.loopic_stabilize_on), ShadowToast.getTextOfLatestToast());
        AnimationDrawable preview = (AnimationDrawable) editor.findViewById(R.id.preview_view).getBackground();
        assertSame(steady.get(0), ((BitmapDrawable) preview.getFrame(0)).getBitmap());
        editor.findViewById(R.id.edit_top_common_arrow_next_button).performClick();
        StandIn.idleUntil("GIF exported", editor::isFinishing);
        // The result extra is the path of the exported file, whose first six bytes must be the
        // GIF89a header.
        byte[] gif = Files.readAllBytes(new File(shadowOf(editor).getResultIntent().getStringExtra("LOOPIC_RESULT_KEY")).toPath());
        assertEquals("GIF89a", new String(gif, 0, 6, StandardCharsets.US_ASCII));

        CameraActivity videoCamera = openCamera(library, R.id.timeline_header_video_view);
        videoCamera.getShutterButton().performClick();
        // The first tap starts recording, and the second stops it and moves on to the filter
        // screen.
        assertTrue(videoCamera.isRecording());
        videoCamera.getShutterButton().performClick();
        Intent filter = StandIn.awaitStarted(VideoFilterPreviewActivity.class);
        String clip = PostInfoManager.getInstance().clipInfo.originalPath;
        assertTrue(clip.startsWith(Storage.DIRECTORY + "/VID_") && clip.endsWith(".mp4"));
        // The filter screen keeps the clip: it is the camera's result.
        shadowOf(videoCamera).receiveResult(filter, Activity.RESULT_OK, null);
        // The clip's path comes back as the first entry of the camera's result list.
        assertEquals(clip, shadowOf(videoCamera).getResultIntent().getStringArrayListExtra("CAMERA_RESULT_KEY").get(0));
    }

    @Test
    public void ratioFlashAndGridSwitch() {
        grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        CameraActivity camera = openCamera(openLibraryFromLink(), R.id.timeline_header_camera_view);
        // A new camera screen starts square.
        assertTrue(camera.isSquare());

        camera.getRatioButton().performClick();
        camera.getFlashView().performClick();
        camera.findViewById(R.id.camera_grid_button).performClick();

        assertFalse(camera.isSquare());
        // Reads the flash mode from the module's own camera device, which shows that the setting
        // reached the hardware parameters.
        Camera device = ((BaseCameraModule) camera.mCurrentModule).mCameraDevice;
        assertEquals(Camera.Parameters.FLASH_MODE_ON, device.getParameters().getFlashMode());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_gird_guide_view).getVisibility());
        // A new camera screen starts with the ratio and grid chosen last.
        CameraActivity again = Robolectric.buildActivity(CameraActivity.class, camera.getIntent()).setup().get();
        StandIn.idleUntil("camera laid out", () -> true);
        assertFalse(again.isSquare());
        assertEquals(View.VISIBLE, again.findViewById(R.id.camera_gird_guide_view).getVisibility());
    }

    @Test
    public void aRefusedCameraPermissionIsToldAndOpensNoCamera() {
        LibraryActivity library = openLibraryFromLink();
        tapInTimelineHeader(library, R.id.timeline_header_camera_view);
        // Every permission that was asked for is answered with a denial, under the library's own
        // request code, so the library handles it as the reply to its request.
        String[] asked = shadowOf(library).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        library.onRequestPermissionsResult(shadowOf(library).getLastRequestedPermission().requestCode, asked, refused);

        assertEquals(library.getString(R.string.permission_dialog_c_toast), ShadowToast.getTextOfLatestToast());
        Intent started;
        // Drains every recorded start. None may name a component, so no camera screen was opened.
        while ((started = shadowOf(library).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());   // only the system's permission dialog
        }
    }
}
