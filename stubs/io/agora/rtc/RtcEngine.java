// Stand-in for Agora's voice engine (io.agora.rtc.RtcEngine): no voice service here; it keeps the channel and audio state and calls the handler back as the service would.
package io.agora.rtc;

import android.content.Context;

import java.util.Random;

public class RtcEngine {
    public static final int ERR_INVALID_ARGUMENT = 2;
    public static final int ERR_REFUSED = 5;
    public static final int ERR_JOIN_CHANNEL_REJECTED = 17;
    public static final int ERR_LEAVE_CHANNEL_REJECTED = 18;

    private final IRtcEngineEventHandler handler;
    private int channelProfile;
    private String channel;
    private int uid;
    private long joinedAt;
    private boolean audioEnabled = true;
    private boolean localAudioMuted;
    private boolean remoteAudioMuted;
    private int speakerphoneVolume = 255;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || appId == null || appId.length() == 0) {
            throw new IllegalArgumentException("context and appId are required");
        }
        return new RtcEngine(handler);
    }

    /** 0 communication, 1 live broadcasting, 2 game; only before joining a channel. */
    public int setChannelProfile(int profile) {
        if (profile < 0 || profile > 2) {
            return -ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return -ERR_REFUSED;
        }
        channelProfile = profile;
        return 0;
    }

    /** Joins as uid, or as an engine-chosen uid when it is 0; the name is 1 to 64 ASCII characters. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (!isValidChannelName(channelName)) {
            return -ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            if (handler != null) {
                handler.onError(ERR_JOIN_CHANNEL_REJECTED);
            }
            return -ERR_JOIN_CHANNEL_REJECTED;
        }
        long start = System.currentTimeMillis();
        channel = channelName;
        uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        joinedAt = System.currentTimeMillis();
        if (handler != null) {
            handler.onJoinChannelSuccess(channel, uid, (int) (joinedAt - start));
        }
        return 0;
    }

    private static boolean isValidChannelName(String name) {
        if (name == null || name.length() == 0 || name.length() > 64) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || c > 0x7e) {
                return false;
            }
        }
        return true;
    }

    public int leaveChannel() {
        if (channel == null) {
            if (handler != null) {
                handler.onError(ERR_LEAVE_CHANNEL_REJECTED);
            }
            return -ERR_LEAVE_CHANNEL_REJECTED;
        }
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
        stats.users = 1;
        channel = null;
        uid = 0;
        if (handler != null) {
            handler.onLeaveChannel(stats);
        }
        return 0;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    /** 0 to 255. */
    public int setSpeakerphoneVolume(int volume) {
        if (volume < 0 || volume > 255) {
            return -ERR_INVALID_ARGUMENT;
        }
        speakerphoneVolume = volume;
        return 0;
    }
}
