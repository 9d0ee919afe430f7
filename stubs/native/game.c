/* Stand-in for the game's native library (the .so at jsonData's "soPath"): it implements
 * PlatformSDK's native methods, the game's answers, and hands what it receives to
 * android.util.Log under the tag "GameNative", so that a run shows it and a test reads it. */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "GameNative"), (*env)->NewStringUTF(env, line));
}

static const char *chars(JNIEnv *env, jstring s) {
    return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

JNIEXPORT void JNICALL
Java_com_zalvidor_shentu_PlatformSDK_onPayResult(JNIEnv *env, jclass cls, jint payType, jstring orderInfo) {
    char line[1024];
    snprintf(line, sizeof line, "onPayResult %d %s", payType, chars(env, orderInfo));
    logLine(env, line);
}

JNIEXPORT void JNICALL
Java_com_zalvidor_shentu_PlatformSDK_onWechatAuthResult(JNIEnv *env, jclass cls, jint errCode, jstring authCode) {
    char line[1024];
    snprintf(line, sizeof line, "onWechatAuthResult %d %s", errCode, chars(env, authCode));
    logLine(env, line);
}

JNIEXPORT void JNICALL
Java_com_zalvidor_shentu_PlatformSDK_onWeChatShare(JNIEnv *env, jclass cls, jboolean success) {
    logLine(env, success ? "onWeChatShare true" : "onWeChatShare false");
}

JNIEXPORT void JNICALL
Java_com_zalvidor_shentu_PlatformSDK_onHTPHeartBeat(JNIEnv *env, jclass cls, jint level, jbyteArray bytes, jint reqID, jbyteArray data) {
    char line[1024];
    jsize n = (*env)->GetArrayLength(env, bytes);
    jbyte *heart = (*env)->GetByteArrayElements(env, bytes, NULL);
    jbyte *json = (*env)->GetByteArrayElements(env, data, NULL);
    snprintf(line, sizeof line, "onHTPHeartBeat %d %.*s %d %.*s", level, (int) n, (char *) heart, reqID,
             (int) (*env)->GetArrayLength(env, data), (char *) json);
    (*env)->ReleaseByteArrayElements(env, bytes, heart, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, data, json, JNI_ABORT);
    logLine(env, line);
}
