/*
 * Stand-in for the native library ImageEffectSumabo, which hides the app's own strings. It hides
 * nothing and decodes nothing: each of its three functions returns one opaque token, made at
 * random once per process, so PlayActivity still refuses a launch that lacks MainActivity's key.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>
#include <unistd.h>

static char token[33];
static pthread_once_t once = PTHREAD_ONCE_INIT;

static void make_token(void)
{
    unsigned char bytes[16];
    FILE *f = fopen("/dev/urandom", "rb");
    size_t n = f ? fread(bytes, 1, sizeof bytes, f) : 0;
    if (f)
        fclose(f);
    if (n != sizeof bytes) {
        unsigned int seed = (unsigned int) time(NULL) ^ (unsigned int) getpid();
        for (n = 0; n < sizeof bytes; n++)
            bytes[n] = (unsigned char) rand_r(&seed);
    }
    for (n = 0; n < sizeof bytes; n++)
        sprintf(token + 2 * n, "%02x", bytes[n]);
}

static jstring get_token(JNIEnv *env)
{
    pthread_once(&once, make_token);
    return (*env)->NewStringUTF(env, token);
}

JNIEXPORT jstring JNICALL
Java_jp_co_branenia_gentoshacomics_smartboys_MainActivity_getIntentdata(JNIEnv *env, jobject self)
{
    return get_token(env);
}

JNIEXPORT jstring JNICALL
Java_jp_co_branenia_gentoshacomics_smartboys_PlayActivity_getIntentdata(JNIEnv *env, jobject self)
{
    return get_token(env);
}

JNIEXPORT jstring JNICALL
Java_jp_galreno_purchase_util_PurchaseUty_getkeydata(JNIEnv *env, jobject self)
{
    return get_token(env);
}
