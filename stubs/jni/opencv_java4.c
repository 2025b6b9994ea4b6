/*
 * Stands in for libopencv_java4, OpenCV's Android native library (the org.opencv classes come from
 * OpenCV's AAR): only the members that OpenCVLoader.initDebug, Mat(rows, cols, type), its rows,
 * cols and release, and Utils.bitmapToMat/matToBitmap reach. A Mat holds the pixels it is given.
 */
#include "bitmaps.h"

JNIEXPORT jstring JNICALL Java_org_opencv_core_Core_getBuildInformation_10(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "OpenCV stand-in: a Mat holds the pixels it is given");
}

static void mat_size(mat_t *m, jint rows, jint cols) {
    free(m->px);
    m->rows = rows;
    m->cols = cols;
    m->px = calloc((size_t) (rows > 0 && cols > 0 ? rows * cols : 1), sizeof(jint));
}

JNIEXPORT jlong JNICALL Java_org_opencv_core_Mat_n_1Mat__III(JNIEnv *env, jclass cls, jint rows, jint cols, jint type) {
    mat_t *m = calloc(1, sizeof(mat_t));
    m->type = type;
    mat_size(m, rows, cols);
    return (jlong) (intptr_t) m;
}

JNIEXPORT jint JNICALL Java_org_opencv_core_Mat_n_1rows(JNIEnv *env, jclass cls, jlong addr) {
    return ((mat_t *) (intptr_t) addr)->rows;
}

JNIEXPORT jint JNICALL Java_org_opencv_core_Mat_n_1cols(JNIEnv *env, jclass cls, jlong addr) {
    return ((mat_t *) (intptr_t) addr)->cols;
}

JNIEXPORT void JNICALL Java_org_opencv_core_Mat_n_1delete(JNIEnv *env, jclass cls, jlong addr) {
    mat_t *m = (mat_t *) (intptr_t) addr;
    if (m) free(m->px);
    free(m);
}

/* The Mat takes the bitmap's size and pixels. */
JNIEXPORT void JNICALL Java_org_opencv_android_Utils_nBitmapToMat2(JNIEnv *env, jclass cls, jobject bitmap, jlong addr, jboolean unPremultiply) {
    mat_t *m = (mat_t *) (intptr_t) addr;
    int w = bm_int(env, bitmap, "getWidth"), h = bm_int(env, bitmap, "getHeight");
    mat_size(m, h, w);
    jintArray px = bm_pixels(env, bitmap, w, h);
    (*env)->GetIntArrayRegion(env, px, 0, w * h, m->px);
}

/* The bitmap, of the Mat's size, takes its pixels. */
JNIEXPORT void JNICALL Java_org_opencv_android_Utils_nMatToBitmap2(JNIEnv *env, jclass cls, jlong addr, jobject bitmap, jboolean premultiply) {
    mat_t *m = (mat_t *) (intptr_t) addr;
    if (bm_int(env, bitmap, "getWidth") != m->cols || bm_int(env, bitmap, "getHeight") != m->rows) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "bitmap and Mat differ in size");
        return;
    }
    jintArray px = (*env)->NewIntArray(env, m->rows * m->cols);
    (*env)->SetIntArrayRegion(env, px, 0, m->rows * m->cols, m->px);
    bm_set_pixels(env, bitmap, px, m->cols, m->rows);
}
