/*
 * Stand-in for libAiCore behind com.dorteto.deblocks.jnis.NativeClass: it holds no licence key, so
 * init finds every authorisation invalid and returns -8 (licence invalid or expired), and nothing
 * past init is reachable. The settings calls do nothing. Only the natives that the SDK's jobs reach
 * are here.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_dorteto_deblocks_jnis_NativeClass_init(
        JNIEnv *env, jclass c, jobject context, jobject assets, jstring modelPath, jstring authJsonContent)
{
    return -8;
}

JNIEXPORT jint JNICALL Java_com_dorteto_deblocks_jnis_NativeClass_setCpuMemory(JNIEnv *env, jobject o, jint cpu, jint mem)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_dorteto_deblocks_jnis_NativeClass_SetDectectNv21Facemode(JNIEnv *env, jobject o, jint mode) {}
JNIEXPORT void JNICALL Java_com_dorteto_deblocks_jnis_NativeClass_setDebugLog(JNIEnv *env, jobject o, jboolean debug) {}
JNIEXPORT void JNICALL Java_com_dorteto_deblocks_jnis_NativeClass_switchRetinaInFD(JNIEnv *env, jobject o, jboolean on) {}
JNIEXPORT void JNICALL Java_com_dorteto_deblocks_jnis_NativeClass_setRetinaFDCpuNum(JNIEnv *env, jobject o, jint num) {}
