/*
 * Stand-in for the native library behind ru.evritro.whitebox.WhiteBox ("whitebox"), which can't be
 * had here. Not the real white-box cipher: a keyed XOR stream, so that decrypt undoes encrypt under
 * the same key and gives other bytes under a different key. Built by the Maven build with gcc for
 * the machine it runs on.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

static jbyteArray crypt(JNIEnv *env, jbyteArray data, jbyteArray key) {
    if (data == NULL) {
        return NULL;
    }
    jsize len = (*env)->GetArrayLength(env, data);
    jsize keyLen = key == NULL ? 0 : (*env)->GetArrayLength(env, key);
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *k = keyLen > 0 ? (*env)->GetByteArrayElements(env, key, NULL) : NULL;

    /* the key seeds the stream (FNV-1a), which then runs as xorshift64 */
    uint64_t state = 1469598103934665603ULL;
    for (jsize i = 0; i < keyLen; i++) {
        state = (state ^ (uint8_t) k[i]) * 1099511628211ULL;
    }
    jbyte *out = malloc(len > 0 ? len : 1);
    for (jsize i = 0; i < len; i++) {
        state ^= state << 13;
        state ^= state >> 7;
        state ^= state << 17;
        out[i] = (jbyte) (in[i] ^ (state >> 24));
    }
    jbyteArray result = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, result, 0, len, out);
    free(out);
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    if (k != NULL) {
        (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    }
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_ru_evritro_whitebox_WhiteBox_encrypt(JNIEnv *env, jclass cls, jobject context,
                                                                       jbyteArray data, jbyteArray key) {
    return crypt(env, data, key);
}

JNIEXPORT jbyteArray JNICALL Java_ru_evritro_whitebox_WhiteBox_decrypt(JNIEnv *env, jclass cls, jobject context,
                                                                       jbyteArray data, jbyteArray key) {
    return crypt(env, data, key);
}
