/*
 * Wraps JPush for a Cocos2d-x Lua app. It starts the service, schedules and clears local
 * notifications, forwards received notification extras to a Lua function, and relays activity
 * pause and resume. initJPush must run before any other call that uses the stored activity.
 */
package com.obsalor;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class JPushAdapter{
	
	private static JPushAdapter singleton = null;
	
	private static AppActivity m_mainActivity = null;
	//callback
	private static int m_receiveHandler = -1;	

	private JPushAdapter() {
	}

	/**
	 * Creates the instance lazily on the first call; the other members are static and do not use
	 * it.
	 */
	public static JPushAdapter getInstance() {
		if (singleton == null) {
			singleton = new JPushAdapter();
		}
		return singleton;
	}
	
	public static void initJPush(AppActivity _aActivity){
		m_mainActivity = _aActivity;
		JPushInterface.setDebugMode(false); 	//关闭日志
        JPushInterface.init(m_mainActivity.getApplicationContext());            		
        System.out.println("cocos2d-x JPush init");
	}
	//callback on jpush receive
	public static void registerReceiver(int _callback){
		m_receiveHandler = _callback;
		System.out.println("registed Receiver");
	}
	
	public static void stopPush(){
		JPushInterface.stopPush(m_mainActivity.getApplicationContext());
	}
	
	public static void resumePush(){
		JPushInterface.resumePush(m_mainActivity.getApplicationContext());
	}
	
	/**
	 * _noticetime is a delay in seconds from now. The 1000L multiplier forces long arithmetic, so
	 * 60 gives now plus 60000 ms, and large delays do not overflow int.
	 */
	public static void addLocalPush(int _noticeid,int _builderid,int _noticetime,int badge,String _title,String _content,String _ext){
		JPushLocalNotification _notice = new JPushLocalNotification();
		_notice.setNotificationId(_noticeid);
		_notice.setBuilderId(_builderid); 						
		_notice.setBroadcastTime(System.currentTimeMillis()+_noticetime*1000L);	
		_notice.setTitle(_title);
		_notice.setContent(_content);
		_notice.setExtras(_ext);
		JPushInterface.addLocalNotification(m_mainActivity.getApplicationContext(), _notice);
	}
	
	public static void clearAllNotifications(){
		JPushInterface.clearAllNotifications(m_mainActivity.getApplicationContext());
		
	}
	
	/**
	 * Clears a notification by id, whereas removeLocalNoticicationById cancels a scheduled local
	 * notification with that id.
	 */
	public static void clearLocalNotificationById(int _id){
		JPushInterface.clearNotificationById(m_mainActivity.getApplicationContext(), _id);
	}
	
	public static void removeLocalNoticicationById(int _id){
		JPushInterface.removeLocalNotification(m_mainActivity.getApplicationContext(), _id);
	}
	
	/**
	 * Passes the extras string unchanged to Lua, and does nothing until registerReceiver has set a
	 * handle.
	 */
	public static void onReceive(String noticeExt){
		if(m_receiveHandler != -1){
			System.out.println("execute callback on Receive: "+noticeExt);
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_receiveHandler, noticeExt); 
		}
	}
	public static void setBadge(int badge){
	}
	public static void clearBadge(){
	}
	public static void onPuase(){
		JPushInterface.onPause(m_mainActivity);
	}

	public static void onResume() {
		JPushInterface.onResume(m_mainActivity);
	}
	
	public static String getRegistrationID(){
		return JPushInterface.getRegistrationID(m_mainActivity);
	}
}
