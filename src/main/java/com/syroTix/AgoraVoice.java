/*
 * Wraps a single static Agora RtcEngine for Lua game code and forwards selected engine events back
 * to Lua as JSON strings. intVoice must run first: it stores the Cocos2d-x activity and creates
 * the engine with mRtcEventHandler, and every other control method dereferences that engine.
 * registerHandler sets the Lua function that receives the events. Until a handler is registered,
 * events are dropped.
 */
package com.syroTix;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AgoraVoice {
    /**
     * Shared by all the static wrappers; it is null until intVoice runs, so calling any of them
     * earlier throws NullPointerException.
     */
    static private RtcEngine mRtcEngine;

    /**
     * Needed by the event handler to post Lua calls onto the GL thread.
     */
    static private Cocos2dxActivity mActivity=null;
    /**
     * Lua function reference from registerHandler; -1 means none is registered, and each callback
     * then returns without building JSON.
     */
    static private int mLuaHandler=-1;

    /**
     * mRtcEventHandler is a static final field, so it is already built when this runs even though
     * it is declared further down. Calling this again overwrites both static references.
     */
    static public void intVoice(Cocos2dxActivity active){
        mActivity=active;
        mRtcEngine = RtcEngine.create(active, "YOUR_AGORA_APP_ID", mRtcEventHandler);
    }

    /**
     * This wrapper and the ones below pass their argument straight to the engine and return the
     * engine's int status unchanged, so Lua sees the engine's own codes.
     */
    static public int setChannelProfile(int profile){
        return mRtcEngine.setChannelProfile(profile);
    }

    static public int joinChannel(String channelName){
        // Passes a null token, an empty info string and uid 0; the uid actually used comes back in
        // the onJoinChannelSuccess event.
        return mRtcEngine.joinChannel(null, channelName, "", 0);
    }

    static public int leaveChannel(){
        return mRtcEngine.leaveChannel();
    }

    static public int enableAudio(){
        return mRtcEngine.enableAudio();
    }

    static public int disableAudio(){
        return mRtcEngine.disableAudio();
    }
    static public int muteLocalAudioStream(boolean mute){
        return mRtcEngine.muteLocalAudioStream(mute);
    }

    static public int muteAllRemoteAudioStreams(boolean mute){
        return mRtcEngine.muteAllRemoteAudioStreams(mute);
    }

    static public int setSpeakerphoneVolume(int volume){
        return mRtcEngine.setSpeakerphoneVolume(volume);
    }
    
    /**
     * Can be called before or after intVoice. The value is checked when each event fires and read
     * again inside the posted Runnable, so a change between the two sends the event to the newer
     * handler.
     */
    static public void registerHandler(int handle){
        mLuaHandler=handle;
    }
    
    /**
     * Each callback follows the same steps: return if no Lua handler is set, build a JSON object
     * with eventName plus the event's arguments, serialize it, and post the Lua call to the GL
     * thread.
     */
    static final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            if(mLuaHandler==-1){
                return ;
            }
            JSONObject _dataJsonObject = new JSONObject();
            try{
                _dataJsonObject.put("eventName", "onJoinChannelSuccess");
                _dataJsonObject.put("channel", channel);
                _dataJsonObject.put("uid", uid);
                _dataJsonObject.put("elapsed", elapsed);
                // Serialized on the callback thread, so the Runnable carries only an immutable
                // string, e.g. one with eventName "onJoinChannelSuccess", channel "room1", uid 42
                // and elapsed 120 (key order is not fixed).
                final  String  _finalstr=_dataJsonObject.toString();
                // The Lua bridge is called on the Cocos2d-x GL thread, not on whatever thread the
                // engine calls back on; this needs mActivity, which intVoice sets.
                mActivity.runOnGLThread(new Runnable(){
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaHandler, _finalstr);
                    }
                });
            }catch (JSONException e){
                // The only values put are literal keys with strings, ints and booleans; if the
                // catch were reached, the event would be dropped after the trace is printed.
                e.printStackTrace();
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

            if(mLuaHandler==-1){
                return ;
            }
            JSONObject _dataJsonObject = new JSONObject();
            try{
                // Same payload as the join event but with a different eventName, so Lua can tell a
                // rejoin from a first join.
                _dataJsonObject.put("eventName", "onRejoinChannelSuccess");
                _dataJsonObject.put("channel", channel);
                _dataJsonObject.put("uid", uid);
                _dataJsonObject.put("elapsed", elapsed);
                final  String  _finalstr=_dataJsonObject.toString();
                mActivity.runOnGLThread(new Runnable(){
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaHandler, _finalstr);
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }

        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            if(mLuaHandler==-1){
                return ;
            }
            JSONObject _dataJsonObject = new JSONObject();
            try{
                // Only the event name is sent; the RtcStats argument is not forwarded.
                _dataJsonObject.put("eventName", "onLeaveChannel");
                final  String  _finalstr=_dataJsonObject.toString();
                mActivity.runOnGLThread(new Runnable(){
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaHandler, _finalstr);
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int error) {
            if(mLuaHandler==-1){
                return ;
            }
            JSONObject _dataJsonObject = new JSONObject();
            try{
                _dataJsonObject.put("eventName", "onError");
                // The engine's raw error code is passed through unchanged under "error".
                _dataJsonObject.put("error", error);
                final  String  _finalstr=_dataJsonObject.toString();
                mActivity.runOnGLThread(new Runnable(){
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaHandler, _finalstr);
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }

        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            if(mLuaHandler==-1){
                return ;
            }
            JSONObject _dataJsonObject = new JSONObject();
            try{
                _dataJsonObject.put("eventName", "onUserMuteAudio");
                _dataJsonObject.put("uid", uid);
                // muted goes into the JSON as a boolean, e.g. eventName "onUserMuteAudio", uid 7,
                // muted true.
                _dataJsonObject.put("muted", muted);
                final  String  _finalstr=_dataJsonObject.toString();
                mActivity.runOnGLThread(new Runnable(){
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaHandler, _finalstr);
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
    };

}
