/* Stand-in for the Zego voice engine (libzegoapp, AVRoom's natives): no voice server here; it keeps one room's state and calls AVRoom back as the engine does. */
#include <jni.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

static struct {
    int inited;
    int room_key;
    char *user_id;
    char *user_name;
    int net_type;
    int audio_state;            /* 0 init, 1 playing, 2 paused */
    jboolean speaker_on;
    jboolean bluetooth_on;
    jboolean muted;
    jboolean mic;
    jboolean aux_on;
    jboolean recorder_on;
    int aux_volume;
    int play_volume;
    int log_level;
    jlong msg_seq;
} room = {0, 0, NULL, NULL, 0, 0, JNI_TRUE, JNI_FALSE, JNI_FALSE, JNI_TRUE, JNI_FALSE, JNI_FALSE, 100, 100, 3, 0};

static char *copy_string(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = chars ? strdup(chars) : NULL;
    if (chars) {
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return copy;
}

static void call_void(JNIEnv *env, jobject thiz, const char *name, const char *sig, ...) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (mid == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, thiz, mid, args);
    va_end(args);
}

/* The users in the room: only this user, since no server tells of others. */
static jobjectArray room_users(JNIEnv *env) {
    jclass userCls = (*env)->FindClass(env, "com/zego/RoomUser");
    if (userCls == NULL) {
        return NULL;
    }
    int count = room.room_key != 0 ? 1 : 0;
    jobjectArray arr = (*env)->NewObjectArray(env, count, userCls, NULL);
    if (count == 1) {
        jmethodID ctor = (*env)->GetMethodID(env, userCls, "<init>", "()V");
        jobject user = (*env)->NewObject(env, userCls, ctor);
        jstring id = (*env)->NewStringUTF(env, room.user_id);
        jstring name = (*env)->NewStringUTF(env, room.user_name);
        (*env)->SetObjectField(env, user, (*env)->GetFieldID(env, userCls, "strID", "Ljava/lang/String;"), id);
        (*env)->SetObjectField(env, user, (*env)->GetFieldID(env, userCls, "strName", "Ljava/lang/String;"), name);
        (*env)->SetObjectArrayElement(env, arr, 0, user);
    }
    return arr;
}

static void enter_room(JNIEnv *env, jobject thiz) {
    room.audio_state = 1;
    call_void(env, thiz, "OnGetInRoomResult", "(II)V", (jint) 0, (jint) room.room_key);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    jobjectArray users = room_users(env);
    if (users != NULL) {
        call_void(env, thiz, "OnRoomUserUpdateAll", "([Lcom/zego/RoomUser;)V", users);
    }
}

JNIEXPORT void JNICALL Java_com_zego_AVRoom_SetLogLevelN(JNIEnv *env, jobject thiz, jint level, jstring path) {
    room.log_level = level;
}

/* 0 on success, 1 without a signature. */
JNIEXPORT jint JNICALL Java_com_zego_AVRoom_InitN(JNIEnv *env, jobject thiz, jint appId, jbyteArray sign, jobject ctx) {
    if (sign == NULL || (*env)->GetArrayLength(env, sign) == 0 || ctx == NULL) {
        return 1;
    }
    room.inited = 1;
    return 0;
}

/* False before InitN, for room key 0 or without a user id; else the room is entered and AVRoom told. */
JNIEXPORT jboolean JNICALL Java_com_zego_AVRoom_GetInRoomN(JNIEnv *env, jobject thiz, jint key, jstring userId, jstring userName, jint netType) {
    if (!room.inited || key == 0 || userId == NULL || (*env)->GetStringUTFLength(env, userId) == 0) {
        return JNI_FALSE;
    }
    free(room.user_id);
    free(room.user_name);
    room.user_id = copy_string(env, userId);
    room.user_name = userName ? copy_string(env, userName) : strdup("");
    room.net_type = netType;
    room.room_key = key;
    enter_room(env, thiz);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_zego_AVRoom_LeaveRoomN(JNIEnv *env, jobject thiz) {
    room.room_key = 0;
    room.audio_state = 0;
    room.inited = 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_zego_AVRoom_GetRoomUsersN(JNIEnv *env, jobject thiz) {
    return room_users(env);
}

JNIEXPORT jint JNICALL Java_com_zego_AVRoom_GetRoomKeyN(JNIEnv *env, jobject thiz) {
    return room.room_key;
}

JNIEXPORT void JNICALL Java_com_zego_AVRoom_EnableSpeakerN(JNIEnv *env, jobject thiz, jboolean on) {
    room.speaker_on = on;
}

JNIEXPORT void JNICALL Java_com_zego_AVRoom_SetBluetoothOnN(JNIEnv *env, jobject thiz, jboolean on) {
    room.bluetooth_on = on;
}

JNIEXPORT void JNICALL Java_com_zego_AVRoom_EnableMuteN(JNIEnv *env, jobject thiz, jboolean mute) {
    room.muted = mute;
}

JNIEXPORT jboolean JNICALL Java_com_zego_AVRoom_GetSpeakerStateN(JNIEnv *env, jobject thiz) {
    return room.speaker_on;
}

JNIEXPORT void JNICALL Java_com_zego_AVRoom_EnableMicN(JNIEnv *env, jobject thiz, jboolean mic) {
    room.mic = mic;
}

JNIEXPORT jboolean JNICALL Java_com_zego_AVRoom_GetMicStateN(JNIEnv *env, jobject thiz) {
    return room.mic;
}

JNIEXPORT jint JNICALL Java_com_zego_AVRoom_GetAudioStateN(JNIEnv *env, jobject thiz) {
    return room.audio_state;
}

/* 0 when it can't be sent (no room or no text), else the message's sequence number. */
JNIEXPORT jlong JNICALL Java_com_zego_AVRoom_SendBroadcastTextMsgN(JNIEnv *env, jobject thiz, jstring msg) {
    if (room.room_key == 0 || msg == NULL || (*env)->GetStringLength(env, msg) == 0) {
        return 0;
    }
    jlong seq = ++room.msg_seq;
    call_void(env, thiz, "OnSendBroadcastTextMsgResult", "(ILjava/lang/String;J)V", (jint) 0, msg, seq);
    return seq;
}

JNIEXPORT void JNICALL Java_com_zego_AVRoom_ReGetInRoomN(JNIEnv *env, jobject thiz) {
    if (room.room_key != 0) {
        enter_room(env, thiz);
    }
}

JNIEXPORT void JNICALL Java_com_zego_AVRoom_PauseAudioN(JNIEnv *env, jobject thiz) {
    if (room.audio_state == 1) {
        room.audio_state = 2;
    }
}

JNIEXPORT void JNICALL Java_com_zego_AVRoom_ResumeAudioN(JNIEnv *env, jobject thiz, jobject ctx) {
    if (room.audio_state == 2) {
        room.audio_state = 1;
    }
}

JNIEXPORT void JNICALL Java_com_zego_AVRoom_SetTestServerN(JNIEnv *env, jobject thiz, jstring ip, jint port, jboolean enable) {
}

JNIEXPORT void JNICALL Java_com_zego_AVRoom_EnableAuxN(JNIEnv *env, jobject thiz, jboolean enable) {
    room.aux_on = enable;
}

JNIEXPORT void JNICALL Java_com_zego_AVRoom_EnableRecorderN(JNIEnv *env, jobject thiz, jboolean enable) {
    room.recorder_on = enable;
}

JNIEXPORT void JNICALL Java_com_zego_AVRoom_SetAuxVolumeN(JNIEnv *env, jobject thiz, jint volume) {
    room.aux_volume = volume < 0 ? 0 : (volume > 100 ? 100 : volume);
}

JNIEXPORT void JNICALL Java_com_zego_AVRoom_SetPlayVolumeN(JNIEnv *env, jobject thiz, jint volume) {
    room.play_volume = volume < 0 ? 0 : (volume > 100 ? 100 : volume);
}

/* No microphone is captured here, so the level is 0. */
JNIEXPORT jfloat JNICALL Java_com_zego_AVRoom_GetCaptureSoundLevelN(JNIEnv *env, jobject thiz) {
    return 0.0f;
}

/* No other user's audio is played here, so the level is 0. */
JNIEXPORT jfloat JNICALL Java_com_zego_AVRoom_GetPlaySoundLevelN(JNIEnv *env, jobject thiz, jstring userId) {
    return 0.0f;
}
