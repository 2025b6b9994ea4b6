/*
 * Drives a profile icon change end to end under Robolectric against the StandIn server. It opens
 * the profile tab and goes through the edit screen to the picture dialog. It hands a PNG back as
 * the result of the GET_CONTENT picker and completes the crop. It then checks that member 1001's
 * icon gets an "icon-" name on the server, that the header's image URL points at that file, and
 * that the stored bytes decode as a bitmap. The same run deletes the icon through the dialog and
 * its confirm button, then reopens the edit screen to check that an image still shows. Each step
 * waits on a condition with StandIn.idleUntil, so the steps must run in this order.
 */
package com.naver.android.pholar.profile;

import static com.naver.android.pholar.profile.ProfileHeaderJobTest.view;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.profile.icon.ProfileEditFragment;
import com.naver.android.pholar.profile.icon.ProfileIconEditFragment;
import com.naver.android.pholar.standin.StandInState;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** J20: the member picks an image for the profile icon, crops it; the server keeps it and the header shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ProfileIconJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void changesIconFromAPickedImage() throws Exception {
        // The storage permissions are granted on the shadow application before any screen opens,
        // so the app's permission checks pass when the picture is chosen and read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity activity = ProfileHeaderJobTest.openProfileTab();
        view(activity, R.id.fp_icon).performClick();
        StandIn.idleUntil("profile edit", () -> activity.getCurrentFragment() instanceof ProfileEditFragment);
        view(activity, R.id.fpi_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dpie_select_pic).performClick();

        // The system's picker hands back a photo.
        File photo = new File(activity.getCacheDir(), "picked.png");
        // The 800x600 PNG is written before the result is delivered, because the picked Uri must
        // already point at a readable file.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The select-picture click must have started an activity for result. Its own intent is
        // passed back to receiveResult so the result reaches that request.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // A nonzero width on the crop base means the crop view has been laid out, so the complete
        // button is pressed only after that.
        StandIn.idleUntil("crop screen", () -> activity.getCurrentFragment() instanceof ProfileIconEditFragment
                && view(activity, R.id.fpic_crop_base).getWidth() > 0);
        view(activity, R.id.fpic_complete_button).performClick();

        // The Member object is read once and polled afterwards, so these waits rely on the server
        // updating this same object in place.
        StandInState.Member sora = StandIn.server().state().members.get(1001L);
        StandIn.idleUntil("icon uploaded", () -> sora.icon.startsWith("icon-"));
        activity.onBackPressed();
        // The URL must contain "/files/" plus the icon name, which ties the header's image to the
        // file just uploaded.
        StandIn.idleUntil("header shows the new icon", () -> view(activity, R.id.fp_icon) != null
                && ((UrlSetableRoundedImageView) view(activity, R.id.fp_icon)).getImageUrl().contains("/files/" + sora.icon));
        byte[] stored = StandIn.server().state().files.get(sora.icon);
        // Decoding the stored bytes shows that the upload held a real image and not only a name.
        assertNotNull(BitmapFactory.decodeByteArray(stored, 0, stored.length));

        // Delete photo: an upload with no file; the member has no icon and the screen says so.
        view(activity, R.id.fp_icon).performClick();
        StandIn.idleUntil("profile edit", () -> activity.getCurrentFragment() instanceof ProfileEditFragment);
        view(activity, R.id.fpi_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dpie_delete_pic).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The wait covers both sides: the server's icon field turning null and the fpi_delete view
        // being shown.
        StandIn.idleUntil("icon deleted", () -> sora.icon == null && view(activity, R.id.fpi_delete).isShown());

        // Opened again with no photo, the screen shows the no-photo image, as after the delete.
        activity.onBackPressed();
        // The test waits to leave the edit fragment first; otherwise the click on fp_icon could
        // reach the screen being left.
        StandIn.idleUntil("profile", () -> !(activity.getCurrentFragment() instanceof ProfileEditFragment));
        view(activity, R.id.fp_icon).performClick();
        StandIn.idleUntil("profile edit", () -> activity.getCurrentFragment() instanceof ProfileEditFragment);
        // With no icon on the server, the reopened edit screen must still set a drawable on
        // fpi_icon.
        assertNotNull(((ImageView) view(activity, R.id.fpi_icon)).getDrawable());
    }
}
