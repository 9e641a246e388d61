/*
 * Gives a blocking, one-shot location lookup. A worker thread calls locate, which posts creation
 * and start of the location client to the main looper, then waits on a lock condition for up to
 * timeoutMillis. The listener callback, running under the same lock, stores a fix with valid
 * coordinates, signals and clears locating. locate then stops the client and returns the location
 * field, which holds the most recently stored fix, or null if none has ever arrived.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talvetra.gamesdk.bean.MDKLocation;
import com.talvetra.gamesdk.log.MoMoLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class LocationFetcher implements BDLocationListener
{
	public LocationClient locationClient = null;
	
	private MDKLocation location = null;
	
	private int timeoutMillis = 10000;
	
	private Lock lock = null;
	private Condition condition = null;
	
	private boolean locating = false;
	private boolean located = false;
	
	private Handler mainHandler = null;
	
	private Context context = null;
	
	public LocationFetcher(Context context)
	{
		this.context =context;
		mainHandler = new Handler(context.getMainLooper());
		
		lock = new ReentrantLock();
		condition = lock.newCondition();
	}
	
	public MDKLocation locate()
	{
		// The wait below would block the main looper, which must run the start runnable and
		// deliver fixes. Calling from it could only end in a timeout.
		if (Looper.myLooper() == context.getMainLooper())
		{
			throw new IllegalThreadStateException("不能在主线程调用定位");
		}
		
		// The client is created and started on the main thread. A 3000 ms scan span makes it
		// report again and again until it is stopped.
		mainHandler.post(new Runnable() {
			 @Override
			public void run() {
				 try
				 {
				 
				 	locationClient = new LocationClient(context);
					locationClient.registerLocationListener(LocationFetcher.this);
					LocationClientOption option = new LocationClientOption();
					option.setOpenGps(true); // 打开gps
					option.setCoorType("gcj02"); // 设置坐标类型
					option.setPriority(2); // 设置定位优先级
					option.setScanSpan(3000); // 定位周期
					option.disableCache(true); //禁止启用缓存定位
					locationClient.setLocOption(option);
					locationClient.start();
					MoMoLog.d("百度定位开始");
				 }
				 catch(Exception e)
				 {
					 e.printStackTrace();
				 }
			 }
		 });
		
		lock.lock();
		locating = true;
		located = false;
		long wattingNanos = TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
		
		// locating is rechecked after each wakeup because awaitNanos can return early. It returns
		// the remaining nanoseconds, starting from 10,000,000,000 for 10000 ms, and a value of
		// zero or less ends the wait. An interrupt is only printed, and waiting goes on with the
		// time left.
		while (locating && (!located) && (wattingNanos > 0)) {
			try {
				wattingNanos = condition.awaitNanos(wattingNanos);
			} catch (InterruptedException e1) {
				
				e1.printStackTrace();
			}
		}
		// If the start runnable has already run, the client is unregistered and stopped here on
		// the calling thread.
		if(locationClient!=null){
			locationClient.unRegisterLocationListener(LocationFetcher.this);
			locationClient.stop();
		} else {
			// The start runnable has not run yet; this one is queued behind it on the main looper.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (locationClient != null) {
						locationClient.unRegisterLocationListener(LocationFetcher.this);
						locationClient.stop();
					}
				}
			});
		}
		locating = false;
		lock.unlock();
		
		MoMoLog.w(location + "  resultLocation=====");
		
		return location;
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {
	}

	@Override
	public void onReceiveLocation(BDLocation bdlocation) {
		if (bdlocation == null)
		{
			MoMoLog.d("百度定义失败");			
		}
		else
		{
			// Taking the same lock means a fix is stored and signalled only while locate is
			// waiting or before it starts. Invalid coordinates are ignored, and the wait goes on.
			lock.lock();
			if (isValidCoordinate(bdlocation.getLatitude(), bdlocation.getLongitude()))
			{
				
				location = new MDKLocation(bdlocation.getLatitude(),
						 bdlocation.getLongitude(), bdlocation.getRadius());
				location.setCorrected(true);
				condition.signal();
				locating = false;
				MoMoLog.d("百度定位结果resultLocation=" + location);												
			}
			lock.unlock();
		}
	}
	
	public static boolean isValidCoordinate(double lat, double lng)
	{
		// Rejects an exact (0, 0) and any value out of range. For example, (39.9, 116.4) passes,
		// while (91, 10) and (0, 0) fail.
		return !((lat == 0 && lng == 0) || lat < -90 || lat > 90 || lng < -180 || lng > 180);
	}
}
