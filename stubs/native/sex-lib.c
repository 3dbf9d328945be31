/*
 * Stand-in for libsex-lib, the face engine behind com.dorteto.faceSDK.FaceDetect (SDKManager):
 * finds a face as face_image.h says, measures blur and RGB liveness from the contrast inside a
 * box, turns NV21 frames into Bitmaps and makes features. It loads no model. Only the natives that
 * the SDK's jobs reach are here.
 * - A handle is a struct holding the per-engine settings (minimum face side, scale).
 * - Boxes given to the blur and liveness calls are x, y, width, height, as every caller passes.
 * - nativeNv21ToBitmap(ByScale) take the frame's height before its width, as every caller passes
 *   them, and turn the frame clockwise by the given degrees.
 * - A feature is the inner 70% of the face box (found again from its landmarks) cut into a
 *   16-column grid of cells (256 cells, 512 for recognition type 1), each cell's mean luminance,
 *   centred and scaled to unit length; the mask feature does the same down to above the mouth.
 * Blur is 1 - contrast (above 0.8 too blurred), RGB liveness is the contrast (live above 0.7).
 */
#include <jni.h>
#include <stdint.h>
#include "face_image.h"

typedef struct { int min_side; float scale; } engine;

static int fr_type; /* 1: 512-float features; 5: 512-float mask features */

static int *nv21_pixels(JNIEnv *env, jbyteArray data, int cols, int rows, int deg, float scale, int *w, int *h)
{
    if (data == NULL) return NULL;
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    int *px = fi_nv21_argb((unsigned char *) d, (*env)->GetArrayLength(env, data), cols, rows, deg, scale, w, h);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return px;
}

static int *bitmap_pixels(JNIEnv *env, jobject bmp, int *w, int *h)
{
    if (bmp == NULL) return NULL;
    jclass cls = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    if (*w <= 0 || *h <= 0) return NULL;
    jintArray arr = (*env)->NewIntArray(env, *w * *h);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           arr, 0, *w, 0, 0, *w, *h);
    int *px = malloc(sizeof(int) * (size_t) *w * *h);
    (*env)->GetIntArrayRegion(env, arr, 0, *w * *h, px);
    (*env)->DeleteLocalRef(env, arr);
    return px;
}

static jobject new_bitmap(JNIEnv *env, jobject config, int *px, int w, int h)
{
    if (px == NULL) return NULL;
    jclass cls = (*env)->FindClass(env, "android/graphics/Bitmap");
    jmethodID create = (*env)->GetStaticMethodID(env, cls, "createBitmap",
                                                 "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    jintArray arr = (*env)->NewIntArray(env, w * h);
    (*env)->SetIntArrayRegion(env, arr, 0, w * h, px);
    free(px);
    return (*env)->CallStaticObjectMethod(env, cls, create, arr, w, h, config);
}

/* adds the face, if any, to the list as a FaceJNIInfo: box, score, no mask, helmet, eye or track
   state, ten landmark ints, then landmark score, yaw, pitch, roll and head state, all 0 */
static void detect_into(JNIEnv *env, jlong ptr, int *px, int w, int h, jobject list)
{
    fi_box b;
    int found = fi_detect(px, w, h, ((engine *) (intptr_t) ptr)->min_side, &b);
    free(px);
    if (!found || list == NULL) return;
    jclass cls = (*env)->FindClass(env, "com/dorteto/faceSDK/FaceJNIInfo");
    jobject info = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(IIIIFIIIII)V"),
                                     b.x0, b.y0, b.x1, b.y1, b.score, 0, 0, 0, 0, 0);
    jmethodID setLandmark = (*env)->GetMethodID(env, cls, "setLandmark", "(I)V");
    jmethodID setlmExStatus = (*env)->GetMethodID(env, cls, "setlmExStatus", "(F)V");
    int lm[10];
    fi_landmarks(&b, lm);
    for (int i = 0; i < 10; i++) (*env)->CallVoidMethod(env, info, setLandmark, lm[i]);
    for (int i = 0; i < 5; i++) (*env)->CallVoidMethod(env, info, setlmExStatus, 0.0f);
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "add",
                                                             "(Ljava/lang/Object;)Z"), info);
}

static jfloatArray feature(JNIEnv *env, jobject bmp, jfloatArray rect, int mask)
{
    if (rect == NULL || (*env)->GetArrayLength(env, rect) < 10) return NULL;
    float l[10];
    fi_box b;
    (*env)->GetFloatArrayRegion(env, rect, 0, 10, l);
    if (!fi_box_from_landmarks(l[0], l[1], l[2], l[3], l[7], l[9], &b)) return NULL;
    int bw = b.x1 - b.x0, bh = b.y1 - b.y0; /* the inner 70% of the box: the face without its outline */
    b.x0 += bw * 15 / 100;
    b.x1 -= bw * 15 / 100;
    b.y1 = mask ? (int) ((l[5] + l[7]) / 2) : b.y1 - bh * 15 / 100; /* mask: down to between nose and mouth */
    b.y0 += bh * 15 / 100;
    int w, h, *px = bitmap_pixels(env, bmp, &w, &h);
    if (px == NULL) return NULL;
    int len = (fr_type == 1 || (mask && fr_type == 5)) ? 512 : 256, rows = len / 16;
    float f[512];
    double mean = 0, norm = 0;
    for (int k = 0; k < len; k++) {
        int cx0 = b.x0 + (b.x1 - b.x0) * (k % 16) / 16, cx1 = b.x0 + (b.x1 - b.x0) * (k % 16 + 1) / 16;
        int cy0 = b.y0 + (b.y1 - b.y0) * (k / 16) / rows, cy1 = b.y0 + (b.y1 - b.y0) * (k / 16 + 1) / rows;
        if (cx1 <= cx0) cx1 = cx0 + 1;
        if (cy1 <= cy0) cy1 = cy0 + 1;
        long s = 0, n = 0;
        for (int y = cy0; y < cy1; y++) {
            for (int x = cx0; x < cx1; x++) {
                if (x < 0 || y < 0 || x >= w || y >= h) continue;
                s += fi_luma(px[y * w + x]);
                n++;
            }
        }
        f[k] = n > 0 ? (float) s / n : 0;
        mean += f[k];
    }
    free(px);
    mean /= len;
    for (int k = 0; k < len; k++) {
        f[k] -= (float) mean;
        norm += (double) f[k] * f[k];
    }
    norm = sqrt(norm);
    for (int k = 0; k < len; k++) f[k] = norm > 0 ? (float) (f[k] / norm) : 0;
    jfloatArray out = (*env)->NewFloatArray(env, len);
    (*env)->SetFloatArrayRegion(env, out, 0, len, f);
    return out;
}

JNIEXPORT jlong JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeCreateObject(JNIEnv *env, jclass c, jstring modelPath)
{
    engine *e = calloc(1, sizeof(engine));
    if (e == NULL) return 0;
    e->min_side = 40;
    e->scale = 1;
    return (jlong) (intptr_t) e;
}

JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeDestroyObject(JNIEnv *env, jclass c, jlong ptr)
{
    free((engine *) (intptr_t) ptr);
}

JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeSetFaceMinSide(JNIEnv *env, jclass c, jlong ptr, jint side)
{
    ((engine *) (intptr_t) ptr)->min_side = side;
}

JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeSetScale(JNIEnv *env, jclass c, jlong ptr, jfloat scale)
{
    ((engine *) (intptr_t) ptr)->scale = scale;
}

JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeSetFRType(JNIEnv *env, jclass c, jint type)
{
    fr_type = type;
}

/* settings this stand-in has no use for */
JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeSetFDType(JNIEnv *env, jclass c, jint t) {}
JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeSetCpuNum(JNIEnv *env, jclass c, jint n, jint t) {}
JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeSetDebugLog(JNIEnv *env, jclass c, jboolean b) {}
JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeSetTrackMode(JNIEnv *env, jclass c, jboolean b, jint n, jint m) {}
JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeSetMaxMode(JNIEnv *env, jclass c, jboolean b) {}
JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeSetRunTimeType(JNIEnv *env, jclass c, jint t) {}
JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeSetCVMode(JNIEnv *env, jclass c, jboolean b) {}
JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeSetATTRMode(JNIEnv *env, jclass c, jboolean b) {}
JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeSetEnableEyeDectect(JNIEnv *env, jclass c, jboolean b) {}
JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeSetFRMaskMode(JNIEnv *env, jclass c, jboolean b) {}

JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeOnlyDetectFace(
        JNIEnv *env, jclass c, jlong ptr, jbyteArray data, jintArray gl, jint degree, jfloat ratio,
        jint w, jint h, jobject list, jboolean track, jint mode)
{
    int fw, fh, *px = nv21_pixels(env, data, w, h, degree, 1, &fw, &fh);
    detect_into(env, ptr, px, fw, fh, list);
}

JNIEXPORT void JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeOnlyDetectByBitmap(JNIEnv *env, jclass c, jlong ptr, jobject bmp, jobject list)
{
    int w, h, *px = bitmap_pixels(env, bmp, &w, &h);
    detect_into(env, ptr, px, w, h, list);
}

JNIEXPORT jfloat JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeGetBlurByBitmap(
        JNIEnv *env, jclass c, jlong ptr, jobject bmp, jint x, jint y, jint bw, jint bh)
{
    int w, h, *px = bitmap_pixels(env, bmp, &w, &h);
    float blur = 1 - fi_contrast(px, w, h, x, y, bw, bh);
    free(px);
    return blur;
}

JNIEXPORT jfloat JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeGetBlurByNV21(
        JNIEnv *env, jclass c, jlong ptr, jbyteArray data, jint w, jint h, jint x, jint y, jint bw, jint bh, jint degree)
{
    int fw, fh, *px = nv21_pixels(env, data, w, h, degree, 1, &fw, &fh);
    float blur = 1 - fi_contrast(px, fw, fh, x, y, bw, bh);
    free(px);
    return blur;
}

JNIEXPORT jfloat JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeDetectLiveByNV21ByRect(
        JNIEnv *env, jclass c, jlong ptr, jbyteArray data, jint w, jint h, jint degree, jfloat score,
        jint x, jint y, jint bw, jint bh)
{
    int fw, fh, *px = nv21_pixels(env, data, w, h, degree, 1, &fw, &fh);
    float live = fi_contrast(px, fw, fh, x, y, bw, bh);
    free(px);
    return live;
}

JNIEXPORT jfloatArray JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeFeatureByBitmap(JNIEnv *env, jclass c, jlong ptr, jobject bmp, jfloatArray rect)
{
    return feature(env, bmp, rect, 0);
}

JNIEXPORT jfloatArray JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeFeatureByBitmapByMask(JNIEnv *env, jclass c, jlong ptr, jobject bmp, jfloatArray rect)
{
    return feature(env, bmp, rect, 1);
}

JNIEXPORT jobject JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeNv21ToBitmap(
        JNIEnv *env, jclass c, jobject config, jint height, jint width, jint degree, jbyteArray data)
{
    int w, h, *px = nv21_pixels(env, data, width, height, degree, 1, &w, &h);
    return new_bitmap(env, config, px, w, h);
}

JNIEXPORT jobject JNICALL Java_com_dorteto_faceSDK_FaceDetect_nativeNv21ToBitmapByScale(
        JNIEnv *env, jclass c, jobject config, jint height, jint width, jfloat scale, jint mirror, jint degree, jbyteArray data)
{
    int w, h, *px = nv21_pixels(env, data, width, height, degree, scale, &w, &h);
    return new_bitmap(env, config, px, w, h);
}
