/*
 * Stands in for the native side of the device's EGL 1.0 bindings (com.google.android.gles_jni):
 * the class set-up of EGLImpl and GLImpl, so that javax.microedition.khronos.egl.EGLContext can
 * start; the host then hands out its own EGL (HostEgl.java, test code). Those javax classes come
 * from the class path's loader, not the app's, so the methods are bound there when the library
 * loads.
 */
#include <jni.h>

static void class_init(JNIEnv *env, jclass cls) { }

static void bind(JNIEnv *env, jobject loader, const char *name) {
    JNINativeMethod init = { "_nativeClassInit", "()V", class_init };
    jclass classes = (*env)->FindClass(env, "java/lang/Class");
    jclass c = (*env)->CallStaticObjectMethod(env, classes, (*env)->GetStaticMethodID(env, classes, "forName",
            "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;"), (*env)->NewStringUTF(env, name), JNI_FALSE, loader);
    (*env)->RegisterNatives(env, c, &init, 1);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    jclass loaders = (*env)->FindClass(env, "java/lang/ClassLoader");
    jobject system = (*env)->CallStaticObjectMethod(env, loaders,
            (*env)->GetStaticMethodID(env, loaders, "getSystemClassLoader", "()Ljava/lang/ClassLoader;"));
    bind(env, system, "com.google.android.gles_jni.EGLImpl");
    bind(env, system, "com.google.android.gles_jni.GLImpl");
    return JNI_VERSION_1_6;
}
