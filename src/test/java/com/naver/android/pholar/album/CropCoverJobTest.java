/*
 * Picks a wide 1600 x 900 image as an album cover, crops it in the crop view, and creates an album
 * with it. The cropped file, tmp.jpg in the cache directory, must keep the photo's full height and
 * be as wide as the cover's aspect ratio allows. The server must store exactly those dimensions
 * and the same number of bytes, uploaded through the fixed photo host.
 */
package com.naver.android.pholar.album;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J45, J22: the crop view cuts the picked cover image to the album cover's aspect ratio; the album is created with it, uploaded to the photo host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Albums.class)
public class CropCoverJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void cropsPickedImageToCoverRatio() throws Exception {
        StandIn.serveFixedHosts();   // the photo host of the upload
        BaseActivity home = CreateAlbumJobTest.logInAsSora();
        ScreenNavigator.openAlbumSelection(home, "NORMAL", false, false);
        StandIn.idleUntil("create screen", () -> home.findViewById(R.id.txtCoverImage) != null
                && home.findViewById(R.id.loadingLayout).getVisibility() != android.view.View.VISIBLE);

        // The picker hands back a wide landscape photo.
        File photo = new File(home.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ScreenNavigator.openImagePreview(home, photo.getPath());
        // The OK tap needs the crop view laid out; a width of zero means it has not been measured
        // yet.
        StandIn.idleUntil("crop view", () -> home.findViewById(R.id.cropImageView) != null
                && home.findViewById(R.id.cropImageView).getWidth() > 0);
        home.findViewById(R.id.ok).performClick();

        // The cover label switching to the "change cover" text shows that the cropped image was
        // taken as the cover.
        StandIn.idleUntil("cropped cover shown", () -> home.findViewById(R.id.txtCoverImage) != null
                && home.getString(R.string.album_change_cover).equals(((TextView) home.findViewById(R.id.txtCoverImage)).getText().toString()));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to read the width and height of the cropped
        // file.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(home.getCacheDir(), "tmp.jpg").getPath(), bounds);
        // The cover frame is the screen width less 32 dp wide, and 437/360 times that high, so its
        // width to height ratio is 360:437.
        int cropHeight = (ScreenUtils.getScreenWidth() - DisplayUtil.dpToPx(32.0F)) * 437 / 360;
        // The whole height of the photo, as wide as the cover's ratio allows.
        assertEquals(900, bounds.outHeight);
        // Expected width is 900 × 360 / 437 ≈ 741.4. Integer division in the frame sizes and
        // rounding in the crop leave up to 2 px of slack.
        assertEquals(900f * (ScreenUtils.getScreenWidth() - DisplayUtil.dpToPx(32.0F)) / cropHeight, bounds.outWidth, 2f);

        ((android.widget.EditText) home.findViewById(R.id.albumName)).setText("Wide river");
        home.findViewById(R.id.createAlbum).performClick();
        StandIn.idleUntil("album created", () -> CreateAlbumJobTest.albumTitled("Wide river") != null);
        org.codehaus.jackson.JsonNode cover = CreateAlbumJobTest.albumTitled("Wide river").path("cover");
        // The server's cover width and height must equal the cropped file's.
        assertEquals(bounds.outWidth, cover.path("width").getIntValue());
        assertEquals(900, cover.path("height").getIntValue());
        // The uploaded file has the same byte length as tmp.jpg, so the cropped file is what went
        // to the photo host.
        assertEquals(StandIn.server().state().files.get(cover.path("file").getTextValue()).length, new File(home.getCacheDir(), "tmp.jpg").length());
    }
}
