/*
 * Stand-in for the game engine libaos4-jni (the engine and its renderer are not rebuilt here).
 * It implements every native method that the Java side declares and reports each call with its
 * arguments through android.util.Log under the tag "aos4-jni"; it draws nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define TAG "aos4-jni"

static void report(JNIEnv *env, const char *fmt, ...)
{
    char msg[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, TAG), (*env)->NewStringUTF(env, msg));
}

/* Reports a call that hands over a string, such as a path or a product id. */
static void reportString(JNIEnv *env, const char *name, jstring text, int value)
{
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    report(env, "%s %s %d", name, chars, value);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

/* Reports a touch call that hands over every pointer: "name id:x,y ... count". */
static void reportTouches(JNIEnv *env, const char *name, jintArray ids, jfloatArray xs, jfloatArray ys, jint count)
{
    char list[768] = "";
    int len = 0;
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
    jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
    for (int i = 0; i < count && len < (int) sizeof list - 40; i++)
        len += snprintf(list + len, sizeof list - len, "%d:%g,%g ", id[i], x[i], y[i]);
    report(env, "%s %s%d", name, list, count);
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_framework_OGLActivity_nativeMsg(JNIEnv *env, jobject self, jint res)
{
    report(env, "nativeMsg %d", res);
}

/* Answers n's decimal text: the stand-in holds none of the engine's texts. */
JNIEXPORT jstring JNICALL Java_com_framework_OGLActivity_nativeStr(JNIEnv *env, jobject self, jint n)
{
    char text[16];
    snprintf(text, sizeof text, "%d", n);
    report(env, "nativeStr %d", n);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT void JNICALL Java_com_framework_OGLActivity_nativeGG(JNIEnv *env, jobject self, jstring pid, jint price)
{
    reportString(env, "nativeGG", pid, price);
}

JNIEXPORT void JNICALL Java_com_framework_OGLView_nativeSetPath(JNIEnv *env, jobject self, jstring path)
{
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    report(env, "nativeSetPath %s", chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT void JNICALL Java_com_framework_OGLRenderer_nativeInit(JNIEnv *env, jclass cls, jint w, jint h)
{
    report(env, "nativeInit %d %d", w, h);
}

JNIEXPORT void JNICALL Java_com_framework_OGLRenderer_nativeRender(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_framework_OGLRenderer_nativeTouchesBegin(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jint count)
{
    report(env, "nativeTouchesBegin %d:%g,%g %d", id, x, y, count);
}

JNIEXPORT void JNICALL Java_com_framework_OGLRenderer_nativeTouchesEnd(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jint count)
{
    report(env, "nativeTouchesEnd %d:%g,%g %d", id, x, y, count);
}

JNIEXPORT void JNICALL Java_com_framework_OGLRenderer_nativeTouchesMove(JNIEnv *env, jclass cls, jintArray ids, jfloatArray xs, jfloatArray ys, jint count)
{
    reportTouches(env, "nativeTouchesMove", ids, xs, ys, count);
}

JNIEXPORT void JNICALL Java_com_framework_OGLRenderer_nativeTouchesCancel(JNIEnv *env, jclass cls, jintArray ids, jfloatArray xs, jfloatArray ys, jint count)
{
    reportTouches(env, "nativeTouchesCancel", ids, xs, ys, count);
}

JNIEXPORT void JNICALL Java_com_framework_OGLRenderer_nativeKeyDown(JNIEnv *env, jclass cls, jint key)
{
    report(env, "nativeKeyDown %d", key);
}

JNIEXPORT void JNICALL Java_com_framework_OGLRenderer_nativeOnPause(JNIEnv *env, jclass cls)
{
    report(env, "nativeOnPause");
}

JNIEXPORT void JNICALL Java_com_framework_OGLRenderer_nativeOnResume(JNIEnv *env, jclass cls)
{
    report(env, "nativeOnResume");
}

JNIEXPORT void JNICALL Java_com_framework_Cocos2dxAccelerometer_onSensorChanged(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z, jlong timestamp)
{
    report(env, "onSensorChanged %g %g %g %lld", x, y, z, (long long) timestamp);
}
