/*
 * Drives a GLSurfaceView frame loop that plays video through a VideoRenderer. Frames go straight
 * to a screen output or pass first through one selected filter node. Setup happens on the first
 * frame after the surface has a size, and a filter requested earlier is held as pending and
 * applied then. Changing the filter pauses drawing, detaches the old node and rewires the chain
 * renderer → filter → screen. Discarded nodes are queued in pendingTargets and destroyed at the
 * end of the next onDrawFrame, so GL cleanup runs on the GL thread.
 */
package com.nhn.android.videosdklib.view;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.nhn.android.videosdklib.FilterType;
import com.nhn.android.videosdklib.VideoSDK;
import com.nhn.android.videosdklib.gl.RenderNode;
import com.nhn.android.videosdklib.filter.BaseFilter;
import com.nhn.android.videosdklib.filter.ColorLookupFilter;
import com.nhn.android.videosdklib.filter.ColorLookupFilterAlt;
import com.nhn.android.videosdklib.filter.OverlayFilter;
import com.nhn.android.videosdklib.util.VideoLog;
import com.nhn.android.videosdklib.videoview.MediaInterface;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FilterRenderer implements GLSurfaceView.Renderer {
    private static final String LOG_TAG = "b";

    /**
     * Gates the draw block of onDrawFrame. pause and resume flip it under this object's lock.
     */
    private boolean rendering = false;

    private boolean initialized = false;
    private FilterType pendingFilterType = null;

    private GLSurfaceView glView;
    /**
     * Holds nodes waiting to be destroyed. It has its own lock, so addTarget can queue from any
     * thread without taking the renderer lock.
     */
    private List<RenderNode> pendingTargets;
    private int surfaceWidth, surfaceHeight;
    private VideoRenderer renderer;
    private ScreenOutput screenOutput;
    private BaseFilter filterNode;

    public FilterRenderer(GLSurfaceView glView) {
        this.glView = glView;
        pendingTargets = new ArrayList<>();

        renderer = new VideoRenderer(glView);
        if (surfaceWidth != 0 && surfaceHeight != 0) {
            renderer.setSurfaceSize(surfaceWidth, surfaceHeight);
        }
    }

    private boolean initialize() {
        // Returning false leaves initialized unset, so the next frame tries again.
        if ((surfaceWidth == 0 && surfaceHeight == 0) || renderer == null) {
            return false;
        }

        screenOutput = new ScreenOutput(glView);
        renderer.addTarget(screenOutput);

        // onDrawFrame already holds this lock, and Java monitors are reentrant, so calling
        // setFilter here works. screenOutput now exists, so the pending type is applied rather
        // than deferred again.
        if (pendingFilterType != null) {
            setFilter(pendingFilterType);
            pendingFilterType = null;
        }

        initialized = true;
        return true;
    }

    public void addTarget(RenderNode node) {
        synchronized (pendingTargets) {
            pendingTargets.add(node);
        }
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    private synchronized boolean isRendering() {
        return rendering;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            if (isRendering()) {
                if (!initialized && !initialize()) {
                    return;
                }

                // Read once into a local so that the null check and the call see the same object,
                // even if release, which does not take this lock, clears the field in between.
                VideoRenderer currentRenderer = renderer;
                if(currentRenderer != null){
                    currentRenderer.drawFrame();
                }
                BaseFilter currentFilter = filterNode;
                if (currentFilter != null) {
                    currentFilter.drawFrame();
                }
            }
        }

        // Runs even while paused, so nodes queued by release or setFilter are destroyed on the
        // next frame callback.
        synchronized (pendingTargets) {
            for (RenderNode ref : pendingTargets) {
                ref.destroy();
            }
            pendingTargets.clear();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        VideoLog.logDebug(LOG_TAG, "onSurfaceChanged w:" + width +" h:" +height);
        // Stored even before setup; a non-zero size is what allows initialize to proceed.
        this.surfaceWidth = width;
        this.surfaceHeight = height;

        if(renderer != null){
            renderer.setSurfaceSize(width, height);
        }

        if (screenOutput != null) {
            screenOutput.setRenderSize(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Drawing is enabled as soon as the surface exists; the chain itself is built on the first
        // frame that sees a size.
        resume();
    }

    public synchronized void pause() {
        rendering = false;
    }

    public synchronized void resume() {
        rendering = true;
    }

    /**
     * Nodes are not destroyed here; each one is queued for onDrawFrame. Pausing first skips the
     * draw block, while the frame loop still empties the queue.
     */
    public void release() {
        pause();
        if (renderer != null) {
            renderer.getMediaInterface().stop();

            addTarget(renderer);
            renderer = null;
        }

        if (screenOutput != null) {
            addTarget(screenOutput);
            screenOutput = null;
        }

        if (filterNode != null) {
            addTarget(filterNode);
            filterNode = null;
        }
    }

    public synchronized void setFilter(FilterType type) {
        // Before setup there is nothing to rewire, so only the type is remembered; a later call
        // replaces an earlier pending type.
        if (screenOutput == null || renderer ==null) {
            pendingFilterType = type;
            return;
        }

        pause();

        // Detaches whichever node currently receives the renderer's output: the old filter, which
        // is also queued for destruction, or the screen output when no filter was active.
        if (filterNode != null) {
            renderer.removeTarget(filterNode);
            addTarget(filterNode);
        } else {
            renderer.removeTarget(screenOutput);
        }

        // Each filter loads its table or overlay image from assets by name. NONE leaves no filter
        // node, so the screen is fed directly.
        switch (type) {
            case NONE:
                filterNode = null;
                break;
            case STAR:
                filterNode = new ColorLookupFilterAlt(VideoSDK.getAppContext(), "star.png");
                break;
            case CHILDREN:
                filterNode = new ColorLookupFilter(VideoSDK.getAppContext(), "children.png");
                break;
            case GREETING:
                filterNode = new ColorLookupFilterAlt(VideoSDK.getAppContext(), "greeting.png");
                break;
            case SECRET:
                filterNode = new ColorLookupFilterAlt(VideoSDK.getAppContext(), "secret.png");
                break;
            case JUPITER:
                filterNode = new OverlayFilter(VideoSDK.getAppContext(), "jupiter.png");
                break;
            case ALONE:
                filterNode = new OverlayFilter(VideoSDK.getAppContext(), "alone.png");
                break;
            case LIP:
                filterNode = new OverlayFilter(VideoSDK.getAppContext(), "lip.png");
                break;
            case THURSDAY:
                filterNode = new OverlayFilter(VideoSDK.getAppContext(), "thursday.png");
                break;
            case MARS:
                filterNode = new OverlayFilter(VideoSDK.getAppContext(), "mars.png");
                break;
            case PLANET:
                filterNode = new OverlayFilter(VideoSDK.getAppContext(), "planet.png");
                break;
            case BOA:
                filterNode = new OverlayFilter(VideoSDK.getAppContext(), "boa.png");
                break;
            case DREAM:
                filterNode = new OverlayFilter(VideoSDK.getAppContext(), "dream.png");
                break;
            default:
                throw new IllegalArgumentException("Unknown filter type:" + type.name());
        }

        // Rewires the chain as renderer → filter → screen, or renderer → screen for NONE, before
        // drawing resumes.
        if (filterNode != null) {
            renderer.addTarget(filterNode);
            filterNode.addTarget(screenOutput);
        } else {
            renderer.addTarget(screenOutput);
        }
        resume();
    }

    public MediaInterface getMediaInterface() {
        // Null after release has dropped the renderer.
        if(renderer == null)
            return null;
        return renderer.getMediaInterface();
    }
}
