/*
 * Stand-in for libface_feature_tool-lib, the feature store behind
 * com.dorteto.face_tool.FaceFeatureTool: an in-memory list of (id, feature, user data) kept in
 * <workspace>/feature_manager.bin, written there on create when absent and on every persist, and
 * loaded from it on create. Searches rank by cosine similarity. Return codes are FaceFeatureTool's:
 * 0 ok, -2 no such feature (or nothing found), -4 bad argument (a taken id, a feature of another
 * length), -7 the file holds features or user data of another size, -8 the file cannot be read
 * or written, -9 more features than the maximum. Only the natives that the SDK's jobs reach are
 * here.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "face_image.h"

#define FILE_NAME "feature_manager.bin"
#define MAGIC 0x31544646 /* "FFT1" */

typedef struct {
    pthread_mutex_t lock;
    char path[4096];
    int feature_size, data_size, max, count, cap;
    int *ids;
    float *features; /* count x feature_size */
    char *data;      /* count x data_size, each zero-terminated */
} store;

static int last_error;

static int grow(store *s, int need)
{
    if (need <= s->cap) return 0;
    int cap = s->cap ? s->cap : 16;
    while (cap < need) cap *= 2;
    int *ids = realloc(s->ids, sizeof(int) * cap);
    if (ids != NULL) s->ids = ids;
    float *f = realloc(s->features, sizeof(float) * (size_t) cap * s->feature_size);
    if (f != NULL) s->features = f;
    char *d = realloc(s->data, (size_t) cap * s->data_size);
    if (d != NULL) s->data = d;
    if (ids == NULL || f == NULL || d == NULL) return -1;
    s->cap = cap;
    return 0;
}

static int save(store *s)
{
    char tmp[4200];
    snprintf(tmp, sizeof(tmp), "%s.tmp", s->path);
    FILE *f = fopen(tmp, "wb");
    if (f == NULL) return -8;
    int head[4] = {MAGIC, s->feature_size, s->data_size, s->count}, ok = fwrite(head, sizeof(head), 1, f) == 1;
    for (int i = 0; i < s->count && ok; i++) {
        ok = fwrite(&s->ids[i], sizeof(int), 1, f) == 1
             && fwrite(s->features + (size_t) i * s->feature_size, sizeof(float), s->feature_size, f) == (size_t) s->feature_size
             && fwrite(s->data + (size_t) i * s->data_size, 1, s->data_size, f) == (size_t) s->data_size;
    }
    if (fclose(f) != 0 || !ok || rename(tmp, s->path) != 0) return -8;
    return 0;
}

static int load(store *s, FILE *f)
{
    int head[4];
    if (fread(head, sizeof(head), 1, f) != 1 || head[0] != MAGIC || head[3] < 0) return -8;
    if (head[1] != s->feature_size || head[2] != s->data_size) return -7;
    if (head[3] > s->max) return -9;
    if (grow(s, head[3]) != 0) return -8;
    for (int i = 0; i < head[3]; i++) {
        if (fread(&s->ids[i], sizeof(int), 1, f) != 1
            || fread(s->features + (size_t) i * s->feature_size, sizeof(float), s->feature_size, f) != (size_t) s->feature_size
            || fread(s->data + (size_t) i * s->data_size, 1, s->data_size, f) != (size_t) s->data_size) return -8;
        s->data[(size_t) (i + 1) * s->data_size - 1] = 0;
    }
    s->count = head[3];
    return 0;
}

static void drop(store *s)
{
    pthread_mutex_destroy(&s->lock);
    free(s->ids);
    free(s->features);
    free(s->data);
    free(s);
}

static int find(store *s, int id)
{
    for (int i = 0; i < s->count; i++) {
        if (s->ids[i] == id) return i;
    }
    return -1;
}

/* puts the feature and user data at index i */
static int put(JNIEnv *env, store *s, int i, jfloatArray feature, jstring userData)
{
    if (feature == NULL || (*env)->GetArrayLength(env, feature) != s->feature_size) return -4;
    (*env)->GetFloatArrayRegion(env, feature, 0, s->feature_size, s->features + (size_t) i * s->feature_size);
    char *d = s->data + (size_t) i * s->data_size;
    memset(d, 0, s->data_size);
    if (userData != NULL) {
        const char *u = (*env)->GetStringUTFChars(env, userData, NULL);
        strncpy(d, u, s->data_size - 1);
        (*env)->ReleaseStringUTFChars(env, userData, u);
    }
    return 0;
}

/* similarity of the query to every stored feature, or NULL when the query has another length */
static float *similarities(JNIEnv *env, store *s, jfloatArray feature)
{
    if (feature == NULL || (*env)->GetArrayLength(env, feature) != s->feature_size) return NULL;
    float *q = malloc(sizeof(float) * s->feature_size), *sim = malloc(sizeof(float) * (s->count + 1));
    (*env)->GetFloatArrayRegion(env, feature, 0, s->feature_size, q);
    for (int i = 0; i < s->count; i++) sim[i] = fi_cosine(q, s->features + (size_t) i * s->feature_size, s->feature_size);
    free(q);
    return sim;
}

static void fill(JNIEnv *env, store *s, jobject info, int i, float similarity)
{
    jclass cls = (*env)->GetObjectClass(env, info);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "id", "I"), s->ids[i]);
    (*env)->SetFloatField(env, info, (*env)->GetFieldID(env, cls, "similarity", "F"), similarity);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "userData", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, s->data + (size_t) i * s->data_size));
}

JNIEXPORT jlong JNICALL Java_com_dorteto_face_1tool_FaceFeatureTool_nativeCreateFeatureManager(
        JNIEnv *env, jclass c, jstring path, jint featureSize, jint userDataSize, jint maxFaces)
{
    if (path == NULL || featureSize <= 0 || userDataSize <= 0 || maxFaces <= 0) {
        last_error = -4;
        return 0;
    }
    store *s = calloc(1, sizeof(store));
    pthread_mutex_init(&s->lock, NULL);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(s->path, sizeof(s->path), "%s%s%s", p, p[0] && p[strlen(p) - 1] == '/' ? "" : "/", FILE_NAME);
    (*env)->ReleaseStringUTFChars(env, path, p);
    s->feature_size = featureSize;
    s->data_size = userDataSize;
    s->max = maxFaces;
    FILE *f = fopen(s->path, "rb");
    int ret = f != NULL ? load(s, f) : save(s);
    if (f != NULL) fclose(f);
    if (ret != 0) {
        last_error = ret;
        drop(s);
        return 0;
    }
    last_error = 0;
    return (jlong) (intptr_t) s;
}

JNIEXPORT jint JNICALL Java_com_dorteto_face_1tool_FaceFeatureTool_nativeGetLastError(JNIEnv *env, jclass c)
{
    return last_error;
}

JNIEXPORT jint JNICALL Java_com_dorteto_face_1tool_FaceFeatureTool_nativeDestroyFeatureManager(JNIEnv *env, jclass c, jlong h)
{
    drop((store *) (intptr_t) h);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_dorteto_face_1tool_FaceFeatureTool_nativeGetDatabasePath(JNIEnv *env, jclass c, jlong h)
{
    return (*env)->NewStringUTF(env, ((store *) (intptr_t) h)->path);
}

JNIEXPORT jstring JNICALL Java_com_dorteto_face_1tool_FaceFeatureTool_nativeGetVersion(JNIEnv *env, jclass c, jlong h)
{
    return (*env)->NewStringUTF(env, "feature store stand-in 1");
}

JNIEXPORT jint JNICALL Java_com_dorteto_face_1tool_FaceFeatureTool_nativeInsertFeature(
        JNIEnv *env, jclass c, jlong h, jint id, jfloatArray feature, jstring userData)
{
    store *s = (store *) (intptr_t) h;
    pthread_mutex_lock(&s->lock);
    int ret = find(s, id) >= 0 ? -4 : s->count >= s->max ? -9 : grow(s, s->count + 1) != 0 ? -1
            : put(env, s, s->count, feature, userData);
    if (ret == 0) s->ids[s->count++] = id;
    pthread_mutex_unlock(&s->lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_dorteto_face_1tool_FaceFeatureTool_nativeUpdateFeature(
        JNIEnv *env, jclass c, jlong h, jint id, jfloatArray feature, jstring userData)
{
    store *s = (store *) (intptr_t) h;
    pthread_mutex_lock(&s->lock);
    int i = find(s, id), ret = i < 0 ? -2 : put(env, s, i, feature, userData);
    pthread_mutex_unlock(&s->lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_dorteto_face_1tool_FaceFeatureTool_nativeGetFeatureById(
        JNIEnv *env, jclass c, jlong h, jint id, jfloatArray feature, jbyteArray userData)
{
    store *s = (store *) (intptr_t) h;
    pthread_mutex_lock(&s->lock);
    int i = find(s, id);
    if (i >= 0 && feature != NULL) {
        int n = (*env)->GetArrayLength(env, feature);
        (*env)->SetFloatArrayRegion(env, feature, 0, n < s->feature_size ? n : s->feature_size,
                                    s->features + (size_t) i * s->feature_size);
    }
    if (i >= 0 && userData != NULL) {
        int n = (*env)->GetArrayLength(env, userData);
        (*env)->SetByteArrayRegion(env, userData, 0, n < s->data_size ? n : s->data_size,
                                   (const jbyte *) s->data + (size_t) i * s->data_size);
    }
    pthread_mutex_unlock(&s->lock);
    return i < 0 ? -2 : 0;
}

JNIEXPORT jint JNICALL Java_com_dorteto_face_1tool_FaceFeatureTool_nativeDeleteFeature(JNIEnv *env, jclass c, jlong h, jint id)
{
    store *s = (store *) (intptr_t) h;
    pthread_mutex_lock(&s->lock);
    int i = find(s, id), rest = s->count - i - 1;
    if (i >= 0) {
        memmove(s->ids + i, s->ids + i + 1, sizeof(int) * rest);
        memmove(s->features + (size_t) i * s->feature_size, s->features + (size_t) (i + 1) * s->feature_size,
                sizeof(float) * rest * s->feature_size);
        memmove(s->data + (size_t) i * s->data_size, s->data + (size_t) (i + 1) * s->data_size,
                (size_t) rest * s->data_size);
        s->count--;
    }
    pthread_mutex_unlock(&s->lock);
    return i < 0 ? -2 : 0;
}

JNIEXPORT jint JNICALL Java_com_dorteto_face_1tool_FaceFeatureTool_nativeDeleteAllFeature(JNIEnv *env, jclass c, jlong h)
{
    store *s = (store *) (intptr_t) h;
    pthread_mutex_lock(&s->lock);
    s->count = 0;
    pthread_mutex_unlock(&s->lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dorteto_face_1tool_FaceFeatureTool_nativeGetFeatureNumber(JNIEnv *env, jclass c, jlong h)
{
    return ((store *) (intptr_t) h)->count;
}

JNIEXPORT jint JNICALL Java_com_dorteto_face_1tool_FaceFeatureTool_nativePersistenceFeature(JNIEnv *env, jclass c, jlong h)
{
    store *s = (store *) (intptr_t) h;
    pthread_mutex_lock(&s->lock);
    int ret = save(s);
    pthread_mutex_unlock(&s->lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_dorteto_face_1tool_FaceFeatureTool_nativeFindBestMatchingFeature(
        JNIEnv *env, jclass c, jlong h, jfloatArray feature, jobject info)
{
    store *s = (store *) (intptr_t) h;
    pthread_mutex_lock(&s->lock);
    float *sim = similarities(env, s, feature);
    int best = -1, bad = sim == NULL;
    for (int i = 0; sim != NULL && i < s->count; i++) {
        if (best < 0 || sim[i] > sim[best]) best = i;
    }
    if (best >= 0) fill(env, s, info, best, sim[best]);
    free(sim);
    pthread_mutex_unlock(&s->lock);
    return bad ? -4 : best < 0 ? -2 : 0;
}

/* the n most similar features at or above the threshold, best first, into infoOut[0..] */
JNIEXPORT jint JNICALL Java_com_dorteto_face_1tool_FaceFeatureTool_nativeFindFeatureArray(
        JNIEnv *env, jclass c, jlong h, jfloatArray feature, jfloat threshold, jobjectArray infoOut, jint n)
{
    store *s = (store *) (intptr_t) h;
    pthread_mutex_lock(&s->lock);
    float *sim = similarities(env, s, feature);
    int found = 0, bad = sim == NULL;
    char *taken = calloc(s->count + 1, 1);
    for (; sim != NULL && found < n; found++) {
        int best = -1;
        for (int i = 0; i < s->count; i++) {
            if (!taken[i] && sim[i] >= threshold && (best < 0 || sim[i] > sim[best])) best = i;
        }
        if (best < 0) break;
        taken[best] = 1;
        jobject info = (*env)->GetObjectArrayElement(env, infoOut, found);
        fill(env, s, info, best, sim[best]);
        (*env)->DeleteLocalRef(env, info);
    }
    free(taken);
    free(sim);
    pthread_mutex_unlock(&s->lock);
    return bad ? -4 : found > 0 ? 0 : -2;
}
