/*
 * Stands in for libImageStabilizer (com.naver.android.pholar.util.imagestabilizer.ImageStabilizer):
 * hands each frame on unchanged, copying every input Mat (see opencv_java4.c) into its output Mat.
 */
#include <stdlib.h>
#include <string.h>
#include "bitmaps.h"

JNIEXPORT jint JNICALL Java_com_naver_android_pholar_util_imagestabilizer_ImageStabilizer_getStabilizedImages(JNIEnv *env, jobject self, jlongArray inputs, jlongArray outputs, jint count) {
    jlong *in = (*env)->GetLongArrayElements(env, inputs, NULL);
    jlong *out = (*env)->GetLongArrayElements(env, outputs, NULL);
    for (int i = 0; i < count; i++) {
        mat_t *src = (mat_t *) (intptr_t) in[i], *dst = (mat_t *) (intptr_t) out[i];
        free(dst->px);
        *dst = *src;
        dst->px = calloc((size_t) src->rows * src->cols + 1, sizeof(jint));
        memcpy(dst->px, src->px, (size_t) src->rows * src->cols * sizeof(jint));
    }
    (*env)->ReleaseLongArrayElements(env, inputs, in, JNI_ABORT);
    (*env)->ReleaseLongArrayElements(env, outputs, out, JNI_ABORT);
    return 1;
}
