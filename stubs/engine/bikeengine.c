/*
 * Stand-in for the native game engine library (libbikeengine), which is not rebuilt here.
 * It keeps the game's state (data dir, handle, paused) and appends each call it gets, with its
 * values, as one line to engine.log in the data dir handed to init, so a run or a test sees
 * what reached the engine. startGame gives a handle for the packaged game ("|!!asset" with
 * FLAG_DATA_ASSET) and for an existing file ("|" + path with FLAG_DATA_DIR), else 0.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#include "com_dallalin_bikemanride_GameBridge.h"

#define FLAG_DATA_DIR 1
#define FLAG_DATA_ASSET 2

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char logPath[4096];
static int handle;
static int paused;
static int lastHandle;

static void logCall(const char *format, ...)
{
    va_list args;
    pthread_mutex_lock(&lock);
    FILE *f = fopen(logPath, "a");
    if (f) {
        va_start(args, format);
        vfprintf(f, format, args);
        va_end(args);
        fputc('\n', f);
        fclose(f);
    }
    pthread_mutex_unlock(&lock);
}

/* The string's UTF-8 bytes copied into buf, or "null". */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL)
        return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

JNIEXPORT jboolean JNICALL Java_com_dallalin_bikemanride_GameBridge_init(JNIEnv *env, jobject self, jstring dataDir)
{
    char dir[4000];
    text(env, dataDir, dir, sizeof dir);
    pthread_mutex_lock(&lock);
    snprintf(logPath, sizeof logPath, "%s/engine.log", dir);
    handle = 0;
    paused = 0;
    pthread_mutex_unlock(&lock);
    logCall("init %s", dir);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dallalin_bikemanride_GameBridge_startGame(JNIEnv *env, jobject self, jstring path, jint flags)
{
    char buf[4096];
    const char *p = text(env, path, buf, sizeof buf);
    int started = 0;
    if ((flags & FLAG_DATA_ASSET) && strcmp(p, "|!!asset") == 0)
        started = 1;
    else if ((flags & FLAG_DATA_DIR) && p[0] == '|' && access(p + 1, R_OK) == 0)
        started = 1;
    handle = started ? ++lastHandle : 0;
    paused = 0;
    logCall("startGame %s %d -> %d", p, flags, handle);
    return started ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_dallalin_bikemanride_GameBridge_getHandle(JNIEnv *env, jobject self)
{
    return handle;
}

JNIEXPORT void JNICALL Java_com_dallalin_bikemanride_GameBridge_pause(JNIEnv *env, jobject self)
{
    paused = 1;
    logCall("pause");
}

JNIEXPORT void JNICALL Java_com_dallalin_bikemanride_GameBridge_resume(JNIEnv *env, jobject self)
{
    paused = 0;
    logCall("resume");
}

JNIEXPORT void JNICALL Java_com_dallalin_bikemanride_GameBridge_stop(JNIEnv *env, jobject self)
{
    handle = 0;
    logCall("stop");
}

JNIEXPORT void JNICALL Java_com_dallalin_bikemanride_GameBridge_postKeyEvent(JNIEnv *env, jobject self, jint key, jint state)
{
    logCall("key %d %d", key, state);
}

JNIEXPORT void JNICALL Java_com_dallalin_bikemanride_GameBridge_postPlayerEvent(JNIEnv *env, jobject self, jint x, jint y, jint type)
{
    logCall("player %d %d %d", x, y, type);
}

JNIEXPORT void JNICALL Java_com_dallalin_bikemanride_GameBridge_sendGSensorData(JNIEnv *env, jobject self, jstring tilt)
{
    char buf[256];
    logCall("tilt %s", text(env, tilt, buf, sizeof buf));
}

JNIEXPORT void JNICALL Java_com_dallalin_bikemanride_GameBridge_sendUrlText(JNIEnv *env, jobject self, jstring data, jboolean finished)
{
    char buf[4096];
    logCall("urlBuffer %d %s", finished, text(env, data, buf, sizeof buf));
}

JNIEXPORT void JNICALL Java_com_dallalin_bikemanride_GameBridge_sendUrlFile(JNIEnv *env, jobject self, jstring path)
{
    char buf[4096];
    logCall("urlFile %s", text(env, path, buf, sizeof buf));
}
