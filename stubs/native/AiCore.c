/*
 * Stand-in for libAiCore behind com.dorteto.deblocks.jnis.NativeClass: it holds no licence key, so
 * init finds every authorisation invalid and returns -8 (licence invalid or expired), so the app
 * reaches nothing past init. The settings calls do nothing; sorce scores two features by cosine
 * similarity, as the feature store's stand-in does. Only the natives that the SDK's jobs reach are
 * here.
 */
#include <jni.h>
#include "face_image.h"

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

JNIEXPORT jfloat JNICALL Java_com_dorteto_deblocks_jnis_NativeClass_sorce(
        JNIEnv *env, jobject o, jfloatArray feat1, jfloatArray feat2)
{
    jsize n1 = (*env)->GetArrayLength(env, feat1), n2 = (*env)->GetArrayLength(env, feat2);
    jsize n = n1 < n2 ? n1 : n2;
    jfloat *a = (*env)->GetFloatArrayElements(env, feat1, NULL), *b = (*env)->GetFloatArrayElements(env, feat2, NULL);
    jfloat similarity = fi_cosine(a, b, n);
    (*env)->ReleaseFloatArrayElements(env, feat1, a, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, feat2, b, JNI_ABORT);
    return similarity;
}
