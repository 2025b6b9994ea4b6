/*
 * Gives EGL callers an EGL10 with no device behind it. Once install has written one instance into
 * the static field that EGLContext.getEGL() returns, every create, get and current call hands back
 * the same three shared handles. Every boolean call returns true and eglGetError reports
 * EGL_SUCCESS, so error checks after each call pass. Only eglChooseConfig, and eglGetConfigs
 * through it, write into the caller's arrays; the query calls leave their value arrays as the
 * caller filled them.
 */
package com.naver.android.pholar.start;

import java.lang.reflect.Field;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * The device's EGL 1.0 (EGLContext.getEGL()), which the host lacks: it has no GPU, so displays,
 * configs, contexts and surfaces are plain handles that every call accepts. The off-screen filter
 * context (UnifiedFilterOffScreenContext) makes its context current with them; the filter
 * engine's drawing is its native stand-in's (stubs/jni/UnifiedFilter.c).
 */
final class HostEgl implements EGL10 {
    /** Puts this EGL where EGLContext.getEGL() reads it (after HostEgl.c let that class start). */
    static void install() throws ReflectiveOperationException {
        // Initialising EGLContext here runs its static initialiser now; if it ran later, it would
        // set EGL_INSTANCE over the value written below.
        Class.forName(EGLContext.class.getName(), true, EGLContext.class.getClassLoader());
        Field instance = EGLContext.class.getDeclaredField("EGL_INSTANCE");
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        // EGL_INSTANCE is static final, which Field.set refuses to change, so the value is written
        // through Unsafe at the field's static base and offset.
        unsafe.putObject(unsafe.staticFieldBase(instance), unsafe.staticFieldOffset(instance), new HostEgl());
    }

    /**
     * All callers share one handle of each kind, so a created context or surface is identical to
     * the current one and is a different object from EGL10's EGL_NO_ constants.
     */
    private static final EGLDisplay DISPLAY = new EGLDisplay() { };
    private static final EGLSurface SURFACE = new EGLSurface() { };
    private static final EGLContext CONTEXT = new EGLContext() {
        // The context carries no GL object, so getGL returns null.
        @Override public GL getGL() { return null; }
    };

    /**
     * Reports exactly one matching config whatever the attributes, so count needs at least one
     * slot. configs[0] gets a new config only when an array of size above zero is passed: a first
     * call with a null array returns a count of 1, and a second call gets the config.
     */
    @Override public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        count[0] = 1;
        if (configs != null && size > 0) {
            configs[0] = new EGLConfig() { };
        }
        return true;
    }
    @Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return true; }
    @Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) { return CONTEXT; }
    @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) { return SURFACE; }
    @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) { return SURFACE; }
    @Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) { return SURFACE; }
    @Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
    @Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
    /**
     * Returns true without writing value, so value[0] keeps whatever the caller stored there.
     */
    @Override public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) { return true; }
    /**
     * Passing null attributes lists the same single config.
     */
    @Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] count) { return eglChooseConfig(d, null, configs, size, count); }
    @Override public EGLContext eglGetCurrentContext() { return CONTEXT; }
    @Override public EGLDisplay eglGetCurrentDisplay() { return DISPLAY; }
    @Override public EGLSurface eglGetCurrentSurface(int readdraw) { return SURFACE; }
    @Override public EGLDisplay eglGetDisplay(Object display) { return DISPLAY; }
    @Override public int eglGetError() { return EGL_SUCCESS; }
    @Override public boolean eglInitialize(EGLDisplay d, int[] version) { return true; }
    @Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return true; }
    @Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return true; }
    /**
     * Every name queries to the empty string.
     */
    @Override public String eglQueryString(EGLDisplay d, int name) { return ""; }
    @Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return true; }
    @Override public boolean eglReleaseThread() { return true; }
    @Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
    @Override public boolean eglTerminate(EGLDisplay d) { return true; }
    @Override public boolean eglWaitGL() { return true; }
    @Override public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
