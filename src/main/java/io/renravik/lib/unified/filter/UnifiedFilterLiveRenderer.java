/*
 * Shows a live camera preview through a filter engine on a GLSurfaceView and takes filtered still
 * captures from the same GL context. Camera frames go into an external OES texture wrapped by a
 * SurfaceTexture, and each new frame sets a flag and requests a render. The GL thread then either
 * draws the frame through the engine or runs a pending capture. Public calls only queue work onto
 * the GL thread, and atomic flags carry state between that thread and the camera and caller
 * threads. setSurfaceView must come first; until it does, startPreview, setFilter, capture, resume
 * and destroy do nothing.
 */
package io.renravik.lib.unified.filter;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as both the frame-available listener for the camera texture and the renderer for the view,
 * so frame arrival and drawing meet in one object.
 */
public class UnifiedFilterLiveRenderer implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
    static final String TAG = "LiveRenderer";
    /**
     * Every engine call in this class is made from a GL-thread callback or a queued event.
     */
    public UnifiedFilter engine = new UnifiedFilter();
    Handler handler;

    // State
    AtomicBoolean surfaceCreated;
    /**
     * Set when startPreview ran before an EGL context existed; consumed by onSurfaceCreated or
     * onSurfaceChanged, which retry with the stored camera.
     */
    AtomicBoolean startPreviewRequired;
    /**
     * Set on the GL thread by a queued capture request, and cleared when onDrawFrame consumes it.
     */
    AtomicBoolean takePicture;
    /**
     * Set by onFrameAvailable and cleared by onDrawFrame, so a render request with no new frame
     * draws nothing.
     */
    AtomicBoolean updateTexture;

    // Context
    GLSurfaceView surfaceView;
    SurfaceTexture surfaceTexture;
    /**
     * Single slot for the OES texture name; it holds -1 until createSurfaceTexture generates one.
     */
    int[] textureIDs;

    // Camera
    Camera camera;
    /**
     * The capture arguments are held here between the queued request and the draw that performs
     * it.
     */
    UnifiedFilter.CaptureResponse captureResponse;
    Bitmap input;

    Bitmap output;

    public UnifiedFilterLiveRenderer() {
        this.init();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the renderer must be built on a
     * thread that has one.
     */
    public void init() {
        Log.e(TAG, "[LiveRenderer] init()");
        this.handler = new Handler();

        this.surfaceCreated = new AtomicBoolean(false);
        this.startPreviewRequired = new AtomicBoolean(false);
        this.takePicture = new AtomicBoolean(false);
        this.updateTexture = new AtomicBoolean(false);
        this.surfaceView = null;
        this.surfaceTexture = null;
        this.textureIDs = new int[]{-1};
    }

    /**
     * Only meaningful on the GL thread, since the current EGL context is per thread.
     */
    public boolean hasEGLContext() {
        EGL10 eglApi = (EGL10) EGLContext.getEGL();
        EGLContext eglContext = eglApi.eglGetCurrentContext();
        return !eglContext.equals(EGL10.EGL_NO_CONTEXT);
    }

    /**
     * Only the first view is accepted. GLSurfaceView requires the client version to be set before
     * setRenderer, hence this order. With RENDERMODE_WHEN_DIRTY, frames are drawn only after
     * requestRender from onFrameAvailable.
     */
    public void setSurfaceView(GLSurfaceView surfaceView) {

        if (this.surfaceView != null) {
            return;
        }

        this.surfaceView = surfaceView;
        this.surfaceView.setPreserveEGLContextOnPause(true);
        this.surfaceView.setEGLContextClientVersion(2);
        this.surfaceView.setRenderer(this);
        this.surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Must run on the GL thread with a current context. The camera writes into this external
     * texture through the SurfaceTexture, and edge clamping with linear filtering is set before
     * any frame arrives.
     */
    public void createSurfaceTexture() {
        GLES20.glGenTextures(1, this.textureIDs, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureIDs[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // 실제 카메라 들어오는 부분
        this.surfaceTexture = new SurfaceTexture(this.textureIDs[0]);
        this.surfaceTexture.setOnFrameAvailableListener(this);
    }

    /**
     * The stored camera is what a deferred retry in onSurfaceCreated or onSurfaceChanged passes
     * back here.
     */
    public void startPreview(Camera camera) {
        Log.e(TAG, "[LiveRenderer] startPreview() -> begin");
        if (this.surfaceView == null) {
            return;
        }

        this.camera = camera;
        this.surfaceView.queueEvent(new Runnable() {

            @Override
            public void run() {
                try {
                    // With no context yet, this marks the start as pending instead of failing; the
                    // next surface callback replays it.
                    if (UnifiedFilterLiveRenderer.this.hasEGLContext() == false) {
                        Log.e(TAG, "[LiveRenderer] startPreview() -> no EGL context exists");
                        UnifiedFilterLiveRenderer.this.startPreviewRequired.set(true);
                        return;
                    }

                    if (UnifiedFilterLiveRenderer.this.surfaceTexture == null) {
                        UnifiedFilterLiveRenderer.this.createSurfaceTexture();
                    }

                    // The engine is initialised before it receives the texture. Input size is
                    // taken from the camera preview size, then the region of interest and all
                    // options are recomputed.
                    UnifiedFilterLiveRenderer.this.engine.initialize();
                    UnifiedFilterLiveRenderer.this.engine.setInputTexture(
                            UnifiedFilterLiveRenderer.this.textureIDs[0]
                    );

                    UnifiedFilterLiveRenderer.this.engine.parameter.inputSize.width = camera.getParameters().getPreviewSize().width;
                    UnifiedFilterLiveRenderer.this.engine.parameter.inputSize.height = camera.getParameters().getPreviewSize().height;
                    UnifiedFilterLiveRenderer.this.engine.parameter.updateRoI();
                    UnifiedFilterLiveRenderer.this.engine.parameter.invalidate();
                    UnifiedFilterLiveRenderer.this.engine.parameter.vignettingOption.invalidate();
                    UnifiedFilterLiveRenderer.this.engine.parameter.outfocusOption.invalidate();
                    UnifiedFilterLiveRenderer.this.engine.parameter.adjustOption.invalidate();
                    // setFilter queues another event, so the filter is applied after this event
                    // finishes.
                    UnifiedFilterLiveRenderer.this.setFilter(UnifiedFilterLiveRenderer.this.engine.parameter.currentFilter);

                    camera.setPreviewTexture(UnifiedFilterLiveRenderer.this.surfaceTexture);
                    camera.startPreview();
                    // Forces a first render so the view is drawn without waiting for the camera's
                    // first callback.
                    UnifiedFilterLiveRenderer.this.onFrameAvailable(null);

                } catch (Exception err) {
                    Log.e(TAG, "[LiveRenderer] startPreview() -> failed", err);
                } finally {
                    // Logged even when an exception was caught, so "complete" does not mean the
                    // preview started.
                    Log.e(TAG, "[LiveRenderer] startPreview() -> complete");
                }
            }
        });
    }

    /**
     * Both the assignment and the engine call run on the GL thread, next to the draws that read
     * them.
     */
    public void setFilter(UnifiedFilterItem filter) {
        if (this.surfaceView == null) {
            return;
        }

        this.surfaceView.queueEvent(new Runnable() {

            @Override
            public void run() {
                UnifiedFilterLiveRenderer.this.engine.parameter.currentFilter = filter;
                UnifiedFilterLiveRenderer.this.engine.setFilter(UnifiedFilterLiveRenderer.this.engine.parameter.currentFilter);
            }
        });
    }

    /**
     * Requires setSurfaceView to have been called. The change is posted to the GL thread, where
     * onSurfaceChanged reads the view size itself, so the arguments passed are not used.
     */
    public void setAsepectRatio(int aspectRatioMode) {

        this.surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Changing the mode only takes effect through the recomputation in
                // onSurfaceChanged below.
                UnifiedFilterLiveRenderer.this.engine.parameter.aspectRatioMode = aspectRatioMode;
                UnifiedFilterLiveRenderer.this.engine.parameter.outfocusOption.invalidate();
                // Calls the callback directly to recompute output size and region of interest; it
                // also replays any pending deferred preview start.
                UnifiedFilterLiveRenderer.this.onSurfaceChanged(null, UnifiedFilterLiveRenderer.this.surfaceView.getWidth(), UnifiedFilterLiveRenderer.this.surfaceView.getHeight());
            }
        });
    }

    /**
     * Only one capture can be pending. The outer check skips queueing while one is set, and the
     * inner check drops a second request that was queued before the first one ran. Dropped
     * requests never call their response.
     */
    public void capture(final Bitmap input, final Bitmap output, final UnifiedFilter.CaptureResponse captureResponse) {

        if (this.surfaceView == null) {
            return;
        }

        if (!this.takePicture.get()) {
            final UnifiedFilterLiveRenderer self = this;

            this.surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (self.takePicture.get()) {
                        return;
                    }
                    self.captureResponse = captureResponse;
                    self.input = input;
                    self.output = output;
                    self.takePicture.set(true);
                }
            });
        }
    }

    /**
     * Forwards to the view so the GL thread resumes; the EGL context was set to be preserved
     * across pause.
     */
    public void resume() {
        Log.e(TAG, "[LiveRenderer] resume()");
        if (this.surfaceView == null) {
            return;
        }

        this.surfaceView.onResume();
    }


    /**
     * The flags are cleared at once on the caller's thread so no pending draw or capture runs. The
     * SurfaceTexture and engine are released on the GL thread. A second call finds surfaceTexture
     * null and does nothing, and a later startPreview would create it again.
     */
    public void destroy() {
        if (this.surfaceView == null) {
            return;
        }

        this.startPreviewRequired.set(false);
        this.takePicture.set(false);
        this.updateTexture.set(false);

        this.surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (UnifiedFilterLiveRenderer.this.surfaceTexture != null) {
                    Log.e(TAG, "[LiveRenderer] destroy()");
                    UnifiedFilterLiveRenderer.this.surfaceTexture.release();
                    UnifiedFilterLiveRenderer.this.surfaceTexture = null;
                    UnifiedFilterLiveRenderer.this.engine.release();
                }
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.e(TAG, "[LiveRenderer] onSurfaceCreated()");

        // startPreview queues its work, so the retried start runs after this callback returns.
        if (this.startPreviewRequired.getAndSet(false) == true) {
            this.startPreview(this.camera);
        }

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.e(TAG, "[LiveRenderer] onSurfaceChanged()");

        // Reads the view size rather than the width and height arguments, which lets
        // setAsepectRatio call this with a null gl.
        this.engine.parameter.outputSize.width = this.surfaceView.getWidth();
        this.engine.parameter.outputSize.height = this.surfaceView.getHeight();
        this.engine.parameter.updateRoI();
        this.engine.parameter.invalidate();

        if (this.startPreviewRequired.getAndSet(false) == true) {
            this.startPreview(this.camera);
        }

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn until startPreview has created the SurfaceTexture, or after destroy has
        // cleared it.
        if (this.surfaceView == null || this.surfaceTexture == null) {
            return;
        }

        // A capture replaces the preview draw for this frame and does not latch a new camera
        // image. The onFrameAvailable call afterwards forces another render, which calls
        // updateTexImage, so the preview resumes without waiting for the camera.
        if (this.updateTexture.getAndSet(false) == true) {
            boolean shouldCapture = this.takePicture.getAndSet(false);
            if (shouldCapture) {

                // capture image
                this.engine.capture(this.input, this.output, this.captureResponse);

                // back to preview
                this.onFrameAvailable(null);
            } else {

                // live preview
                this.surfaceTexture.updateTexImage();
                // The texture transform must be read after updateTexImage, because it belongs to
                // the image just latched.
                this.surfaceTexture.getTransformMatrix(this.engine.parameter.matrixBuffer);
                this.engine.draw();

            }
        }

    }

    /**
     * The camera may call this on another thread, and code here calls it with null; either way it
     * only sets the flag and asks the view to render.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        this.updateTexture.set(true);
        if (this.surfaceView != null) {
            this.surfaceView.requestRender();
        }
    }
}
