/*
 * Stand-in for libaw_crypt behind com.dorteto.crypt (LicenseOnline, AWUUID, DeviceInfoBean). The
 * online licence server it speaks for refuses every device: its last error is always -210 with a
 * message saying so, it names no retry interval (0), and a status request gets no reply (null).
 * It touches no network: the host set is only kept. This host shows it no chip or eMMC id (empty),
 * and the device info is sent as the hex of its text, as the stand-in has no key to encrypt it
 * with. Only the natives that the SDK's jobs reach are here.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char host[1024];

JNIEXPORT void JNICALL Java_com_dorteto_crypt_LicenseOnline_nativeSetHostUrl(JNIEnv *env, jclass c, jstring url)
{
    const char *u = url == NULL ? "" : (*env)->GetStringUTFChars(env, url, NULL);
    strncpy(host, u, sizeof(host) - 1);
    if (url != NULL) (*env)->ReleaseStringUTFChars(env, url, u);
}

JNIEXPORT jint JNICALL Java_com_dorteto_crypt_LicenseOnline_nativeGetTimeInterval(JNIEnv *env, jclass c)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dorteto_crypt_LicenseOnline_nativeGetErrorCode(JNIEnv *env, jclass c)
{
    return -210;
}

JNIEXPORT jstring JNICALL Java_com_dorteto_crypt_LicenseOnline_nativeGetErrorMsg(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, "licence refused by the stand-in licence server");
}

JNIEXPORT jstring JNICALL Java_com_dorteto_crypt_LicenseOnline_nativeGetStatus(JNIEnv *env, jclass c, jstring deviceJson)
{
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_dorteto_crypt_AWUUID_native_1get_1mtk_1id(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_dorteto_crypt_AWUUID_native_1get_1emmc_1id(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_dorteto_crypt_inner_DeviceInfoBean_nativeGetCryptDeviceInfo(JNIEnv *env, jobject o, jstring params)
{
    if (params == NULL) return NULL;
    const char *p = (*env)->GetStringUTFChars(env, params, NULL);
    size_t n = strlen(p);
    char *hex = malloc(2 * n + 1);
    for (size_t i = 0; i < n; i++) {
        hex[2 * i] = "0123456789abcdef"[(unsigned char) p[i] >> 4];
        hex[2 * i + 1] = "0123456789abcdef"[p[i] & 15];
    }
    hex[2 * n] = 0;
    (*env)->ReleaseStringUTFChars(env, params, p);
    jstring out = (*env)->NewStringUTF(env, hex);
    free(hex);
    return out;
}
