/* Stands in for libJpegResize (com.naver.android.bitmap.jpegresize.JpegResize): scales src into des. */
#include "bitmaps.h"

JNIEXPORT jint JNICALL Java_com_naver_android_bitmap_jpegresize_JpegResize_ResizeBitmap(JNIEnv *env, jclass cls, jobject src, jobject des, jint quality) {
    bm_scale_into(env, src, des);
    return 0;
}
