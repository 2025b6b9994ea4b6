/* Pixel access for the native stand-ins: through the Java Bitmap methods, as any host runs them. */
#include <jni.h>
#include <stdlib.h>

static int bm_int(JNIEnv *env, jobject bm, const char *name) {
    jclass c = (*env)->GetObjectClass(env, bm);
    return (*env)->CallIntMethod(env, bm, (*env)->GetMethodID(env, c, name, "()I"));
}

static jintArray bm_pixels(JNIEnv *env, jobject bm, int w, int h) {
    jintArray px = (*env)->NewIntArray(env, w * h);
    jclass c = (*env)->GetObjectClass(env, bm);
    (*env)->CallVoidMethod(env, bm, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"), px, 0, w, 0, 0, w, h);
    return px;
}

static void bm_set_pixels(JNIEnv *env, jobject bm, jintArray px, int w, int h) {
    jclass c = (*env)->GetObjectClass(env, bm);
    (*env)->CallVoidMethod(env, bm, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"), px, 0, w, 0, 0, w, h);
}

/* Draws src into dst, scaled to dst's size (nearest pixel). */
static void bm_scale_into(JNIEnv *env, jobject src, jobject dst) {
    int sw = bm_int(env, src, "getWidth"), sh = bm_int(env, src, "getHeight");
    int dw = bm_int(env, dst, "getWidth"), dh = bm_int(env, dst, "getHeight");
    if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0) return;
    jintArray spx = bm_pixels(env, src, sw, sh);
    jint *s = (*env)->GetIntArrayElements(env, spx, NULL);
    jintArray dpx = (*env)->NewIntArray(env, dw * dh);
    jint *d = (*env)->GetIntArrayElements(env, dpx, NULL);
    for (int y = 0; y < dh; y++)
        for (int x = 0; x < dw; x++)
            d[y * dw + x] = s[(y * sh / dh) * sw + x * sw / dw];
    (*env)->ReleaseIntArrayElements(env, spx, s, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, dpx, d, 0);
    bm_set_pixels(env, dst, dpx, dw, dh);
}

/* The OpenCV Mat of the stand-ins (opencv_java4.c, ImageStabilizer.c): its size and type, and its pixels as Bitmap ints. */
#include <stdint.h>
typedef struct { jint rows, cols, type; jint *px; } mat_t;
