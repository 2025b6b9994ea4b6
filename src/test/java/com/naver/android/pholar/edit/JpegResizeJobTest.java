/*
 * Checks JpegResize.resize on a 40 by 20 bitmap whose left half is red and right half blue, scaled
 * into a 10 by 5 target. A return of 0 and the colours at two sample points show that each half
 * kept its side.
 */
package com.naver.android.pholar.edit;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.naver.android.bitmap.jpegresize.JpegResize;
import com.naver.android.pholar.testing.StandInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J46: JpegResize draws a bitmap into a smaller one (no caller in the app uses it yet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class JpegResizeJobTest {
    @Test
    public void resizesIntoTheTargetBitmap() {
        Bitmap src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                src.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        Bitmap des = Bitmap.createBitmap(10, 5, Bitmap.Config.ARGB_8888);

        // Scaling is 4 to 1 both ways, so target x 2 maps near source x 8 (red, left of 20), x 7
        // maps near source x 28 (blue), and y 2 maps to row 8, inside the height.
        assertEquals(0, JpegResize.resize(src, des));
        assertEquals(Color.RED, des.getPixel(2, 2));
        assertEquals(Color.BLUE, des.getPixel(7, 2));
    }
}
