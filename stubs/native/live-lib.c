/*
 * Stand-in for liblive-lib, the infrared liveness engine behind com.dorteto.infrared.FaceDetect
 * (LiveSDKManager). It loads no model. A handle is a struct holding its settings and the faces of
 * its last call: detection finds a face in the NV21 frame as face_image.h says; the liveness calls
 * take the faces they are given (landmarks as five x then five y, or boxes x, y, width, height) and
 * score each from the contrast inside its box, as 40 * contrast - 20: a sharp face scores up to 20
 * (live above 8), a flat one down to -20 (fake below -15). The format argument turns the frame
 * clockwise when it is 90, 180 or 270. Only the natives that the SDK's jobs reach are here.
 */
#include <jni.h>
#include <stdint.h>
#include "face_image.h"

#define MAX_FACES 16

typedef struct {
    int min_side, debug_pics, n;
    float scale;
    fi_box box[MAX_FACES];
    int lm[MAX_FACES][10]; /* five x, then five y */
    float live[MAX_FACES];
} engine;

static int *nv21_pixels(JNIEnv *env, jbyteArray data, int cols, int rows, int deg, int *w, int *h)
{
    if (data == NULL) return NULL;
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    int *px = fi_nv21_argb((unsigned char *) d, (*env)->GetArrayLength(env, data), cols, rows, deg, 1, w, h);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return px;
}

static void keep_face(engine *e, const fi_box *b, const int *px, int w, int h)
{
    int lm[10];
    fi_landmarks(b, lm);
    e->box[e->n] = *b;
    for (int i = 0; i < 5; i++) {
        e->lm[e->n][i] = lm[2 * i];
        e->lm[e->n][5 + i] = lm[2 * i + 1];
    }
    e->live[e->n++] = 40 * fi_contrast(px, w, h, b->x0, b->y0, b->x1 - b->x0, b->y1 - b->y0) - 20;
}

JNIEXPORT jlong JNICALL Java_com_dorteto_infrared_FaceDetect_nativeCreateObject(JNIEnv *env, jclass c, jstring dir, jint type)
{
    engine *e = calloc(1, sizeof(engine));
    if (e == NULL) return 0;
    e->min_side = 40;
    e->scale = 1;
    return (jlong) (intptr_t) e;
}

JNIEXPORT void JNICALL Java_com_dorteto_infrared_FaceDetect_nativeDestroyObject(JNIEnv *env, jclass c, jlong fd)
{
    free((engine *) (intptr_t) fd);
}

JNIEXPORT void JNICALL Java_com_dorteto_infrared_FaceDetect_nativeSetScale(JNIEnv *env, jclass c, jlong fd, jfloat scale)
{
    ((engine *) (intptr_t) fd)->scale = scale;
}

JNIEXPORT void JNICALL Java_com_dorteto_infrared_FaceDetect_nativeSetFaceMinSide(JNIEnv *env, jclass c, jlong fd, jint side)
{
    ((engine *) (intptr_t) fd)->min_side = side;
}

JNIEXPORT void JNICALL Java_com_dorteto_infrared_FaceDetect_nativeSetDebugPics(JNIEnv *env, jclass c, jlong fd, jint v)
{
    ((engine *) (intptr_t) fd)->debug_pics = v;
}

JNIEXPORT jint JNICALL Java_com_dorteto_infrared_FaceDetect_nativeGetDebugPics(JNIEnv *env, jclass c, jlong fd)
{
    return ((engine *) (intptr_t) fd)->debug_pics;
}

/* settings this stand-in has no use for */
JNIEXPORT void JNICALL Java_com_dorteto_infrared_FaceDetect_nativeSetCpuNum(JNIEnv *env, jclass c, jint id, jint n) {}
JNIEXPORT void JNICALL Java_com_dorteto_infrared_FaceDetect_nativeSetFDType(JNIEnv *env, jclass c, jint t) {}
JNIEXPORT void JNICALL Java_com_dorteto_infrared_FaceDetect_nativeSetRunTimeType(JNIEnv *env, jclass c, jint t) {}
JNIEXPORT void JNICALL Java_com_dorteto_infrared_FaceDetect_nativeSetDebugLogMode(JNIEnv *env, jclass c, jboolean b) {}
JNIEXPORT void JNICALL Java_com_dorteto_infrared_FaceDetect_nativeSetMaxMode(JNIEnv *env, jclass c, jboolean b) {}

JNIEXPORT void JNICALL Java_com_dorteto_infrared_FaceDetect_nativeOnlyDetectFace(
        JNIEnv *env, jclass c, jlong fd, jbyteArray data, jint w, jint h, jint format)
{
    engine *e = (engine *) (intptr_t) fd;
    int fw, fh, *px = nv21_pixels(env, data, w, h, format, &fw, &fh);
    fi_box b;
    e->n = 0;
    if (fi_detect(px, fw, fh, e->min_side, &b)) keep_face(e, &b, px, fw, fh);
    free(px);
}

JNIEXPORT jint JNICALL Java_com_dorteto_infrared_FaceDetect_nativeGetFaceNumber(JNIEnv *env, jclass c, jlong fd)
{
    return ((engine *) (intptr_t) fd)->n;
}

/* x, y, width, height, five landmark x, five landmark y, score x 10000 */
JNIEXPORT jintArray JNICALL Java_com_dorteto_infrared_FaceDetect_nativeGetFace(JNIEnv *env, jclass c, jlong fd, jint i)
{
    engine *e = (engine *) (intptr_t) fd;
    if (i < 0 || i >= e->n) return NULL;
    fi_box *b = &e->box[i];
    jint v[15] = {b->x0, b->y0, b->x1 - b->x0, b->y1 - b->y0};
    for (int k = 0; k < 10; k++) v[4 + k] = e->lm[i][k];
    v[14] = (jint) lroundf(b->score * 10000);
    jintArray out = (*env)->NewIntArray(env, 15);
    (*env)->SetIntArrayRegion(env, out, 0, 15, v);
    return out;
}

JNIEXPORT jfloatArray JNICALL Java_com_dorteto_infrared_FaceDetect_nativeGetLivenessScore(JNIEnv *env, jclass c, jlong fd, jint i)
{
    engine *e = (engine *) (intptr_t) fd;
    if (i < 0 || i >= e->n) return NULL;
    jfloatArray out = (*env)->NewFloatArray(env, 1);
    (*env)->SetFloatArrayRegion(env, out, 0, 1, &e->live[i]);
    return out;
}

JNIEXPORT void JNICALL Java_com_dorteto_infrared_FaceDetect_nativeDetectLive(
        JNIEnv *env, jclass c, jlong fd, jbyteArray data, jint w, jint h, jint format, jfloatArray lmk)
{
    engine *e = (engine *) (intptr_t) fd;
    int fw, fh, *px = nv21_pixels(env, data, w, h, format, &fw, &fh);
    int n = lmk == NULL ? 0 : (*env)->GetArrayLength(env, lmk) / 10;
    e->n = 0;
    for (int i = 0; i < n && e->n < MAX_FACES; i++) {
        float l[10];
        fi_box b;
        (*env)->GetFloatArrayRegion(env, lmk, 10 * i, 10, l);
        if (fi_box_from_landmarks(l[0], l[5], l[1], l[6], l[8], l[9], &b)) keep_face(e, &b, px, fw, fh);
    }
    free(px);
}

JNIEXPORT void JNICALL Java_com_dorteto_infrared_FaceDetect_nativeDetectLiveByMask(
        JNIEnv *env, jclass c, jlong fd, jbyteArray data, jint w, jint h, jint format, jintArray boxes)
{
    engine *e = (engine *) (intptr_t) fd;
    int fw, fh, *px = nv21_pixels(env, data, w, h, format, &fw, &fh);
    int n = boxes == NULL ? 0 : (*env)->GetArrayLength(env, boxes) / 4;
    e->n = 0;
    for (int i = 0; i < n && e->n < MAX_FACES; i++) {
        jint r[4];
        (*env)->GetIntArrayRegion(env, boxes, 4 * i, 4, r);
        fi_box b = {r[0], r[1], r[0] + r[2], r[1] + r[3], 1};
        keep_face(e, &b, px, fw, fh);
    }
    free(px);
}
