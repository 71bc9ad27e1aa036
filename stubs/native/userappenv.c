/*
 * Stand-in for the vendor's native library behind com.common.common.UserAppEnv, which cannot be
 * had. It implements the class's three native methods as the Java stand-in com.common.UserAppEnv
 * does: the data handed in comes back unchanged, as there is no native side to transform it.
 * Built into target/native/libuserappenv.so; com.common.UserAppEnv.initStaticLibrary loads it.
 */
#include <jni.h>

JNIEXPORT jobject JNICALL Java_com_common_common_UserAppEnv_jniCall(JNIEnv *env, jobject self,
        jstring name, jobject param) {
    return param;
}

JNIEXPORT jstring JNICALL Java_com_common_common_UserAppEnv_sendAndRecvByClient(JNIEnv *env,
        jobject self, jstring action, jstring key, jstring data, jint code) {
    return data;
}

JNIEXPORT jboolean JNICALL Java_com_common_common_UserAppEnv_sendDataByClient(JNIEnv *env,
        jobject self, jstring action, jstring key, jstring data, jint code) {
    return data != NULL ? JNI_TRUE : JNI_FALSE;
}
