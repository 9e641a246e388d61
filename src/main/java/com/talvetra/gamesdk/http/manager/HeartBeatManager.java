/*
 * Periodically posts a heartbeat log entry while the app is in the foreground, and pops up any
 * message the server returns. One lazily created instance owns a one-thread scheduler.
 * startHeartBeat builds the scheduler and the repeating task; stopHeartBeat shuts them down and
 * clears both, so the next start rebuilds them. A screen receiver registered from the static
 * initializer stops beats on screen off and restarts them on screen on. Replies go to a
 * main-looper Handler that shows the msg text on the current activity.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MessageUtils;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatManager extends BaseAPI {

	/**
	 * Minutes between beats, also used as the delay before the first beat.
	 * setHeartBeatPeriodMinutes changes it only while beats are stopped.
	 */
	private int periodMinutes = 1;
	private boolean heartBeatRunning = false;

	private ScheduledExecutorService scheduler = null;
	private Runnable heartBeatRunnable = null;

	private static Context context = null;
	private static boolean receiverRegistered = false;

	private Handler handler = new Handler(SDKKit.defaultkit().getContext().getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				String msgStr = msg.getData().getString("msg");
				MessageUtils.defaultPopupWindow().showMessage(msgStr, MDKMomo.defaultMDKMomo().getCurrActivity());
			}
		}
	};

	private static final BroadcastReceiver screenReceiver;

	static {
		// Screen off and screen on both act through the singleton, so beats pause while the screen
		// is off.
		screenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					MoMoLog.i("锁屏=======");
					defaultHeartBeatManager().stopHeartBeat();
				}
				if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					MoMoLog.i("打开锁屏=======");
					defaultHeartBeatManager().startHeartBeat();
				}
			}
		};

		// 接收器需先创建再注册
		if (!receiverRegistered) {
			registerScreenReceiver();
		}
	}

	private HeartBeatManager(Context context) {
		HeartBeatManager.context = context;
	}

	public static HeartBeatManager defaultHeartBeatManager() {
		return InstanceHolder.instance;
	}

	/**
	 * @param minutes 心跳发送的间隔时间
	 */
	public void setHeartBeatPeriodMinutes(int minutes) {

		if (heartBeatRunning == false) {
			HeartBeatManager.this.periodMinutes = minutes;
		}

	}

	/**
	 * 开始心跳
	 */
	public void startHeartBeat() {
		heartBeatRunning = true;
		if (scheduler == null) {
			synchronized (HeartBeatManager.class) {
				if (scheduler == null) {
					MoMoLog.i("创建scheduler=====");
					scheduler = Executors.newScheduledThreadPool(1);
				}

			}
		}
		if (heartBeatRunnable == null) {
			MoMoLog.i("创建 runner====");
			heartBeatRunnable = new Runnable() {

				@Override
				public void run() {
					try {
						String result = sendHeartBeat();
						if (!StringUtils.isEmpty(result)) {
							JSONObject json = new JSONObject(result);
							String strMsg = json.optString("msg");
							if (!StringUtils.isEmpty(strMsg)) {
								Message msg = new Message();
								Bundle data = new Bundle();
								data.putCharSequence("msg", strMsg);
								msg.setData(data);
								handler.sendMessage(msg);
							}
						}
					} catch (MDKException | JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// Example: periodMinutes 1 gives a first beat after 60 s. Each later beat starts 60 s
			// after the previous one finishes, because a fixed delay is measured from the end of
			// each run.
			scheduler.scheduleWithFixedDelay(heartBeatRunnable, periodMinutes * 60,
					periodMinutes * 60, TimeUnit.SECONDS);
		}
	}

	/**
	 * 停止心跳
	 */
	public void stopHeartBeat() {
		// Does nothing when beats were never started. shutdown lets a beat that is already running
		// finish but cancels the later periodic runs.
		if (scheduler != null) {
			scheduler.shutdown();
			heartBeatRunning = false;
			heartBeatRunnable = null;
			scheduler = null;
		}
	}

	// 心跳请求,app在前台时才发送心跳数据
	String sendHeartBeat() throws MDKException {
		// In the background this returns an empty string, which the runnable treats as no message.
		if (SDKKit.isAppOnForeground(context)) {
			String result = "";
			Map<String, String> params = new HashMap<String, String>();
			MoMoLog.i("程序在前台，提交统计时长的心跳，一分钟一次请求。。。。。");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("log_type", "heartbeat");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("data", jsonObject.toString());
			String api = baseUrl + "/log/user";
			result = requestWithToken(api, params);

			return result;
		} else {
			MoMoLog.i("程序在后台，不进行提交数据======");
			return "";
		}

	}

	private static void registerScreenReceiver() {
		Context mContext = SDKKit.defaultkit().getContext();
		// Registration is tried only from the static initializer. If there is no SDK context at
		// that time, receiverRegistered stays false and no screen events arrive.
		if (mContext != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			mContext.registerReceiver(screenReceiver, filter);
			receiverRegistered = true;
		}
	}

	private static class InstanceHolder {
		private static final HeartBeatManager instance = new HeartBeatManager(SDKKit.defaultkit().getContext());
	}

}
