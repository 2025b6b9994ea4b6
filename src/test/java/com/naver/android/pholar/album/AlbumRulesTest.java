/*
 * Checks two rules that need no server: how AlbumEditText reads tags out of its text, and how
 * CropInfo maps a crop frame drawn over a scaled bitmap back to pixels of the original file.
 */
package com.naver.android.pholar.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.naver.android.helloyako.imagecrop.model.CropInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules album tags and cover crops rest on. */
@RunWith(RobolectricTestRunner.class)
public class AlbumRulesTest {

    @Test
    public void tagsAreReadFromHashWords() {
        AlbumEditText tags = new AlbumEditText(RuntimeEnvironment.getApplication(), null);
        // Words without a leading hash (dawn) and a bare hash are not tags. The repeated river is
        // listed once and makes collectTags return true. An underscore, a digit and non-Latin
        // letters all count as tag characters.
        tags.setText("#river #walk_2 dawn #river #길 #");
        ArrayList<String> found = new ArrayList<String>();
        assertTrue("a repeated tag is reported", tags.collectTags(found));
        assertEquals(Arrays.asList("river", "walk_2", "길"), found);

        tags.setText("#a #b #a #c #d");
        // Distinct tags in order are a, b, c, d; the limit of 3 keeps the first three, and the
        // repeated a is dropped, giving "#a #b #c".
        assertEquals("#a #b #c", tags.getRecentTags(3));
        ArrayList<String> none = new ArrayList<String>();
        tags.setText("no tags here");
        // Text with no tags returns false and adds nothing to the list.
        assertFalse(tags.collectTags(none));
        assertTrue(none.isEmpty());
    }

    @Test
    public void cropOnScreenMapsToTheOriginalsPixels() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The original is 800 x 400, so the bitmap shown 400 px wide is half its size before
            // the 0.5 scale is applied.
            Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Shown as a 400 px wide bitmap at scale 0.5, its corner at (0, 10); the frame at (50, 10), 100 x 50.
        CropInfo info = new CropInfo(0.5f, 400f, 10f, 0f, 10f, 50f, 100f, 50f);
        Bitmap cropped = info.getCroppedImage(file.getPath());
        // Each view pixel is 800 / 400 / 0.5 = 4 original pixels.
        assertEquals(400, cropped.getWidth());
        // The frame's 50 px height times 4 gives 200 original pixels, as its 100 px width gives
        // 400.
        assertEquals(200, cropped.getHeight());

        // A frame reaching past the picture is cut at its edge.
        Bitmap edge = new CropInfo(1f, 800f, 0f, 0f, 300f, 700f, 200f, 200f).getCroppedImage(file.getPath());
        // At scale 1 on an 800 px wide bitmap, one view pixel is one original pixel; only a 100 x
        // 100 part of the 200 x 200 frame lies inside the 800 x 400 picture.
        assertEquals(100, edge.getWidth());
        assertEquals(100, edge.getHeight());
    }
}
