package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * SDK 工具类: the application context set by MDKMomo.registerWithAppinfo, and the device, app and
 * screen facts the SDK's requests and screens need.
 */
public class SDKKit {

	private static SDKKit kit;
	private static long lastClickTime;

	private Context context;
	private String sdkName;
	private String marketSource;

	public static synchronized SDKKit defaultkit() {
		if (kit == null) {
			kit = new SDKKit();
		}
		return kit;
	}

	private SDKKit() {
	}

	public void init(Activity activity) {
		this.context = activity.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	public SharedPreferences getPreference(String name, int mode) {
		return context.getSharedPreferences(name, mode);
	}

	/**
	 * The "ua" field of the server requests:
	 * SDK名称 Android/内部版本号 (手机型号; Android 系统版本号; 渠道号) 包名/游戏版本号.
	 */
	public String getUserAgentStr() {
		return getSDKName() + " Android/" + VersionInfo.MDKVersionCode + " (" + Build.MODEL + "; Android "
				+ Build.VERSION.SDK_INT + "; " + getMarketSource() + ") " + getPackageName() + "/"
				+ getGameVersion();
	}

	/**
	 * The SDK's version name, from the asset momo_version_info.txt.
	 */
	public String getSDKName() {
		if (sdkName == null && context != null) {
			sdkName = getFromAssets(context, "momo_version_info.txt");
		}
		return sdkName == null ? "" : sdkName;
	}

	/**
	 * The channel, from the asset momo_market_info.txt.
	 */
	public String getMarketSource() {
		if (marketSource == null && context != null) {
			marketSource = getFromAssets(context, "momo_market_info.txt");
		}
		return marketSource == null ? "" : marketSource;
	}

	public int getGameVersion() {
		PackageInfo info = getPackageInfo(getPackageName());
		return info == null ? 0 : info.versionCode;
	}

	public String getGameVersionName() {
		PackageInfo info = getPackageInfo(getPackageName());
		return info == null ? "" : info.versionName;
	}

	/**
	 * The installed client's version code, or -1 when it is not installed.
	 */
	public int getMomoVersion() {
		PackageInfo info = getPackageInfo(VersionInfo.MomoPackageName);
		return info == null ? -1 : info.versionCode;
	}

	public String getPackageName() {
		return context == null ? "" : context.getPackageName();
	}

	/**
	 * Empty when there is no SIM or no permission to read it.
	 */
	public String getPhoneIMSI() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public boolean isSdcardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Removes the cookies of every WebView, so a page opened next starts without a session.
	 */
	@SuppressWarnings("deprecation")
	public void clearCookies(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager.createInstance(context);
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * An intent that opens url in the browser.
	 */
	public Intent getDefaultBrowserApp(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private PackageInfo getPackageInfo(String packageName) {
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * The lines of an asset joined without separators, or null when it cannot be read.
	 */
	public static String getFromAssets(Context context, String fileName) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString().trim();
		} catch (Exception e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					// ignored
				}
			}
		}
	}

	/**
	 * dp to pixels.
	 */
	public static int getPixels(float dp, Context context) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	public static int getWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static boolean isLandScape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& packageName.equals(process.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Android 4.0 (ICS) or later.
	 */
	public static boolean isIcsVsersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isWifi() {
		NetworkInfo info = getActiveNetwork(defaultkit().getContext());
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * True for a second click within half a second of the last one.
	 */
	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}

	/**
	 * Age in whole years of a birthday written yyyy-M-d; empty when it cannot be read.
	 */
	public static String birthDayToAge(String birthDay) {
		if (birthDay == null || birthDay.length() == 0) {
			return "";
		}
		try {
			Date date = new SimpleDateFormat("yyyy-M-d", Locale.US).parse(birthDay);
			Calendar birth = Calendar.getInstance();
			birth.setTime(date);
			Calendar now = Calendar.getInstance();
			if (birth.after(now)) {
				return "";
			}
			int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
					&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
				age--;
			}
			return String.valueOf(age);
		} catch (Exception e) {
			return "";
		}
	}
}
