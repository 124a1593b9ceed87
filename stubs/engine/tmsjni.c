/*
 * Stand-in for the phone's native TM engine (libtmsjni.so with libtmserver.so and libresampler.so),
 * the device-level VNC/RTP/DAP engine that is not rebuilt here. It answers TmsEngine's natives: it
 * keeps the engine state (0 INVALID, 1 OFF, 2 ON, 3 RUN), posts the init (6), start (7), stop (9)
 * and deinit (8) events back through TmsEngine.postEventFromNative with the reference given to
 * setup, returns a build-version string, and logs to stderr every parameter string it is handed.
 * Tests make it post engine events (1001, 1002) through com.sec.android.tmserver.run.EngineEvents,
 * and read back the calls it logged.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define ENGINE(name) Java_com_sec_android_tmserver_engine_TmsEngine_native_1tms_1##name
#define HOOK(name) Java_com_sec_android_tmserver_run_EngineEvents_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int state = 0;
static jobject engineRef;     /* global ref to the WeakReference<TmsEngine> given to setup */
static jclass engineClass;    /* global ref to TmsEngine */
static jmethodID postEvent;
static char calls[16384];     /* the calls logged so far, one a line, read by tests */

static void record(const char *call, const char *params)
{
    char line[2048];
    snprintf(line, sizeof line, "%s %s\n", call, params ? params : "");
    fprintf(stderr, "[tmsjni-stub] %s", line);
    fflush(stderr);
    if (strlen(calls) + strlen(line) >= sizeof calls)
        calls[0] = 0;
    strcat(calls, line);
}

static void recordString(JNIEnv *env, const char *call, jstring params)
{
    const char *p = params ? (*env)->GetStringUTFChars(env, params, NULL) : NULL;
    pthread_mutex_lock(&lock);
    record(call, p);
    pthread_mutex_unlock(&lock);
    if (p)
        (*env)->ReleaseStringUTFChars(env, params, p);
}

/* Posts (what, arg1, arg2, null) through TmsEngine.postEventFromNative, outside the lock. */
static jboolean post(JNIEnv *env, int what, int arg1, int arg2)
{
    jobject ref = NULL;
    pthread_mutex_lock(&lock);
    if (engineRef)
        ref = (*env)->NewLocalRef(env, engineRef);
    pthread_mutex_unlock(&lock);
    if (!ref)
        return JNI_FALSE;
    (*env)->CallStaticVoidMethod(env, engineClass, postEvent, ref, what, arg1, arg2, NULL);
    (*env)->DeleteLocalRef(env, ref);
    return JNI_TRUE;
}

/* Moves to the new state, then posts the event that reports it. */
static jint move(JNIEnv *env, const char *call, int newState, int what)
{
    pthread_mutex_lock(&lock);
    record(call, NULL);
    state = newState;
    pthread_mutex_unlock(&lock);
    post(env, what, 0, 0);
    return 0;
}

JNIEXPORT jint JNICALL ENGINE(setup)(JNIEnv *env, jobject thiz, jobject ref, jobject ctx, jobject looper)
{
    pthread_mutex_lock(&lock);
    record("setup", NULL);
    if (engineRef)
        (*env)->DeleteGlobalRef(env, engineRef);
    if (engineClass)
        (*env)->DeleteGlobalRef(env, engineClass);
    engineRef = (*env)->NewGlobalRef(env, ref);
    engineClass = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
    postEvent = (*env)->GetStaticMethodID(env, engineClass, "postEventFromNative",
            "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    state = 1;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL ENGINE(init)(JNIEnv *env, jobject thiz) { return move(env, "init", 2, 6); }
JNIEXPORT jint JNICALL ENGINE(start)(JNIEnv *env, jobject thiz) { return move(env, "start", 3, 7); }
JNIEXPORT jint JNICALL ENGINE(stop)(JNIEnv *env, jobject thiz) { return move(env, "stop", 2, 9); }
JNIEXPORT jint JNICALL ENGINE(deinit)(JNIEnv *env, jobject thiz) { return move(env, "deinit", 1, 8); }

JNIEXPORT jint JNICALL ENGINE(release)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    record("release", NULL);
    if (engineRef)
        (*env)->DeleteGlobalRef(env, engineRef);
    engineRef = NULL;
    state = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL ENGINE(getState)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    int s = state;
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT jobject JNICALL ENGINE(getBuildVersion)(JNIEnv *env, jobject thiz)
{
    recordString(env, "getBuildVersion", NULL);
    return (*env)->NewStringUTF(env, "TMS-STUB-1.0");
}

#define PARAMS(name) \
    JNIEXPORT jint JNICALL ENGINE(name)(JNIEnv *env, jobject thiz, jstring p) \
    { recordString(env, #name, p); return 0; }
#define NOPARAMS(name) \
    JNIEXPORT jint JNICALL ENGINE(name)(JNIEnv *env, jobject thiz) \
    { recordString(env, #name, NULL); return 0; }

PARAMS(setVncParams)
PARAMS(setRtpParams)
PARAMS(setDapParams)
PARAMS(appCntxtInfo)
JNIEXPORT jint JNICALL ENGINE(rtpServer_1start)(JNIEnv *env, jobject t, jstring p) { recordString(env, "rtpServer_start", p); return 0; }
JNIEXPORT jint JNICALL ENGINE(rtpClient_1start)(JNIEnv *env, jobject t, jstring p) { recordString(env, "rtpClient_start", p); return 0; }
JNIEXPORT jint JNICALL ENGINE(rtpServer_1stop)(JNIEnv *env, jobject t) { recordString(env, "rtpServer_stop", NULL); return 0; }
JNIEXPORT jint JNICALL ENGINE(rtpClient_1stop)(JNIEnv *env, jobject t) { recordString(env, "rtpClient_stop", NULL); return 0; }
JNIEXPORT jint JNICALL ENGINE(dap_1start)(JNIEnv *env, jobject t) { recordString(env, "dap_start", NULL); return 0; }
JNIEXPORT jint JNICALL ENGINE(dap_1stop)(JNIEnv *env, jobject t) { recordString(env, "dap_stop", NULL); return 0; }

JNIEXPORT jint JNICALL ENGINE(appRotationInfo)(JNIEnv *env, jobject thiz, jint rotation)
{
    char p[16];
    snprintf(p, sizeof p, "%d", rotation);
    pthread_mutex_lock(&lock);
    record("appRotationInfo", p);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* Test hook: the engine posts an event (e.g. 1001 framebuffer blocked, 1002 terminate top app). */
JNIEXPORT jboolean JNICALL HOOK(post)(JNIEnv *env, jclass cls, jint what, jint arg1, jint arg2)
{
    char p[48];
    snprintf(p, sizeof p, "what=%d arg1=%d arg2=%d", what, arg1, arg2);
    pthread_mutex_lock(&lock);
    record("event", p);
    pthread_mutex_unlock(&lock);
    return post(env, what, arg1, arg2);
}

/* Test hook: the calls logged so far. */
JNIEXPORT jstring JNICALL HOOK(calls)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    jstring s = (*env)->NewStringUTF(env, calls);
    pthread_mutex_unlock(&lock);
    return s;
}
