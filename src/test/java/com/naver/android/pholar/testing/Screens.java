package com.naver.android.pholar.testing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves what a screen or dialog shows as a PNG under target/screens/, to be looked at. The test
 * class needs @GraphicsMode(NATIVE) and @Config(qualifiers = "w411dp-h891dp-xxhdpi") for a true picture.
 */
public final class Screens {
    private Screens() { }

    public static File save(Activity activity, String name) {
        return save(activity.getWindow().getDecorView(), name);
    }

    public static File save(Dialog dialog, String name) {
        return save(dialog.getWindow().getDecorView(), name);
    }

    public static File save(View root, String name) {
        return save(root, new File("target/screens", name + ".png"));
    }

    public static File save(View root, File png) {
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return png;
    }
}
