package com.naver.android.pholar.sticker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.sticker.sticker.StickerCategory;
import com.naver.android.pholar.sticker.sticker.StickerDrawer;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J44 (part): the sticker drawer lists the server's categories and offers their download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class StickerJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void drawerListsTheServersCategories() throws Exception {
        Journeys.logIn("naver-token-sora");
        StandIn.server().state().files.put("sticker-102-v2.zip", zip("0_tour/", "000_star", "001_moon"));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        StickerDrawer drawer = new StickerDrawer(screen, null);
        screen.setContentView(drawer);
        StandIn.idleUntil("sticker categories", () -> StickerCategory.TOUR.mInfo != null);
        assertEquals("tour", StickerCategory.TOUR.mInfo.title);

        LinearLayout tiles = drawer.findViewById(R.id.sticker_drawer_category);
        tiles.getChildAt(3).performClick();   // TOUR, the first downloadable category
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.sticker_drawer_download_view).getVisibility());
        assertEquals("tour", ((TextView) drawer.findViewById(R.id.sticker_download_category_name)).getText().toString());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.sticker_download_btn).getVisibility());
        // The download itself (FileDownloadTask) stops on the host: httpclient 4.5 meets the
        // older org.apache.http.conn.ssl classes of android-all (see the report).
    }

    /** A category's zip: its folder, then per sticker the image, its shadow and its thumbnail. */
    static byte[] zip(String folder, String... stickers) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(folder));
            for (String sticker : stickers) {
                for (String suffix : new String[] {".png", "_s.png", "_thumb.png"}) {
                    zip.putNextEntry(new ZipEntry(folder + sticker + suffix));
                    zip.write(png());
                }
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] png() {
        Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
