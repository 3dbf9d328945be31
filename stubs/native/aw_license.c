/*
 * Stand-in for libaw_license, the licence logic behind
 * com.dorteto.adv.library.verifylicense.VLogic. It holds no licence and can get none: the device is
 * never licensed, and an apply is refused (97, "failed, try later"; the refusal's code and message
 * are read back from LicenseOnline, whose stand-in, aw_crypt, always gives them). Licence checking
 * is on, the channel is the online one (2), and the device id is a hash of this host's name and
 * machine type. The disable state follows the last status handed to reCheckDisable (0: enabled).
 * It touches no network. Only the natives that the SDK's jobs reach are here.
 */
#include <jni.h>
#include <stdio.h>
#include <sys/utsname.h>

static int disabled;

JNIEXPORT jint JNICALL Java_com_dorteto_adv_library_verifylicense_VLogic_init(JNIEnv *env, jclass c, jboolean closeVpn)
{
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_dorteto_adv_library_verifylicense_VLogic_getLicenseState(JNIEnv *env, jclass c)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dorteto_adv_library_verifylicense_VLogic_checkLicense(JNIEnv *env, jclass c)
{
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_dorteto_adv_library_verifylicense_VLogic_applyLicense(JNIEnv *env, jclass c)
{
    return 97;
}

JNIEXPORT void JNICALL Java_com_dorteto_adv_library_verifylicense_VLogic_reCheckApply(JNIEnv *env, jclass c, jint code)
{
}

JNIEXPORT jint JNICALL Java_com_dorteto_adv_library_verifylicense_VLogic_getChannelType(JNIEnv *env, jclass c)
{
    return 2;
}

/* 99: enabled, 100: enabled again (verify anew), 98: disabled */
JNIEXPORT jint JNICALL Java_com_dorteto_adv_library_verifylicense_VLogic_reCheckDisable(JNIEnv *env, jclass c, jint status)
{
    int was = disabled;
    disabled = status != 0;
    return disabled ? 98 : was ? 100 : 99;
}

JNIEXPORT jboolean JNICALL Java_com_dorteto_adv_library_verifylicense_VLogic_getDisableState(JNIEnv *env, jclass c)
{
    return disabled ? JNI_TRUE : JNI_FALSE;
}

/* FNV-1a of the host's name and machine type, as 16 hex digits */
JNIEXPORT jstring JNICALL Java_com_dorteto_adv_library_verifylicense_VLogic_getAwUuid(JNIEnv *env, jclass c)
{
    struct utsname u;
    unsigned long long h = 1469598103934665603ULL;
    char id[17];
    if (uname(&u) == 0) {
        for (const char *p = u.nodename; *p; p++) h = (h ^ (unsigned char) *p) * 1099511628211ULL;
        for (const char *p = u.machine; *p; p++) h = (h ^ (unsigned char) *p) * 1099511628211ULL;
    }
    snprintf(id, sizeof(id), "%016llx", h);
    return (*env)->NewStringUTF(env, id);
}
