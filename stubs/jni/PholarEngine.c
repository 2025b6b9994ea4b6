/*
 * Stands in for libPholarEngine (videosdklib encoder.PholarEngine), the video encoder and frame
 * reader: encode and truncate copy the source file, combine joins the listed files, the media
 * info is read from the MP4 header (mvhd, tkhd), and each requested frame is a plain grey bitmap
 * of the asked size. Jobs finish at once; the progress poll then reports them complete.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { STATE_STOPPED = 3, STATE_COMPLETE = 4, STATE_FAILED = 5 };
static int state, progress;
static char media[4096];

#define F(name) Java_com_nhn_android_videosdklib_encoder_PholarEngine_##name

static int append(const char *from, FILE *out) {
    FILE *in = fopen(from, "rb");
    char buf[65536];
    size_t n;
    if (!in) return -1;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, n, out);
    fclose(in);
    return 0;
}

static int copy_job(JNIEnv *env, jstring jfrom, jstring jto) {
    const char *from = (*env)->GetStringUTFChars(env, jfrom, NULL);
    const char *to = (*env)->GetStringUTFChars(env, jto, NULL);
    FILE *out = fopen(to, "wb");
    int r = out ? append(from, out) : -1;
    if (out) fclose(out);
    (*env)->ReleaseStringUTFChars(env, jfrom, from);
    (*env)->ReleaseStringUTFChars(env, jto, to);
    state = r == 0 ? STATE_COMPLETE : STATE_FAILED;
    progress = r == 0 ? 100 : -1;
    return r;
}

JNIEXPORT jint JNICALL F(nativeEncode)(JNIEnv *env, jobject self, jstring from, jstring to, jobject p, jobject out) { return copy_job(env, from, to); }
JNIEXPORT jint JNICALL F(nativeTruncate)(JNIEnv *env, jobject self, jstring from, jstring to, jlong a, jlong b) { return copy_job(env, from, to); }

JNIEXPORT jint JNICALL F(nativeCombine)(JNIEnv *env, jobject self, jstring jlist, jstring jto) {
    const char *list = (*env)->GetStringUTFChars(env, jlist, NULL);
    const char *to = (*env)->GetStringUTFChars(env, jto, NULL);
    FILE *in = fopen(list, "r"), *out = fopen(to, "wb");
    char line[4200];
    int r = in && out ? 0 : -1;
    while (r == 0 && fgets(line, sizeof line, in)) {   /* file '<path>' */
        char *a = strchr(line, '\''), *b = strrchr(line, '\'');
        if (a && b > a) { *b = 0; r = append(a + 1, out); }
    }
    if (in) fclose(in);
    if (out) fclose(out);
    (*env)->ReleaseStringUTFChars(env, jlist, list);
    (*env)->ReleaseStringUTFChars(env, jto, to);
    state = r == 0 ? STATE_COMPLETE : STATE_FAILED;
    progress = r == 0 ? 100 : -1;
    return r;
}

JNIEXPORT void JNICALL F(nativeSetLog)(JNIEnv *env, jobject self, jboolean on) { }
JNIEXPORT jint JNICALL F(nativeSetSignature)(JNIEnv *env, jobject self, jint x, jint y, jobject bm) { return 0; }
JNIEXPORT void JNICALL F(nativeStop)(JNIEnv *env, jobject self) { state = STATE_STOPPED; }
JNIEXPORT jint JNICALL F(nativeSetEncodeParam)(JNIEnv *env, jobject self, jobject p) { return 0; }
JNIEXPORT jboolean JNICALL F(nativeSetAppName)(JNIEnv *env, jobject self, jbyteArray name) { return JNI_TRUE; }

JNIEXPORT jintArray JNICALL F(nativeGetEngineProcess)(JNIEnv *env, jobject self) {
    jint v[2] = { state, progress };
    jintArray r = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, r, 0, 2, v);
    return r;
}

JNIEXPORT jint JNICALL F(nativeOpenMedia)(JNIEnv *env, jobject self, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    FILE *f = fopen(path, "rb");
    snprintf(media, sizeof media, "%s", path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (!f) return -1;
    fclose(f);
    return 0;
}

JNIEXPORT jint JNICALL F(nativeCloseMedia)(JNIEnv *env, jobject self) { media[0] = 0; return 0; }

static unsigned long be(const unsigned char *p, int n) {
    unsigned long v = 0;
    while (n--) v = v << 8 | *p++;
    return v;
}

/* Walks the boxes of p[0..len): duration from mvhd, size from the first tkhd with one. */
static void scan(const unsigned char *p, long len, long *ms, int *w, int *h) {
    while (len >= 8) {
        long size = be(p, 4);
        const unsigned char *body = p + 8;
        if (size < 8 || size > len) return;
        if (!memcmp(p + 4, "moov", 4) || !memcmp(p + 4, "trak", 4)) scan(body, size - 8, ms, w, h);
        else if (!memcmp(p + 4, "mvhd", 4)) {
            int v1 = body[0] == 1;
            unsigned long scale = be(body + (v1 ? 20 : 12), 4);
            unsigned long dur = be(body + (v1 ? 24 : 16), v1 ? 8 : 4);
            if (scale) *ms = (long) (dur * 1000 / scale);
        } else if (!memcmp(p + 4, "tkhd", 4) && *w == 0) {
            const unsigned char *wh = body + (body[0] == 1 ? 88 : 76);
            *w = be(wh, 4) >> 16;
            *h = be(wh + 4, 4) >> 16;
        }
        p += size;
        len -= size;
    }
}

JNIEXPORT jboolean JNICALL F(nativeGetMediaInfo)(JNIEnv *env, jobject self, jobject info) {
    FILE *f = fopen(media, "rb");
    long ms = 0, len;
    int w = 0, h = 0, a, b, t;
    unsigned char *data;
    if (!f) return JNI_FALSE;
    fseek(f, 0, SEEK_END);
    len = ftell(f);
    fseek(f, 0, SEEK_SET);
    data = malloc(len > 0 ? len : 1);
    len = fread(data, 1, len, f);
    fclose(f);
    scan(data, len, &ms, &w, &h);
    free(data);
    for (a = w, b = h; b; t = a % b, a = b, b = t) { }
    jclass c = (*env)->GetObjectClass(env, info);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "nDuration", "I"), ms);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "nVideoDuration", "I"), ms);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "nAudioDuration", "I"), ms);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "nWidth", "I"), w);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "nHeight", "I"), h);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "nRatioX", "I"), a ? w / a : 0);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "nRatioY", "I"), a ? h / a : 0);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "nFrameNum", "I"), 30);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "nFrameDen", "I"), 1);
    return w > 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL F(nativeRequestFrameLists)(JNIEnv *env, jobject self, jlongArray times, jint n, jint rx, jint ry, jint w, jint h, jboolean fast, jstring method) {
    const char *name = (*env)->GetStringUTFChars(env, method, NULL);
    jmethodID cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), name, "(IJLandroid/graphics/Bitmap;II)V");
    jclass bc = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass cc = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb = (*env)->GetStaticObjectField(env, cc, (*env)->GetStaticFieldID(env, cc, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jmethodID create = (*env)->GetStaticMethodID(env, bc, "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    jmethodID erase = (*env)->GetMethodID(env, bc, "eraseColor", "(I)V");
    jlong *t = (*env)->GetLongArrayElements(env, times, NULL);
    (*env)->ReleaseStringUTFChars(env, method, name);
    for (int i = 0; i < n; i++) {
        jobject bm = (*env)->CallStaticObjectMethod(env, bc, create, w > 0 ? w : 1, h > 0 ? h : 1, argb);
        (*env)->CallVoidMethod(env, bm, erase, (jint) 0xff808080);
        (*env)->CallVoidMethod(env, self, cb, 0, t[i], bm, i, n);
        (*env)->DeleteLocalRef(env, bm);
        if ((*env)->ExceptionCheck(env)) break;
    }
    (*env)->ReleaseLongArrayElements(env, times, t, JNI_ABORT);
    if (!(*env)->ExceptionCheck(env)) (*env)->CallVoidMethod(env, self, cb, 3, (jlong) 0, NULL, n, n);
    return 0;
}

JNIEXPORT void JNICALL F(nativeCancelFrameLists)(JNIEnv *env, jobject self) { }
