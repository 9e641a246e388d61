/*
 * Keeps one shared location helper that fetches a fix on demand and, once started, refetches and
 * uploads it on a daemon timer. defaultLocationManager stores the context in a static field before
 * the lazily built instance is first read, so the first caller's context reaches the constructor
 * and later calls replace the context used for fetches.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;

import com.talvetra.gamesdk.bean.MDKLocation;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LocationManager extends BaseAPI {

	/**
	 * Used by every fetch, including timer ticks; each defaultLocationManager call replaces it.
	 */
	private static Context appContext = null;

	private LocationManager(Context c) {
		super();
		appContext = c;
		this.locTimer = new Timer(true);
	}

	private static class SingletonHolder {
		/**
		 * Built on the first read of instance, which happens in defaultLocationManager after
		 * appContext is assigned.
		 */
		private static LocationManager instance = new LocationManager(
				appContext);
	}

	public static LocationManager defaultLocationManager(Context c) {
		appContext = c;
		return SingletonHolder.instance;
	}

	public void setLocation(MDKLocation loc) {
		this.lastLocation = loc;
	}

	public MDKLocation getLastLocation() {
		return lastLocation;
	}

	/**
	 * 发起一次百度定位，返回定位结果
	 */
	public MDKLocation Locate() {
		// Returns the fix straight from a new fetcher; unlike the timer task it neither stores it
		// in lastLocation nor uploads it.
		LocationFetcher baiduLocator = new LocationFetcher(
				appContext.getApplicationContext());
		return baiduLocator.locate();
	}

	private Timer locTimer = null;
	private TimerTask autoLocTask = null;
	/**
	 * Null until the first successful timed fix, so the first tick always fetches.
	 */
	private Date lastLocateTime = null;
	private int locPeriodMinutes = 10;
	private MDKLocation lastLocation = null;
	private boolean autoLocEnabled = false;

	public void setLocPeriodMinutes(int min) {
		// Ignored while auto location runs, so the scheduled period and the tick's skip test use
		// the same value.
		if (!autoLocEnabled) {
			locPeriodMinutes = min;
		}
	}

	public void startAutoLoc() {
		autoLocEnabled = true;

		autoLocTask = new TimerTask() {
			@Override
			public void run() {
				MoMoLog.i("start auto loc task ..." );
				// Skips the work if the tick of the last successful fix is less than one period
				// ago. For example, 10 minutes is 600000 ms.
				Date locateStart = new Date(scheduledExecutionTime());
				if (lastLocateTime == null
						|| System.currentTimeMillis()
								- lastLocateTime.getTime() >= locPeriodMinutes
								* 60 * 1000) {
					LocationFetcher baiduLocator = new LocationFetcher(
							appContext.getApplicationContext());
					MDKLocation location = baiduLocator.locate();
					if (location != null) {
						MoMoLog.i("location latitude = " + location.getLatitude()
								+ ", location longitude = "
								+ location.getLongitude());
						location.setCorrected(true);
						// setLocation runs first, so lastLocation is kept even when the upload
						// throws; the error is only printed and the tick still counts as done.
						try {
							setLocation(location);
							LocationManager.this.updateLocation(location);
						} catch (MDKException e) {
							e.printStackTrace();
						}
						// Updated only after a non-null fix, so a failed locate is retried on the
						// next tick. The tick's time is kept, so the locate's own seconds do not
						// make the next tick skip.
						lastLocateTime = locateStart;
					} else {
						MoMoLog.i("定位失败...");
					}
				}
			}
		};
		
		// The first run comes one full period after this call; 10 minutes gives 600000 ms for both
		// delay and period. A value of 0 makes Timer.schedule throw IllegalArgumentException, and
		// values above 35791 minutes overflow int.
		locTimer.schedule(autoLocTask, locPeriodMinutes * 60 * 1000,
				locPeriodMinutes * 60 * 1000);

	}

	public void stopAutoLoc() {
		autoLocEnabled = false;
		if (autoLocTask != null) {
			autoLocTask.cancel();
		}
		if (locTimer != null) {
			// purge drops the cancelled task from the queue while the timer thread stays alive for
			// a later startAutoLoc.
			locTimer.purge();
		}
		MoMoLog.i("stop auto loc task ..." );
	}

	/**
	 * 使用AuthManager的token信息，提交地址
	 * @throws MDKException 
	 */

	public void updateLocation(MDKLocation loc) throws MDKException {
		MoMoLog.i("上传位置信息");
		// Coordinates and accuracy go as decimal strings along with the gender flag of the
		// signed-in profile held by AuthManager.
		Map<String, String> params = new HashMap<String, String>();
		params.put("lat", "" + loc.getLatitude());
		params.put("lng", "" + loc.getLongitude());
		params.put("acc", "" + loc.getAccuracy());
		params.put("gender", AuthManager.getInstance().getPersional().getSexType().getSexFlag());

		requestWithToken(baseUrl + "/sdk/location/update", params);
	}
}
