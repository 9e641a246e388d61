// Stand-in for the Zego voice SDK's room event receiver (com.zego.AVRoomCallback): every event is a no-op unless overridden.
package com.zego;

public class AVRoomCallback {
    public void OnGetInResult(int nResult, int nRoomKey) {
    }

    public void OnSendBroadcastTextMsgResult(int nResult, String strMsg, long nMsgSeq) {
    }

    public void OnRoomUsersUpdate(RoomUser[] arrNewUsers, RoomUser[] arrLeftUsers) {
    }

    public void OnRoomUserUpdateAll(RoomUser[] arrUsers) {
    }

    public void OnReceiveBroadcastTextMsg(TextMsg textMsg) {
    }

    public void OnDisconnected(int nErrorCode) {
    }

    public void OnSelfBeginTalking() {
    }

    public void OnSelfKeepTalking() {
    }

    public void OnSelfEndTalking() {
    }

    public void OnOthersBeginTalking(RoomUser roomUser) {
    }

    public void OnOthersKeepTalking(RoomUser roomUser) {
    }

    public void OnOthersEndTalking(RoomUser roomUser) {
    }

    public void OnKickOut(int nReason, String strMsg) {
    }

    /** Extra audio to mix in, nLenData bytes asked; null gives none. */
    public AuxData OnAuxCallback(int nLenData) {
        return null;
    }

    public void OnRecorderCallback(byte[] buffer, int bufLength, int sampleRate, int channels, int bitDepth) {
    }

    public void OnDeviceError(String deviceName, int errorCode) {
    }
}
