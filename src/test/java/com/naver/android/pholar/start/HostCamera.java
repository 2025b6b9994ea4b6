package com.naver.android.pholar.start;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera: Robolectric's hands the picture callbacks an empty JPEG, which decodes to
 * nothing; this one hands the JPEG callback a picture of the camera's picture size (one colour a
 * shot), as a device's camera does.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {
    @RealObject private Camera camera;
    private int shots;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size != null ? size.width : 640, size != null ? size.height : 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40 * (shots++ % 6), 150, 200));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        jpeg.onPictureTaken(bytes.toByteArray(), camera);
    }
}
