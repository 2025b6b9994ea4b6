/*
 * Runs a filter engine off screen on a dedicated handler thread that owns its EGL context. The
 * constructor queues setup that initialises EGL, picks an RGBA8888 ES 2 config, creates a context
 * and a window surface over a SurfaceTexture, binds them, and initialises the engine. Callers then
 * post engine work through queue or queueDelayed so it runs on the thread where the context is
 * current. destroy tears everything down on that thread and quits it, after which isDestroyed
 * reports true.
 */
package io.renravik.lib.unified.filter;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class UnifiedFilterOffScreenContext  {
    static final String TAG = "OffScreenContext";
    /**
     * Volatile because destroy sets it to null on the handler thread while isDestroyed reads it
     * from others.
     */
    public volatile UnifiedFilter engine;
    Handler handler;
    HandlerThread handlerThread;

    // EGL components
    EGL10 mEGL;

    // Display
    EGLDisplay mEGLDisplay;
    EGLConfig[] mEGLConfigs;

    // Surface
    EGLConfig mEGLConfig;
    EGLSurface mEGLSurface;
    SurfaceTexture mEGLSurfaceTexture;

    // Context
    EGLContext mEGLContext;
    GL10 mGL;

    /**
     * Becomes true only at the end of the setup runnable; empty and destroy use it to avoid
     * discarding that setup.
     */
    AtomicBoolean initialized;

    public UnifiedFilterOffScreenContext() {
        this.engine = new UnifiedFilter();
        this.initialized = new AtomicBoolean(false);

        this.handlerThread = new HandlerThread("OffScreenContextThread");
        this.handlerThread.start();

        this.handler = new Handler(this.handlerThread.getLooper());
        // The setup runs on the handler thread because eglMakeCurrent binds the context to the
        // calling thread; engine calls made elsewhere would have no context.
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                int[] result = new int[2];

                // get display and initialization
                mEGL = (EGL10)EGLContext.getEGL();
                mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                mEGL.eglInitialize(mEGLDisplay, result);

                // choose a config
                mEGLConfig = chooseConfig();

                // create a context
                int[] eglContextAttribList = new int[]{
                        0x3098, // EGL14.EGL_CONTEXT_CLIENT_VERSION,
                        2,      // client version 2
                        EGL10.EGL_NONE,
                };

                mEGLContext = mEGL.eglCreateContext(mEGLDisplay, mEGLConfig, EGL10.EGL_NO_CONTEXT, eglContextAttribList);

                // create a surface
                // with dummy (-1) texture
                mEGLSurfaceTexture = new SurfaceTexture(-1);
                mEGLSurface = mEGL.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, mEGLSurfaceTexture, null);

                // bind context and surface
                mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
                // From here the context is current on this thread, so engine.initialize below can
                // issue GL calls.
                mGL = (GL10)mEGLContext.getGL();


                // init offscreen engine
                UnifiedFilterRenderParameter parameter = engine.parameter;
                engine.parameter.orientation = 1;
                parameter.displayOrientation = 1;

                // initialize engine
                engine.initialize();

                // mark as initialized
                initialized.set(true);
            }
        });
    }

    /**
     * Runs the work on the context thread. Once destroy has quit the thread, the post is refused
     * and the work is silently dropped.
     */
    public void queue(Runnable runnable) {
        if (this.handler != null) {
            this.handler.post(runnable);
        }
    }

    /**
     * postDelayed takes milliseconds, so the value passed as sec is a delay in milliseconds.
     */
    public void queueDelayed(Runnable runnable, int sec) {
        if (this.handler != null) {
            this.handler.postDelayed(runnable, sec);
        }
    }

    /**
     * Uses the usual two-call pattern: the first call with a null array only reports how many
     * configs match, and the second fills an array of that size. The first match is returned; if
     * nothing matches, the array is empty and indexing it throws.
     */
    private EGLConfig chooseConfig() {
        int[] num_config = new int[1];

        int[] configAttribs = new int[] {
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, 4, // OpenGL ES 2 bit
                EGL10.EGL_NONE
        };

        // get the size of configs
        this.mEGL.eglChooseConfig(this.mEGLDisplay, configAttribs, null, 0, num_config);

        int numConfigs = num_config[0];
        this.mEGLConfigs = new EGLConfig[numConfigs];

        // get the actual configs
        this.mEGL.eglChooseConfig(this.mEGLDisplay, configAttribs, this.mEGLConfigs, numConfigs, num_config);

        return this.mEGLConfigs[0];
    }

    /**
     * Discards queued work only after setup has finished, so it can never remove the setup
     * runnable itself.
     */
    public void empty() {
        if (this.initialized.get() == true) {

            // remove all callbacks
            this.handler.removeCallbacksAndMessages(null);
        }

    }

    public void destroy() {
        // Placed at the front so that, once setup has run, it runs before pending work, which it then discards.
        this.handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (!initialized.get()) {
                    // Setup has not run yet; wait behind it.
                    handler.post(this);
                    return;
                }

                // release engine
                handler.removeCallbacksAndMessages(null);
                engine.release();
                engine = null;

                // release surface
                mEGLSurfaceTexture.release();
                // The context is unbound before the surface and context are destroyed, and the
                // display is terminated last.
                mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
                mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
                mEGL.eglTerminate(mEGLDisplay);

                // finish thread
                handlerThread.quit();
                Log.e(TAG, "[OffScreenContext] destroy() -> complete");
            }
        });
    }

    /**
     * Returns true only after the destroy runnable has run on the handler thread, not as soon as
     * destroy() is called.
     */
    public boolean isDestroyed() {
        return this.engine == null;
    }

}
