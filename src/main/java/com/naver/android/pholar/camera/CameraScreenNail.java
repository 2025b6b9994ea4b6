package com.naver.android.pholar.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * The view the camera preview is drawn into. The camera module starts the preview once the
 * surface is available; the activity fades it in (alpha) after a camera switch.
 */
public class CameraScreenNail extends TextureView implements TextureView.SurfaceTextureListener {

    public interface SurfaceListener {
        void onSurfaceReady(SurfaceTexture surface);
    }

    private SurfaceListener surfaceListener;

    public CameraScreenNail(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setSurfaceListener(SurfaceListener listener) {
        this.surfaceListener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceReady(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
