// Stand-in for Agora's event handler (io.agora.rtc.IRtcEngineEventHandler): each event is a no-op unless overridden.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    /** Figures of one stay in a channel, reported on leaving it. */
    public static class RtcStats {
        /** Seconds spent in the channel. */
        public int totalDuration;
        /** Users in the channel when it was left, this user included. */
        public int users;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onError(int err) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }
}
