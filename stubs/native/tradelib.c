/* Stand-in for the SDK's native library tradelib: Utils' encrypt/decrypt as a keyed, length-keeping XOR stream, and isEmulator from the emulator's device files. */
#include <jni.h>
#include <stdint.h>
#include <unistd.h>

/* XOR with a xorshift32 key stream seeded from the key; running it twice gives the input back. */
static jbyteArray xor_stream(JNIEnv *env, jbyteArray orig, jint ilen, jint key) {
    if (orig == NULL) {
        return NULL;
    }
    jsize len = (*env)->GetArrayLength(env, orig);
    if (ilen < 0 || ilen > len) {
        ilen = len;
    }
    jbyteArray out = (*env)->NewByteArray(env, ilen);
    if (out == NULL) {
        return NULL;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, orig, NULL);
    jbyte *buf = (*env)->GetByteArrayElements(env, out, NULL);
    uint32_t state = (uint32_t) key ^ 0x9E3779B9u;
    if (state == 0) {
        state = 0x6D2B79F5u;
    }
    for (jint i = 0; i < ilen; i++) {
        state ^= state << 13;
        state ^= state >> 17;
        state ^= state << 5;
        buf[i] = (jbyte) (in[i] ^ (jbyte) (state >> 24));
    }
    (*env)->ReleaseByteArrayElements(env, out, buf, 0);
    (*env)->ReleaseByteArrayElements(env, orig, in, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_talvetra_gamesdk_utils_Utils_encrypt(JNIEnv *env, jclass clazz, jbyteArray orig, jint ilen, jint fun) {
    return xor_stream(env, orig, ilen, fun);
}

JNIEXPORT jbyteArray JNICALL
Java_com_talvetra_gamesdk_utils_Utils_decrypt(JNIEnv *env, jclass clazz, jbyteArray orig, jint ilen, jint fun) {
    return xor_stream(env, orig, ilen, fun);
}

JNIEXPORT jboolean JNICALL
Java_com_talvetra_gamesdk_utils_Utils_isEmulator(JNIEnv *env, jclass clazz) {
    static const char *files[] = {"/dev/qemu_pipe", "/dev/goldfish_pipe", "/dev/socket/qemud", "/system/bin/qemu-props"};
    for (unsigned i = 0; i < sizeof(files) / sizeof(files[0]); i++) {
        if (access(files[i], F_OK) == 0) {
            return JNI_TRUE;
        }
    }
    return JNI_FALSE;
}
