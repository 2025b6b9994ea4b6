package com.naver.android.pholar.start;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The device's media decoder: Robolectric's answers the frames a test gives it, but not a frame
 * asked at another size with bitmap options (what ThumbnailUtils asks for a clip larger than the
 * thumbnail), where it returns null. This one scales the clip's frame to fit that size, keeping
 * its aspect ratio, as a device's decoder does.
 */
@Implements(MediaMetadataRetriever.class)
public class HostMediaRetriever extends ShadowMediaMetadataRetriever {
    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
            MediaMetadataRetriever.BitmapParams params) {
        Bitmap frame = getFrameAtTime(timeUs, option, params);
        if (frame == null) {
            return null;
        }
        float scale = Math.min((float) dstWidth / frame.getWidth(), (float) dstHeight / frame.getHeight());
        return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                Math.max(1, Math.round(frame.getHeight() * scale)), true);
    }
}
