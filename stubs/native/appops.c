/*
 * Stand-in for the app's native library "appops" (libappops.so), built for this machine by the
 * Maven build. It has only what the Java side declares: rikka.appops.NativeBridge.init and
 * rikka.appops.remote.NativeAppOps.a0/a1/a2. What the real library does is hidden from the Java
 * side and stays hidden: init prepares nothing, a0 gives no string, a1 answers false, a2 does
 * nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_rikka_appops_NativeBridge_init(JNIEnv *env, jclass clazz) {
}

JNIEXPORT jstring JNICALL Java_rikka_appops_remote_NativeAppOps_a0(JNIEnv *env, jclass clazz, jint i) {
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_rikka_appops_remote_NativeAppOps_a1(JNIEnv *env, jclass clazz, jint i) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_rikka_appops_remote_NativeAppOps_a2(JNIEnv *env, jclass clazz, jint i, jobject obj, jobject obj2, jlong j) {
}
