package com.naver.android.pholar.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.sticker.sticker.StickerCategory;
import com.naver.android.pholar.sticker.sticker.StickerData;
import com.naver.android.pholar.sticker.sticker.StickerDrawer;
import com.naver.android.pholar.sticker.sticker.StickerView;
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

/** J44: the sticker drawer lists the server's categories, downloads one and places its stickers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class StickerJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void drawerDownloadsACategoryAndPlacesASticker() throws Exception {
        Journeys.logIn("naver-token-sora");
        StandIn.server().state().files.put("sticker-102-v2.zip", zip("0_tour/", "000_star", "001_moon"));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        StickerDrawer drawer = new StickerDrawer(screen, null);
        StickerView stickerView = new StickerView(screen, null);
        LinearLayout content = new LinearLayout(screen);
        content.addView(stickerView, new LinearLayout.LayoutParams(400, 400));
        content.addView(drawer);
        screen.setContentView(content);
        // What the photo editor that hosts the drawer does with a tapped sticker.
        drawer.setOnItemClickListener((parent, view, position, id) ->
                stickerView.addStickerFromFiles((StickerData.StickerInfo) parent.getItemAtPosition(position), 0));
        StandIn.idleUntil("sticker categories", () -> StickerCategory.TOUR.mInfo != null);
        assertEquals("tour", StickerCategory.TOUR.mInfo.title);

        LinearLayout tiles = drawer.findViewById(R.id.sticker_drawer_category);
        tiles.getChildAt(3).performClick();   // TOUR, the first downloadable category
        assertEquals("tour", ((TextView) drawer.findViewById(R.id.sticker_download_category_name)).getText().toString());
        drawer.findViewById(R.id.sticker_download_btn).performClick();
        GridView grid = drawer.findViewById(R.id.sticker_drawer_grid);
        StandIn.idleUntil("downloaded stickers", () -> grid.getAdapter().getCount() == 2);
        assertEquals(View.GONE, drawer.findViewById(R.id.sticker_drawer_download_view).getVisibility());

        grid.performItemClick(null, 1, 1);
        assertEquals(1, stickerView.stickers.size());
        assertTrue(stickerView.selectedSticker.label.endsWith("/001_moon.png"));
        assertNotNull(stickerView.selectedSticker.bitmap);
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
