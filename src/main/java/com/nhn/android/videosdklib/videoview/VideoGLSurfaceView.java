package com.nhn.android.videosdklib.videoview;

import android.content.Context;

import com.nhn.android.videosdklib.FilterType;
import com.nhn.android.videosdklib.view.FilterRenderer;
import com.nhn.android.videosdklib.view.VideoGLView;

/**
 * Video preview with a live filter. The view takes the largest size of the chosen ratio that fits
 * the space it is given, and the video is centre-cropped into it.
 */
public class VideoGLSurfaceView extends VideoGLView {
    private final FilterRenderer filterRenderer;
    private int ratioWidth;
    private int ratioHeight;

    public VideoGLSurfaceView(Context context) {
        super(context);
        filterRenderer = new FilterRenderer(this);
        setRenderer(filterRenderer);
    }

    /** Null after destory(). */
    public MediaInterface getMediaInterface() {
        return filterRenderer.getMediaInterface();
    }

    /** Runs on the GL thread, where the filter nodes live. */
    public void setFilter(final FilterType type) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                filterRenderer.setFilter(type);
            }
        });
    }

    public void setVideoRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    /** Stops and frees the player and queues the GL nodes for release. */
    public void destory() {
        MediaInterface mediaInterface = filterRenderer.getMediaInterface();
        filterRenderer.release();
        if (mediaInterface != null) {
            mediaInterface.release();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if ((long) width * ratioHeight > (long) height * ratioWidth) {
            width = (int) ((long) height * ratioWidth / ratioHeight);
        } else {
            height = (int) ((long) width * ratioHeight / ratioWidth);
        }
        setMeasuredDimension(width, height);
    }
}
