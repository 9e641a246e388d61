/*
 * Integer identifiers, one for each kind of interface request task. The values run from 1 to 39
 * and skip 27, 35 and 37.
 */
package com.talvetra.gamesdk.contant;

/**
 * 请求接口的任务
 * 
 */
public interface TaskConstant {
	/**
	 * Fields declared in an interface are implicitly public static final, so these are constants
	 * even though final is not written.
	 */
	public static int CB_PERSIONALINFO = 1;
	public static int CB_USERINFO = 2;
	public static int CB_GROUPINFO = 3;
	public static int CB_GROUPLISTINFO = 4;
	public static int CB_USERLISTINFO = 5;
	public static int CB_NEARBYPLAYERLISTINFO = 6;
	public static int CB_NEARBYUSERLISTINFO = 7;
	public static int CB_USERINFOLIST = 8;
	public static int CB_SHAREGROUPFILE = 9;
	public static int CB_SHAREGROUPURL = 10;
	public static int CB_SHARETOFEEDFILE = 11;
	public static int CB_SHARETOFEEDURL = 12;
	public static int CB_SHARETOFRIENDFILE = 13;
	public static int CB_SHARETOFRIENDURL = 14;
	public static int CB_SHARETOPLAYERFILE = 15;
	public static int CB_SHARETOPLAYERURL = 16;
	public static int CB_SHARETOGZONEFILE = 17;
	public static int CB_SHARETOGZONEURL = 18;
	public static int CB_FEEDBACK = 19;
	public static int CB_ADDFRIENDS = 20;
	public static int CB_GETQUESTION = 21;
	public static int CB_GETMOMOID = 22;
	public static int CB_NEARBYRANK = 23;
	public static int CB_AREARANK = 24;
	public static int CB_FRIENDRANK = 25;
	public static int CB_WORLDRANK = 26;
	public static int CB_GETSCOREWITHUID = 28;
	public static int CB_UPDATEGAMEEX = 29;
	public static int CB_GETGAMEEXLIST = 30;
	public static int CB_CHECKUPDATE = 31;
	public static int CB_TRADE_GETPAYINFO = 32;
	public static int CB_TRADE_GETSIGN = 33;
	public static int CB_TRADE_PAY = 34;
	public static int CB_TRADE_GETQUICKPAYINFO = 36;
	public static int CB_API_TRADE_PAY = 38;
    public static int CB_USERSRANK = 39;
	
}
