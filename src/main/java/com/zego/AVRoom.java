/*
 * Wraps a native voice-room library, loaded in the static block, behind a Java object. Public
 * methods mostly forward to matching native methods ending in N, and the On* methods forward room
 * events to the registered AVRoomCallback. Init must be called first: it stores the app id,
 * signature and context, applies an optional LOGLEVEL from a config file, leaves any current room
 * and runs InitN. GetInRoom joins a room and reruns InitN after a LeaveRoom or kick-out. A
 * successful OnGetInRoomResult registers headset and phone-call receivers that reroute audio and
 * pause or resume it around calls, and LeaveRoom unregisters them.
 */
package com.zego;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class AVRoom {
	
	/**
	 * Levels accepted by SetLogLevel, which clamps any other value into the range 0 to 4.
	 */
	public final static int AVROOM_LOG_LEVEL_GRIEVOUS	= 0;
	public final static int AVROOM_LOG_LEVEL_ERROR		= 1;
	public final static int AVROOM_LOG_LEVEL_WARNING	= 2;
	public final static int AVROOM_LOG_LEVEL_GENERIC	= 3;
	public final static int AVROOM_LOG_LEVEL_DEBUG		= 4;
	
	/**
	 * Set by Init and null before it; GetInRoom returns false while it is null, and GetNetType,
	 * setHeadsetState and OnGetInRoomResult dereference it without a check.
	 */
	Context 	mContext			= null;
	int			mNAppId				= 0;
	byte[]		mSzAppSignature		= null;
	/**
	 * Set true by LeaveRoom and OnKickOut and cleared by Init; while true, GetInRoom calls InitN
	 * again with the stored id, signature and context before joining.
	 */
	boolean 	mbNeedInitBeforeGetin		= false;
	/**
	 * True only when a call start paused audio that was playing (state 1), so call-end handlers
	 * resume only audio this receiver paused, not audio the app paused itself.
	 */
	boolean		mbPhoneComingPause	= false;
	boolean		mbPhoneCallHasReg	= false;  	//是否注册了PhonecallReceiver
	private boolean mbHeadsetHasReg 	= false;    //是否注册了headsetPlugReceiver
	/**
	 * Holds the parsed LOGLEVEL value; the initial 100 is never passed on, because SetLogLevel is
	 * only called here when the key is found.
	 */
	int			mNLogLevelFromConfig = 100;
	private final String	s_strLogLevelKey = "LOGLEVEL";
	final long	lLogFileMax			= 3 * 1024 * 1024;	//日志最大3M

	/**
	 * Each constant's nCode is the integer GetInRoom hands to GetInRoomN as the network type.
	 */
	public static enum NetType
	{
		NETTYPE_LINE(1), NETTYPE_WIFI(2), NETTYPE_2G(3), NETTYPE_3G(4), NETTYPE_4G(5), NETTYPE_UNKNOWN(32);
		NetType(int nCode){
			this.nCode = nCode;
		}
		int nCode = 0;
	};
	
    /**
     * Returns the text after the first "KEY=" found in avroom/config.txt under the external
     * storage root, or "" when storage is not mounted or the folder or file is missing. For
     * example, the line "LOGLEVEL=3" yields "3". The match is a substring search, so the key may
     * appear anywhere in the line.
     */
    private String GetConfig(Context ctx, String strKey) {
    	String strRet = "";
    	
    	String status = android.os.Environment.getExternalStorageState(); 
    	if(status.equals(android.os.Environment.MEDIA_MOUNTED)) 
    	{
    		// The do-while(false) lets each missing-path check break straight to returning "".
    		do
    		{
    			File avroomDir = new File(android.os.Environment.getExternalStorageDirectory(), "avroom");
    			
    			if (!avroomDir.exists()) {
            		break;
            	}
            	
            	File confFile = new File(avroomDir, "config.txt");
            	if (!confFile.exists()) {
            		break;
            	}
            	
            	try {
					InputStream instream = new FileInputStream(confFile);  
					if (instream != null) {
						InputStreamReader inputreader = new InputStreamReader(instream);  
						BufferedReader buffreader = new BufferedReader(inputreader);  
				          
						String strLine = null;
						String strBuf = strKey + "=";
						// Reading stops at the first matching line, and everything after the "="
						// is kept as is.
						while (( strLine = buffreader.readLine()) != null) {
							int nIndex = strLine.indexOf(strBuf);
							if (-1 != nIndex) {
								strRet = strLine.substring(nIndex + strBuf.length());
								break;
							}
						}
						buffreader.close();
						inputreader.close();
						instream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
    			
    		}while(false);
    	}
    	
    	return strRet;
    }
	
	@SuppressLint("NewApi")
	private boolean IsConnectBluetoothHeadset() {  
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if(ba == null) {
            return false;
        }

        if(!ba.isEnabled()) {
            return false;
        }

        return ba.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
    }
    
    /**
     * Maps the active network to a NetType. No network or a disconnected one gives UNKNOWN, Wi-Fi
     * gives WIFI, and mobile subtypes give 2G, 3G or 4G. Every other transport gives UNKNOWN, so
     * NETTYPE_LINE is never returned here.
     */
    private NetType GetNetType() {
    	NetType nNetType = NetType.NETTYPE_UNKNOWN;
    	ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnectedOrConnecting()) {
        	return nNetType;
        }
        
        switch(ni.getType()) {
        case ConnectivityManager.TYPE_WIFI:
        	nNetType = NetType.NETTYPE_WIFI;
        	break;
        	
        case ConnectivityManager.TYPE_MOBILE:
            switch (ni.getSubtype()) 
            {
            // 1xRTT and IDEN have no body and fall through to the 2G assignment, like GPRS, EDGE
            // and CDMA.
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            
            case TelephonyManager.NETWORK_TYPE_IDEN:	//IDEN对讲机，可用于子母机
            
            case TelephonyManager.NETWORK_TYPE_GPRS:		//中国移动 or 联通	
            case TelephonyManager.NETWORK_TYPE_EDGE:		//中国移动 and 联通
            case TelephonyManager.NETWORK_TYPE_CDMA: 
            	nNetType = NetType.NETTYPE_2G;
            	break;
            case TelephonyManager.NETWORK_TYPE_UMTS: 
            case TelephonyManager.NETWORK_TYPE_HSPA: 
            case TelephonyManager.NETWORK_TYPE_HSDPA: 
            case TelephonyManager.NETWORK_TYPE_HSUPA: 
            case TelephonyManager.NETWORK_TYPE_EVDO_0: 
            case TelephonyManager.NETWORK_TYPE_EVDO_A: 
            case TelephonyManager.NETWORK_TYPE_EHRPD: 
            case TelephonyManager.NETWORK_TYPE_EVDO_B: 
            case TelephonyManager.NETWORK_TYPE_HSPAP: 
            	nNetType = NetType.NETTYPE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE: 
            	nNetType = NetType.NETTYPE_4G;
                break;
            // Mobile subtypes not listed above, including unknown ones, are reported as UNKNOWN.
            default: 
            	nNetType = NetType.NETTYPE_UNKNOWN;
            	break;
            }
            break;
        default:
        	nNetType = NetType.NETTYPE_UNKNOWN;
        	break;
        }
        
        return nNetType;
    }
	
    /**
     * Set log level.
     * @param context You can use {@link android.app.Service#Service Service} or {@link android.app.Activity#Activity Activity} context here.
     * @param nLevel Log level to set. 0：AVROOM_LOG_LEVEL_GRIEVOUS; 1：AVROOM_LOG_LEVEL_ERROR; 2：AVROOM_LOG_LEVEL_WARNING; 3：AVROOM_LOG_LEVEL_GENERIC; 4：AVROOM_LOG_LEVEL_DEBUG
     * @param strLogDir Log file directory, if null, set to default directory.
     */
    @SuppressLint("NewApi")
	public void SetLogLevel(Context context, int nLevel, String strLogDir) {
    	// Each break skips the native call, so nothing is set when the context is null, no
    	// directory can be chosen, or the directory cannot be created.
    	do	{
    		if (null == context) {
    			break;
    		}
    		
    		File logFileDir = null;
    		// The directory is chosen in this order: the given path, the app's external files
    		// directory if storage is mounted, then the internal files directory.
    		if (!TextUtils.isEmpty(strLogDir)) {
    			logFileDir = new File(strLogDir);
    		} else {
    			String status = android.os.Environment.getExternalStorageState(); 
    			if (status.equals(android.os.Environment.MEDIA_MOUNTED)) {
					File externalFilesDir = context.getExternalFilesDir(null);
					if (externalFilesDir != null) {
						String externalFilesDirPath = externalFilesDir.getAbsolutePath();
						if (!TextUtils.isEmpty(externalFilesDirPath)) {
							logFileDir = new File(externalFilesDirPath);
						}
					}
				}
    			
    			if (null == logFileDir) {
					File fileDir = context.getFilesDir();
					if (fileDir != null) {
						String fileDirPath = fileDir.getAbsolutePath();
						if (!TextUtils.isEmpty(fileDirPath)) {
							logFileDir = new File(fileDirPath);
						}
					}
				}
    		}
    			
    		if (null == logFileDir) {
    			break;
    		}
    		
    		if (!logFileDir.exists()) {
    			logFileDir.mkdirs();
    			if (!logFileDir.exists())
    				break;
    		}
    		
    		// Clamps the level to 0..4 before the native call, so -3 becomes 0 and 100 becomes 4.
    		if (nLevel < 0) {
    			nLevel = 0;
    		}
    		
    		
    		if (nLevel > AVROOM_LOG_LEVEL_DEBUG) {
    			nLevel = AVROOM_LOG_LEVEL_DEBUG;
    		}
    		
    		SetLogLevelN(nLevel, logFileDir.toString());
    	} while (false );
    }
	
	@SuppressLint({ "HandlerLeak", "NewApi" })
	public int Init(int nAppId, byte[] szAppSignature, Context ctx) {
		do
		{
			// A null ctx breaks out and returns 1; otherwise the result of InitN is returned.
			int nRet = 1;
			if (ctx == null) {
				break;
			}
			
			mNAppId				= nAppId;
			mSzAppSignature		= szAppSignature;
			mContext			= ctx;
			
			// The config file is read before InitN; a value that Integer.parseInt cannot parse
			// throws NumberFormatException out of Init. The empty path makes SetLogLevel use its
			// default directories.
			String strLogLevel = GetConfig(ctx, s_strLogLevelKey);
			if (!strLogLevel.isEmpty()) {
				mNLogLevelFromConfig = Integer.parseInt(strLogLevel);
				SetLogLevel(ctx, mNLogLevelFromConfig, "");
			}
			
			// Leaving an open room sets mbNeedInitBeforeGetin, which the next line clears because
			// InitN runs right after.
			if (GetRoomKeyN() != 0) {
				LeaveRoom();
			}
			
			mbNeedInitBeforeGetin = false;
			nRet = InitN(nAppId, szAppSignature,ctx);
			
			return nRet;
		} while (false);
		
		return 1;
	}
	
	/**
	 * Returns false when Init has not supplied a context. Any open room is left first, and InitN
	 * runs again if needed. Null id and name fields on roomUser are replaced with "", which
	 * modifies the caller's object, and the network type is sampled at the moment of joining.
	 */
	@SuppressLint("NewApi")
	public boolean GetInRoom(int nRoomKey, RoomUser roomUser) {
		do
		{
			if (mContext == null) {
				break;
			}
			
			//whether has invoked LeaveRoom before
			if (GetRoomKeyN() != 0) {
				LeaveRoom();
			}
			
			if (mbNeedInitBeforeGetin) {
				InitN(mNAppId, mSzAppSignature, mContext);
			}
			
			if (roomUser.strID == null) 
				roomUser.strID = "";
			if (roomUser.strName == null) 
				roomUser.strName = "";
			
			return GetInRoomN(nRoomKey, roomUser.strID, roomUser.strName, GetNetType().nCode);
		} while (false);
		
		return false;
	}
	
	
	/**
	 * Routing priority is Bluetooth headset, then wired headset (speaker off), then speaker on;
	 * the Bluetooth branch leaves the speaker setting unchanged.
	 */
	private void setHeadsetState()
    {
		AudioManager localAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    	if (IsConnectBluetoothHeadset()) {
	    	SetBluetoothOnN(true);
	    } else if (localAudioManager.isWiredHeadsetOn()){
	    	EnableSpeaker(false);
	    	SetBluetoothOnN(false);
	    } else {
	    	EnableSpeaker(true);
	    	SetBluetoothOnN(false);
	    }
	}
	//发生有线耳机插拔和蓝牙耳机连接改变时发送action为：
	//Intent.ACTION_HEADSET_PLUG && BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED 的广播 
	private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// The intent is not inspected: every plug or Bluetooth change recomputes routing from
	    	// the current device state.
	    	setHeadsetState();
	    }
	};
	
	/**
	 * Pauses audio when a call starts while playing, and resumes it when the call ends or is
	 * missed, but only if this receiver did the pausing.
	 */
	PhonecallReceiver mPhonecallReceiver = new PhonecallReceiver(){
		@Override
		protected void onIncomingCallStarted(Context ctx, String number,
				Date start){
			super.onIncomingCallStarted(ctx, number, start);
			// State 1 means playing, per GetAudioState; audio that is paused or merely initialised
			// is left alone.
			if (GetAudioState() == 1) {
				PauseAudio();
				mbPhoneComingPause = true; 
			}
		}
		
		@Override
		protected void onOutgoingCallStarted(Context ctx, String number,
				Date start){
			super.onOutgoingCallStarted(ctx, number, start);
			if (GetAudioState() == 1) {
				PauseAudio();
				mbPhoneComingPause = true; 
			}
		}
		
		@Override
		protected void onIncomingCallEnded(Context ctx, String number,
				Date start, Date end){
			super.onIncomingCallEnded(ctx, number, start, end);
			// State 2 means paused; both conditions are needed so a pause made by the app is not
			// undone.
			if (GetAudioState() == 2 && mbPhoneComingPause) {
				ResumeAudio();
				mbPhoneComingPause = false;
			}
		}
		
		@Override
		protected void onOutgoingCallEnded(Context ctx, String number,
				Date start, Date end){
			super.onOutgoingCallEnded(ctx, number, start, end);		
			if (GetAudioState() == 2 && mbPhoneComingPause) {
				ResumeAudio();
				mbPhoneComingPause = false;
			}
		}
		
		@Override
		protected void onMissedCall(Context ctx, String number, Date start) {
			// A missed call can follow an incoming-call start that paused audio, so it resumes
			// audio the same way; unlike the other handlers, it does not call the superclass
			// method.
			if (GetAudioState() == 2 && mbPhoneComingPause) {
				ResumeAudio();
				mbPhoneComingPause = false;
			}
		}
	};
	
	public void LeaveRoom() {
		// Does nothing when GetRoomKeyN reports 0 (no room).
		if (GetRoomKeyN() != 0) {
			// Makes the next GetInRoom rerun InitN.
			mbNeedInitBeforeGetin = true;
			//如果注册取消注册来电监听
			if (mPhonecallReceiver != null && mContext != null && mbPhoneCallHasReg) {
				// IllegalArgumentException from unregistering a receiver that is not registered is
				// swallowed, and the flag is reset either way so OnGetInRoomResult registers it
				// again on the next join.
				try {
					mContext.unregisterReceiver(mPhonecallReceiver);
				} catch (IllegalArgumentException e) {}
				mbPhoneCallHasReg = false;
			}
			//如果注册取消注册耳机插拔监听
			if (headsetPlugReceiver != null && mContext != null && mbHeadsetHasReg) {
				try {
					mContext.unregisterReceiver(headsetPlugReceiver);
				} catch (IllegalArgumentException e) {}
				mbHeadsetHasReg = false;
			}
			// Receivers are removed before the native leave, so call and headset events no longer
			// reach native audio after this point.
			LeaveRoomN();
		}
	}
	public RoomUser[] GetRoomUsers() {
		return GetRoomUsersN();
	}
	
    public int GetRoomKey()
    {
    	return GetRoomKeyN();
    }
    
    public void EnableSpeaker(boolean bOpenSpeaker)
    {
    	EnableSpeakerN(bOpenSpeaker);
    }
    
    /**
     * 静音设置。
     * 静音后，不参与混音，也不会进入包发送队列。
     * @param b if true 静音
     */
    public void EnableMute(boolean b) {
		EnableMuteN(b);
	}
    
    public void SetBluetoothOn(boolean b) {
    	SetBluetoothOnN(b);
    }
    
    public boolean GetSpeakerState()
    {
    	return GetSpeakerStateN();
    }
    
    /**
     * Stop MIC capture
     * @param bMute If true，MIC capture will be stop.
     */
    public void EnableMic(boolean bMute) {
    	EnableMicN(bMute);
	}
    
	public boolean GetMicState() {
		return GetMicStateN();
	}
    
    /**
     *Get Audio State
     * @return 0:Init; 1:Play; 2:Pause
     */
    public int GetAudioState()
    {
    	return GetAudioStateN();
    }
    
    
    /**
     * Send broadcast text message
     * @param strMsg Message
     * @return 0 failed，else > 0
     */
    public long SendBroadcastTextMsg(String strMsg)
    {
    	return SendBroadcastTextMsgN(strMsg);
    }
    
    /**
     * set callback
     * @param classCallback receiver of room events
     */
    public void SetCallback(AVRoomCallback classCallback) {
    	// Replaces any earlier callback; passing null stops forwarding from all On* methods.
    	mAVRoomCallback = classCallback;
    }

    private AVRoomCallback mAVRoomCallback = null;
    public void ReGetInRoom() {
    	ReGetInRoomN();
    }
    
    public void PauseAudio(){
    	PauseAudioN();
    }
    
    public void ResumeAudio(){
    	// Unlike PauseAudio, resuming passes the stored context to the native side.
    	ResumeAudioN(mContext);
    }
    
    /**
     * set test server
     * @param strIP server IP
     * @param nPort server port
     * @param bEnable true: use the test server
     */
    public void SetTestServer(String strIP, int nPort, boolean bEnable)
    {
    	SetTestServerN(strIP, nPort, bEnable);
    }
    
    /**
     * enable third party audio
     * @param bEnable if enable aux input source
     */
    public void EnableAux(boolean bEnable)
    {
    	EnableAuxN(bEnable);
    }

    /**
     * enable capture audio
     * @param bEnable if enable capture data callback
     */
	public void EnableRecorder(boolean bEnable) {
		EnableRecorderN(bEnable);
	}

	public void SetAuxVolume(int volume)
    {
    	SetAuxVolumeN(volume);
    }

	public void SetPlayVolume(int volume){SetPlayVolumeN(volume);}
	
    /**
     * Get initiator audio volume
     * @return playing volume，at least 0
     */
    public float GetCaptureSoundLevel()
    {
    	return GetCaptureSoundLevelN();
    }
    
    /**
     * Get other party volume
     * @param userId remote user ID
     * @return playing volume，at least 0
     */
    public float GetPlaySoundLevel(String userId){
    	// A null or empty userId yields 0 without a native call.
    	return (TextUtils.isEmpty(userId) ? 0 : GetPlaySoundLevelN(userId));
    }
    
    
    //Callback
    public void OnGetInRoomResult(int nResult, int uRoomKey) {
    	// On nResult 0, the headset and phone-call receivers are registered, and the flags prevent
    	// a second registration while still in a room. The routing step below runs for every
    	// result, success or not. A wired headset turns the speaker off, but without one the
    	// speaker is not turned on here, unlike setHeadsetState.
    	do {
    		//Open listening when enter Room
        	if(nResult == 0)
        	{
        		if(!mbHeadsetHasReg)
        		{
        			//注册监听、广播 耳机插拔状态广播、蓝牙耳机连接状态改变
        			IntentFilter filter = new IntentFilter();
        			filter.addAction(Intent.ACTION_HEADSET_PLUG);
        			filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        			mContext.registerReceiver(headsetPlugReceiver, filter);
        			mbHeadsetHasReg = true;
        		}
        		
        		if(!mbPhoneCallHasReg)
        		{
        			//注册来电、拨打电话状态广播
        			IntentFilter filter = new IntentFilter();
        			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        			filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        			mContext.registerReceiver(mPhonecallReceiver, filter);
        			mbPhoneCallHasReg = true;
        		}
        	}
        	
    		
			AudioManager localAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	    	if (localAudioManager.isWiredHeadsetOn())
	    	{
	    		EnableSpeaker(false);
	    	}
	    	if (IsConnectBluetoothHeadset()) {
	    		SetBluetoothOnN(true);
	    	} else {
	    		SetBluetoothOnN(false);
	    	}
			
    		if (mAVRoomCallback != null)
    		{
    			mAVRoomCallback.OnGetInResult(nResult, uRoomKey);
    		}
    	} while (false);
    }
    /**
     * Errors delivered here are dropped and not forwarded to the callback.
     */
    public void OnError(int nErrorCode, String strDesc) {
    }
    public void OnSendBroadcastTextMsgResult(int nResult, String strMsg, long nMsgSeq) {
    	if (mAVRoomCallback != null) {
    		mAVRoomCallback.OnSendBroadcastTextMsgResult(nResult, strMsg, nMsgSeq);
    	}
    }
    public void OnRoomUsersUpdate(RoomUser[] arrNewUsers, RoomUser[] arrLeftUsers) {
    	if (mAVRoomCallback != null) {
    		mAVRoomCallback.OnRoomUsersUpdate(arrNewUsers, arrLeftUsers);
    	}
    }
    public void OnRoomUserUpdateAll(RoomUser[] arrUsers) {
    	if (mAVRoomCallback != null) {
    		mAVRoomCallback.OnRoomUserUpdateAll(arrUsers);
    	}
    }
    /**
     * Wraps the sender and text in a TextMsg; nTime is in seconds.
     */
    public void OnReceiveBroadcastTextMsg(String strID, String strName, String strMsg, int nTime) {
    	TextMsg textMsg = new TextMsg();
		textMsg.SendUser.strID = strID;
		textMsg.SendUser.strName = strName;
		textMsg.Msg = strMsg;
		// Multiplying by 1000L keeps the product in long: 3,000,000 seconds would give
		// 3,000,000,000 ms, which is past the int maximum of 2,147,483,647.
		long lTime = nTime * 1000L;
		textMsg.SendTime.set(lTime);
    	
		
    	if (mAVRoomCallback != null) {
    		mAVRoomCallback.OnReceiveBroadcastTextMsg(textMsg);
    	}
    }
    
    public void OnDisconnected(int nErrorCode) {
    	
    	if (mAVRoomCallback != null) {
    		mAVRoomCallback.OnDisconnected(nErrorCode);
    	}
    }
    
    public void OnSelfBeginTalking() {
    	if (mAVRoomCallback != null) {
    		mAVRoomCallback.OnSelfBeginTalking();
    	}
    }
    
    public void OnSelfKeepTalking() {
    	if (mAVRoomCallback != null) {
    		mAVRoomCallback.OnSelfKeepTalking();
    	}
    }
    
    public void OnSelfEndTalking() {
    	if (mAVRoomCallback != null) {
    		mAVRoomCallback.OnSelfEndTalking();
    	}
    }
    
    public void OnOthersBeginTalking(String strID, String strName) {
    	// A new RoomUser is built from the id and name for each event, so callers never share one
    	// instance between events.
    	RoomUser roomUser = new RoomUser();
    	roomUser.strID = strID;
    	roomUser.strName = strName;
    	if (mAVRoomCallback != null) {
    		mAVRoomCallback.OnOthersBeginTalking(roomUser);
    	}
    }
    
    public void OnOthersKeepTalking(String strID, String strName) {
    	RoomUser roomUser = new RoomUser();
    	roomUser.strID = strID;
    	roomUser.strName = strName;
    	if (mAVRoomCallback != null) {
    		mAVRoomCallback.OnOthersKeepTalking(roomUser);
    	}
    }
    
    public void OnOthersEndTalking(String strID, String strName) {
    	RoomUser roomUser = new RoomUser();
    	roomUser.strID = strID;
    	roomUser.strName = strName;
    	if (mAVRoomCallback != null) {
    		mAVRoomCallback.OnOthersEndTalking(roomUser);
    	}
    }
    
    public void OnKickOut(int nReason, String strMsg) {
    	// Sets the flag so the next GetInRoom reruns InitN before joining.
    	mbNeedInitBeforeGetin = true;
    	if (mAVRoomCallback != null) {
    		mAVRoomCallback.OnKickOut(nReason, strMsg);
    	}
    }
    
    /**
     * Aux audio callback
     * @param nLenData Requested length of aux data
     * @return aux data from the callback, or null if no callback is set
     */
    public AuxData OnAuxCallback(int nLenData) {
    	// Returns null when no callback is set.
    	return mAVRoomCallback != null ? mAVRoomCallback.OnAuxCallback(nLenData) : null;
    }
    
    /**
     * Audio capture data callback
     * @param buffer           PCM data
     * @param bufLength        Length of PCM data
     * @param sampleRate       Sample Rate,44100, 16000 etc.
     * @param channels         Channel Count, 1 or 2
     * @param bitDepth         Bit precision,一般是2字节，即位深16Bit
     */
    public void OnRecorderCallback(byte[] buffer, int bufLength, int sampleRate, int channels, int bitDepth){
    	if (mAVRoomCallback != null)
		{
			mAVRoomCallback.OnRecorderCallback(buffer, bufLength, sampleRate, channels, bitDepth);
		}
    }
    
    public void OnDeviceError(String deviceName, int errorCode){
    	if (mAVRoomCallback != null){
			mAVRoomCallback.OnDeviceError(deviceName, errorCode);
		}
    }

	/**
	 * Native counterparts of the public methods above; Java arguments pass through unchanged
	 * except where a wrapper adds mContext or the network code.
	 */
	protected native void SetLogLevelN(int nLogLevel, String strLogPath);
	protected native int InitN(int nAppId, byte[] szAppSignature, Context ctx);
	protected native boolean GetInRoomN(int nRoomKey, String strUserID, String strUserName, int nNetType);
	protected native void LeaveRoomN();
	protected native RoomUser[] GetRoomUsersN();
	protected native int GetRoomKeyN();
	protected native void EnableSpeakerN(boolean bOpenSpeaker);
	protected native void SetBluetoothOnN(boolean bOn);
	protected native void EnableMuteN(boolean mute);
	protected native boolean GetSpeakerStateN();
	protected native void EnableMicN(boolean bMute);
	protected native boolean GetMicStateN();
	protected native int GetAudioStateN();
	protected native long SendBroadcastTextMsgN(String strMsg);
	protected native void ReGetInRoomN();
	protected native void PauseAudioN();
	protected native void ResumeAudioN(Context ctx);
	protected native void SetTestServerN(String strIP, int nPort, boolean bEnable);
	protected native void EnableAuxN(boolean bEnable);
	protected native void EnableRecorderN(boolean bEnable);
	protected native void SetAuxVolumeN(int volume);
	protected native void SetPlayVolumeN(int volume);
	protected native float GetCaptureSoundLevelN();
	protected native float GetPlaySoundLevelN(String userId);
	
	static {
		// The three libraries are loaded in this order when the class is first initialised, before
		// any native method can be called; a load failure throws UnsatisfiedLinkError at that
		// point.
		System.loadLibrary("ae35");
		System.loadLibrary("zegosdk");
		System.loadLibrary("zegoapp");
	}
}
