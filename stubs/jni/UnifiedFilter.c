/*
 * Stands in for libUnifiedFilter (io.renravik.lib.unified.filter.UnifiedFilter), the GL filter
 * renderer: it keeps the input bitmap and draws it unfiltered into the output bitmap; every other
 * call is accepted and does nothing.
 */
#include "bitmaps.h"

static jobject input;

#define ACCEPT(name, ...) JNIEXPORT jint JNICALL Java_io_renravik_lib_unified_filter_UnifiedFilter_##name(JNIEnv *env, jobject self, ##__VA_ARGS__) { return 0; }

ACCEPT(nativeInitialize)
ACCEPT(nativeAppendFilter, jint id, jstring name, jobject options)
ACCEPT(nativeAppendHead, jint willDraw, jstring param)
ACCEPT(nativeAppendTail, jint willDraw, jstring param)
ACCEPT(nativeAppendComplete)
ACCEPT(nativeSetOption, jstring category, jobject options)
ACCEPT(nativeInvalidateParameter)
ACCEPT(nativeInvalidateInput)
ACCEPT(nativeUpdate, jint a, jint b, jint c, jint d, jint e, jint f, jint g, jint h, jint i, jint j, jint k, jint l, jint m, jint n, jint o, jint p, jboolean debug, jfloatArray matrix)
ACCEPT(nativeSetInternalScale, jfloat scale)
ACCEPT(nativeSetInputTexture, jint texture)
ACCEPT(nativeSetInputDirectByteBufferProxy, jint w, jint h, jobject buffer, jint format, jint lineSize)
ACCEPT(nativeDraw)

JNIEXPORT jint JNICALL Java_io_renravik_lib_unified_filter_UnifiedFilter_nativeSetInputBitmap(JNIEnv *env, jobject self, jobject bitmap) {
    if (input) (*env)->DeleteGlobalRef(env, input);
    input = bitmap ? (*env)->NewGlobalRef(env, bitmap) : NULL;
    return 0;
}

JNIEXPORT jint JNICALL Java_io_renravik_lib_unified_filter_UnifiedFilter_nativeDrawToBitmap(JNIEnv *env, jobject self, jobject output, jint orientation, jboolean flip) {
    if (input && output) bm_scale_into(env, input, output);
    return 0;
}

JNIEXPORT jint JNICALL Java_io_renravik_lib_unified_filter_UnifiedFilter_nativeFinalize(JNIEnv *env, jobject self) {
    return Java_io_renravik_lib_unified_filter_UnifiedFilter_nativeSetInputBitmap(env, self, NULL);
}
