/* Stands in for libPholarFilter (videosdklib FilterApplyWrapper, FilterAssetLoader): hands the pixels back unfiltered. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_nhn_android_videosdklib_util_FilterApplyWrapper_applyFilter(JNIEnv *env, jclass cls, jint type, jintArray src, jintArray dst, jint w, jint h) {
    jint *s = (*env)->GetIntArrayElements(env, src, NULL);
    (*env)->SetIntArrayRegion(env, dst, 0, w * h, s);
    (*env)->ReleaseIntArrayElements(env, src, s, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_nhn_android_videosdklib_util_FilterAssetLoader_nativeSetAssetManager(JNIEnv *env, jclass cls, jobject assets) {
}
