/*
 * Sends share intents like those another app would send and follows them through the app to the
 * post composer under Robolectric. The share helper resolves each intent to SchemeActivity and
 * runs it. It then delivers the MyfeedActivity intent that follows to the home activity from
 * logIn, runs OtherAppProxyActivity with the intent home started, and waits for the proxy to
 * finish. Tests then check the proxy's result code and the PostInfoManager singleton. Successful
 * ones return RESULT_OK to home and expect LibraryActivity and then PostActivity to start. The
 * proxyIntent field carries the proxy's intent from share to receiveResult, so share must run
 * first.
 */
package com.naver.android.pholar.ratio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.naver.android.pholar.R;
import com.naver.android.pholar.edit.VideoEditJobTest;
import com.naver.android.pholar.library.LibraryActivity;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.post.PostActivity;
import com.naver.android.pholar.post.attachment.PicPostInfo;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.post.attachment.VideoPostItem;
import com.naver.android.pholar.scheme.SchemeActivity;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Media shared from another app go through OtherAppProxyActivity and ShareMediaHandler to the composer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ShareJobTest {
    @Rule public StandInRule standIn = new StandInRule();
    /**
     * Set up once per test in logIn and kept through every share in that test, so a second share
     * reaches this same activity through newIntent.
     */
    private ActivityController<MyfeedActivity> home;
    private Intent proxyIntent;

    @Before
    public void logIn() {
        // The shared files are written to the public Downloads directory, so storage permissions
        // are granted before any share is read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Journeys.logIn supplies the intent that opens the home screen already logged in.
        home = Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup();
    }

    /** A 40x30 JPEG file that another app shares. */
    private static Uri sharedFile(String name) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        file.getParentFile().mkdirs();
        // ImageIO writes a real 40x30 JPEG on the JVM, so the composer can read the width of 40
        // that the first test checks.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }

    /**
     * Sends the share as another app would (to the activity the manifest names for it), lets the
     * home screen hand it to the share proxy and returns the proxy once it has finished.
     */
    private Activity share(Intent send) {
        // Resolving through the package manager checks that the manifest routes this share to
        // SchemeActivity. With no match, target is null and the next line throws.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0);
        assertEquals(SchemeActivity.class.getName(), target.activityInfo.name);
        Robolectric.buildActivity(SchemeActivity.class, send).setup();
        // StandIn.awaitStarted returns the intent that was started. newIntent hands it to the
        // running home activity instead of building a second one.
        home.newIntent(StandIn.awaitStarted(MyfeedActivity.class));
        proxyIntent = StandIn.awaitStarted(OtherAppProxyActivity.class);
        Activity proxy = Robolectric.buildActivity(OtherAppProxyActivity.class, proxyIntent).setup().get();
        // The proxy finishes once the share has been imported, and its result code is read only
        // after that.
        StandIn.idleUntil("share imported", proxy::isFinishing);
        return proxy;
    }

    @Test
    public void sharedImagesGoOnToTheComposer() throws IOException {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, sharedFile("one.jpg")).putExtra(Intent.EXTRA_TEXT, "by the river");
        Activity proxy = share(send);
        assertEquals(Activity.RESULT_OK, shadowOf(proxy).getResultCode());
        // body takes the share's EXTRA_TEXT, and the list holds one item per shared stream.
        assertEquals("by the river", PostInfoManager.getInstance().body);
        assertEquals(1, PostInfoManager.getInstance().getPostInfoList().size());

        // A RESULT_OK with no data from the proxy sends home on to LibraryActivity. That activity
        // must be set up before PostActivity starts.
        shadowOf(home.get()).receiveResult(proxyIntent, Activity.RESULT_OK, null);
        Robolectric.buildActivity(LibraryActivity.class, StandIn.awaitStarted(LibraryActivity.class)).setup();
        StandIn.awaitStarted(PostActivity.class);
        PicPostInfo shared = (PicPostInfo) PostInfoManager.getInstance().getPostInfoList().get(0);
        assertTrue(shared.originalPath.endsWith("/one.jpg"));
        assertEquals(40, shared.originalWidth);

        Intent many = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(sharedFile("two.jpg"), sharedFile("three.jpg"))));
        assertEquals(Activity.RESULT_OK, shadowOf(share(many)).getResultCode());
        // Two items, not three, so the second share replaces the earlier list rather than adding
        // to it, with three.jpg second.
        assertEquals(2, PostInfoManager.getInstance().getPostInfoList().size());
        assertTrue(PostInfoManager.getInstance().getPostInfoList().get(1).originalPath.endsWith("/three.jpg"));
    }

    @Test
    public void aSharedVideoGoesOnToTheComposer() throws IOException {
        File clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "clip.mp4");
        clip.getParentFile().mkdirs();
        // The first argument, 8000, is the value later expected as the clip's encode end time.
        Files.write(clip.toPath(), VideoEditJobTest.mp4(8000, 320, 320));
        VideoEditJobTest.hostClip(clip.getPath());
        Activity proxy = share(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clip)));
        assertEquals(Activity.RESULT_OK, shadowOf(proxy).getResultCode());
        // isClip marks the composer state as a video post.
        assertTrue(PostInfoManager.getInstance().isClip);

        shadowOf(home.get()).receiveResult(proxyIntent, Activity.RESULT_OK, null);
        Robolectric.buildActivity(LibraryActivity.class, StandIn.awaitStarted(LibraryActivity.class)).setup();
        StandIn.awaitStarted(PostActivity.class);
        VideoPostItem shared = (VideoPostItem) PostInfoManager.getInstance().getPostInfoList().get(0);
        assertTrue(shared.originalPath.endsWith("/clip.mp4"));
        assertEquals(8000, shared.encodeParam.endTime);
    }

    /** A mixed share comes typed as any media ("*&#47;*"), which the code refuses on purpose: a post never mixes images and a video. */
    @Test
    public void imagesSharedWithAVideoAreRefused() throws IOException {
        Intent mixed = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(sharedFile("a.jpg"), sharedFile("b.mp4"))));
        Activity proxy = share(mixed);
        // The refusal shows the other_app_share_error_1 toast, cancels the proxy's result and
        // leaves the post list empty.
        assertEquals(proxy.getString(R.string.other_app_share_error_1), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(proxy).getResultCode());
        assertTrue(PostInfoManager.getInstance().getPostInfoList().isEmpty());
    }
}
