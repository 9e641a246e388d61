/* Stand-in for the Zego voice SDK's native library ae35: AVRoom loads it first; the voice engine stand-in itself is zegoapp.c. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
