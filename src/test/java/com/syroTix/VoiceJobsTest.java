package com.syroTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.zego.RoomUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runner.Game;

/** Voice chat: the game's Lua calls AgoraVoice and ZegoVoice; their events come back to Lua. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {

    private static final String AGORA = "'com/syroTix/AgoraVoice'";
    private static final String ZEGO = "'com/syroTix/ZegoVoice'";

    private static Game started(String cls) {
        Game g = new Game(null).start();
        call(g, cls, "registerHandler", "function(s) end", "(I)V");
        return g;
    }

    private static String call(Game g, String cls, String method, String args, String sig) {
        return g.run("local ok, r = luaj.callStaticMethod(" + cls + ", '" + method + "', {" + args + "}, '" + sig
                + "') assert(ok, r) return tostring(r)").arg1().tojstring();
    }

    private static boolean reached(Game g, String part) {
        for (String s : g.strings) {
            if (s != null && s.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static Game inRoom() {
        Game g = started(ZEGO);
        assertEquals("0", call(g, ZEGO, "GetInRoom", "5, 'u1', 'Ann'", "(ILjava/lang/String;Ljava/lang/String;)I"));
        return g;
    }

    private static void phone(String state) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "10086");
        app.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---- Agora ----

    @Test
    public void agoraJoinAndLeave() {
        Game g = started(AGORA);
        assertEquals("0", call(g, AGORA, "joinChannel", "'hall'", "(Ljava/lang/String;)I"));
        assertTrue(reached(g, "\"eventName\":\"onJoinChannelSuccess\",\"channel\":\"hall\""));
        assertEquals("0", call(g, AGORA, "leaveChannel", "", "()I"));
        assertTrue(g.strings.contains("{\"eventName\":\"onLeaveChannel\"}"));
    }

    @Test
    public void agoraAudioMuteAndVolume() {
        Game g = started(AGORA);
        call(g, AGORA, "joinChannel", "'hall'", "(Ljava/lang/String;)I");
        assertEquals("0", call(g, AGORA, "disableAudio", "", "()I"));
        assertEquals("0", call(g, AGORA, "enableAudio", "", "()I"));
        assertEquals("0", call(g, AGORA, "muteLocalAudioStream", "true", "(Z)I"));
        assertEquals("0", call(g, AGORA, "muteAllRemoteAudioStreams", "true", "(Z)I"));
        assertEquals("0", call(g, AGORA, "setSpeakerphoneVolume", "128", "(I)I"));
    }

    @Test
    public void agoraEventsReachLua() {
        Game g = started(AGORA);
        call(g, AGORA, "leaveChannel", "", "()I");
        assertTrue(g.strings.contains("{\"eventName\":\"onError\",\"error\":18}"));
        // the service's own events: another user mutes, the connection comes back
        AgoraVoice.mRtcEventHandler.onUserMuteAudio(7, true);
        AgoraVoice.mRtcEventHandler.onRejoinChannelSuccess("hall", 9, 40);
        g.settle();
        assertTrue(g.strings.contains("{\"eventName\":\"onUserMuteAudio\",\"uid\":7,\"muted\":true}"));
        assertTrue(reached(g, "\"eventName\":\"onRejoinChannelSuccess\",\"channel\":\"hall\",\"uid\":9"));
    }

    // ---- Zego ----

    @Test
    public void zegoGetInAndLeave() {
        Game g = inRoom();
        assertTrue(g.strings.contains("{\"eventName\":\"OnGetInResult\",\"result\":0,\"roomKey\":5}"));
        call(g, ZEGO, "LeaveRoom", "", "()V");
        assertEquals(0, ZegoVoice.avRoom.GetRoomKey());
    }

    @Test
    public void zegoRoomUsers() {
        inRoom();
        RoomUser[] users = ZegoVoice.avRoom.GetRoomUsers();
        assertEquals(1, users.length);
        assertEquals("u1", users[0].strID);
        assertEquals("Ann", users[0].strName);
    }

    @Test
    public void zegoMicSpeakerMuteAndVolumes() {
        Game g = inRoom();
        call(g, ZEGO, "EnableMic", "false", "(Z)V");
        call(g, ZEGO, "EnableSpeaker", "false", "(Z)V");
        assertFalse(ZegoVoice.avRoom.GetMicState());
        assertFalse(ZegoVoice.avRoom.GetSpeakerState());
        call(g, ZEGO, "EnableMute", "true", "(Z)V");
        call(g, ZEGO, "SetPlayVolume", "40", "(I)V");
        call(g, ZEGO, "SetAuxVolume", "60", "(I)V");
    }

    @Test
    public void zegoPausesDuringAPhoneCall() {
        Game g = inRoom();
        call(g, ZEGO, "PauseAudio", "", "()V");
        assertEquals(2, ZegoVoice.avRoom.GetAudioState());
        call(g, ZEGO, "ResumeAudio", "", "()V");
        assertEquals(1, ZegoVoice.avRoom.GetAudioState());
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(2, ZegoVoice.avRoom.GetAudioState());
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(1, ZegoVoice.avRoom.GetAudioState());
    }

    @Test
    public void zegoHeadsetTurnsTheSpeakerOff() {
        inRoom();
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(true);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ZegoVoice.avRoom.GetSpeakerState());
        audio.setWiredHeadsetOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ZegoVoice.avRoom.GetSpeakerState());
    }

    @Test
    public void zegoEventsReachLua() {
        Game g = inRoom();
        // the engine loses the room
        ZegoVoice.avRoom.OnDisconnected(3);
        g.settle();
        assertTrue(g.strings.contains("{\"eventName\":\"OnDisconnected\",\"nErrorCode\":3}"));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void zegoGetsInAgainAfterLeaving() {
        Game g = inRoom();
        call(g, ZEGO, "LeaveRoom", "", "()V");
        assertEquals("0", call(g, ZEGO, "GetInRoom", "6, 'u1', 'Ann'", "(ILjava/lang/String;Ljava/lang/String;)I"));
        assertEquals(6, ZegoVoice.avRoom.GetRoomKey());
    }

    @Test
    public void zegoCallBranches() {
        Game g = inRoom();
        // a missed call resumes what it paused
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(1, ZegoVoice.avRoom.GetAudioState());
        // a call this phone makes pauses too
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(2, ZegoVoice.avRoom.GetAudioState());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(1, ZegoVoice.avRoom.GetAudioState());
        // what the game paused stays paused when a call ends
        call(g, ZEGO, "PauseAudio", "", "()V");
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(2, ZegoVoice.avRoom.GetAudioState());
    }
}
