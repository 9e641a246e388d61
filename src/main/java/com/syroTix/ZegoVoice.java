/*
 * Wraps one static Zego AVRoom for Lua game code. intVoice creates the room object, attaches the
 * callback, sets logging and initializes it; the other static methods forward straight to it, so
 * intVoice must run first. Room-entry results and disconnects come back through mAVRoomCallback,
 * which turns them into JSON and calls the Lua function set by registerHandler on the Cocos2d-x GL
 * thread.
 */
package com.syroTix;

import com.zego.AVRoom;
import com.zego.AVRoomCallback;
import com.zego.RoomUser;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class ZegoVoice {
    /**
     * Public, so other Java code can reach the room directly; it is null until intVoice runs.
     */
    static public AVRoom avRoom;

    static private Cocos2dxActivity mActivity=null;
    /**
     * -1 means no Lua handler is registered; the callbacks then do nothing.
     */
    static private int mLuaHandler=-1;
    static public void intVoice(Cocos2dxActivity active){
        mActivity=active;
        avRoom=new AVRoom();
        // The callback is attached before Init and before any room call can be made through this
        // class.
        avRoom.SetCallback(mAVRoomCallback);
        avRoom.SetLogLevel(mActivity, 4, null);
        // sign key placeholder
        byte[] signkey = {
                (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        };
        // app id placeholder
        avRoom.Init(0,signkey,mActivity);
    }
    /**
     * Turns the boolean from AVRoom.GetInRoom into a status int: true gives 0 and false gives 1.
     * The room-entry result with its room key is reported separately through OnGetInResult.
     */
    static public int GetInRoom(int roomID, String userID, String useName){
        RoomUser _userdata=new RoomUser();
        _userdata.strID=userID;
        _userdata.strName=useName;
        boolean res=avRoom.GetInRoom(roomID, _userdata);
        if(res){
            return 0;
        }else{
            return  1;
        }
    }
    static public void ReGetInRoom(){
        avRoom.ReGetInRoom();
    }
    static public void LeaveRoom(){
        avRoom.LeaveRoom();
    }

    /**
     * This setter and the others below return void, so, unlike GetInRoom, Lua gets no status from
     * them.
     */
    static public void EnableMic(boolean mic){
        avRoom.EnableMic(mic);
    }

    static public void EnableSpeaker( boolean speak){
        avRoom.EnableSpeaker(speak);
    }
    static public void EnableMute(boolean mute){
        avRoom.EnableMute(mute);
    }

    static public void SetPlayVolume(int _value){
        avRoom.SetPlayVolume(_value);
    }
    static public void SetAuxVolume(int _value){
        avRoom.SetAuxVolume(_value);
    }
    static public void PauseAudio(){
        avRoom.PauseAudio();
    }
    static public void ResumeAudio(){
        avRoom.ResumeAudio();
    }
    
    /**
     * Checked when each callback fires and read again inside the posted Runnable, so the newest
     * registered handler receives the event.
     */
    static public void registerHandler(int handle){
        mLuaHandler=handle;
    }

    /**
     * Both callbacks use the same pattern as AgoraVoice: drop the event when no handler is set,
     * otherwise build JSON and post the Lua call to the GL thread.
     */
    static final AVRoomCallback mAVRoomCallback = new AVRoomCallback() {

        @Override
        public void OnGetInResult(int nResult, int nRoomKey){
            if(mLuaHandler==-1){
                return ;
            }
            JSONObject _dataJsonObject = new JSONObject();
            try{
                _dataJsonObject.put("eventName", "OnGetInResult");
                _dataJsonObject.put("result",nResult);
                // Values pass through unchanged, e.g. nResult 0 and nRoomKey 5 give eventName
                // "OnGetInResult" with result 0 and roomKey 5.
                _dataJsonObject.put("roomKey",nRoomKey);
                final  String  _finalstr=_dataJsonObject.toString();
                // The Lua bridge is called on the GL thread; mActivity must already be set by
                // intVoice.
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
        public void OnDisconnected(int nErrorCode){
            if(mLuaHandler==-1){
                return ;
            }
            JSONObject _dataJsonObject = new JSONObject();
            try{
                _dataJsonObject.put("eventName", "OnDisconnected");
                // The key keeps the parameter's name, nErrorCode, unlike the plain keys used in
                // OnGetInResult, so Lua must read that exact key.
                _dataJsonObject.put("nErrorCode",nErrorCode);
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
