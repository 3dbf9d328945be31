/*
 * Stand-in for libinitLib behind com.dorteto.init.InitUtils: its hardware whitelist knows no
 * device, so IsNormalHardware is false. Only the natives that the SDK's jobs reach are here.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_dorteto_init_InitUtils_IsNormalHardware(JNIEnv *env, jclass c)
{
    return JNI_FALSE;
}
