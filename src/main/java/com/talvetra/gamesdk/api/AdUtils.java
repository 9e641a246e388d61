/*
 * Decides whether to show a popup ad for a given position number, using an encrypted JSON ad list
 * kept in the app's files directory. saveToFile encrypts and writes that list. displayAd reads and
 * decrypts it, picks the item whose pos matches, and copies that item's fields into the shared
 * adParams map, which the date and time range checks then read. Per-ad counters and a last-shown
 * time are read from SharedPreferences under keys built from the ad id. The item's frequency and
 * interval pick which checks must pass before AdPopupWindowUtils shows the popup.
 */
package com.talvetra.gamesdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class AdUtils {
	
	/**
	 * Private so the only instance is the one built by SingletonHolder.
	 */
	private AdUtils(){}
	
	public static  AdUtils defaultAdUtils(){
		return SingletonHolder.instance;
	}
	/**
	 * The JVM initializes this holder on first access to instance, so the single AdUtils is
	 * created on the first defaultAdUtils call without explicit locking.
	 */
	private static class SingletonHolder{
		private static final AdUtils instance = new AdUtils();
	}

	/**
	 * Shared static formats; formatting a value and parsing it back through the same format
	 * truncates it to that format's precision, which the range checks rely on.
	 */
	protected static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	protected static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Seconds precision, so stored and current times compare to the second.
	 */
	protected static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Filled by findAdItem with the matched item's fields as strings and rebuilt on every
	 * displayAd and getAdId call; isInDateRange and isInTimeRange read it, so they must run after
	 * a successful findAdItem.
	 */
	private Map<String,String> adParams;

	private String getCurrentDate() {
		Date systemdate = new Date();
		String currentDate=dayFormat.format(systemdate);//返回yyyy-MM-dd格式的日期
		return currentDate;
	}

	
	public static String getcurrentTime() {
		Date systemdate = new Date();
		String currentTime= dateTimeFormat.format(systemdate);
		return currentTime;
	}

	/**
	 * 判断当前系统时间是否已经过 上次展示时间 + 间隔时间 
	 * @return
	 */
	private boolean isIntervalElapsed(Activity act,int interval,String id) {
		// Interval is in minutes; for example, interval 5 gives 5 * 60 * 1000 = 300000 ms.
		long minute = interval * 60 * 1000;
		String current = getcurrentTime();
		// With no stored end time the default is the current time string itself, so last equals
		// currentTime below.
		String lastTime = SharedPreferencesUtil.getStringValue(act,"endtime"+id, current);
		MoMoLog.i("minute = " + minute + ", current = " + current
				+ ", lastTime = " + lastTime);
		try {
			long currentTime = dateTimeFormat.parse(current).getTime();
			int i= SharedPreferencesUtil.getIntValue(act,"frequency"+id, 0);
			long last = dateTimeFormat.parse(lastTime).getTime(); // 上次展示时间
			// No recorded shows and a last time equal to now, to the second, counts as never
			// shown; the missing-key default above produces exactly this case.
			if(i==0 && currentTime==last){
				//没有展示过直接展示
				return true;
			}
			MoMoLog.i("currentTime = " + currentTime + ", last = " + last
					+ ", minute = " + minute);
			MoMoLog.i("currentTime - last = " + (currentTime - last));
			// Example: last 10:00:00, interval 5, now 10:04:59 gives 299000 < 300000 and fails; at
			// 10:05:00 the difference is exactly 300000 and passes.
			if (currentTime - last >= minute) {
				return true;
			}
		} catch (ParseException e) {
			// An unparsable time falls through to false, which blocks the ad.
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 判断当前系统时间是否已经超过 最大展示次数 
	 * @return
	 */
	private boolean isFrequencyAvailable(Activity act,int frequency,String id){
		boolean flag = true;
		// total is the per-ad call counter that displayAd increments before this check, so it
		// already counts the current call; show is read from the frequency key.
		int total=SharedPreferencesUtil.getIntValue(act,"cp_frequency"+id, 0);
		int	show=SharedPreferencesUtil.getIntValue(act,"frequency"+id, 0);
		// total 1 is the first counted call for this ad, which always passes.
		if(total!=1){ //只要有一候value不等于1，就判断.if=1就不判断
			MoMoLog.i("total==="+total+"===show=="+show);
			// Example with frequency 3 and show 0: total 2 gives 2-0-1 = 1 < 3 and blocks; total 4
			// gives 3, which is not below 3, and passes.
			if(total-show-1<frequency){
				flag = false;
			}
		}
		
		return flag;
	}

	private boolean isInDateRange() {
		String start_date;
		String end_date;
		boolean flag = false;
		try {

			start_date = adParams.get("startdate");
			end_date = adParams.get("enddate");
			// Both dates are required; a missing or empty one leaves the result false.
			if (!StringUtils.isNullOrEmpty(start_date) && !StringUtils.isNullOrEmpty(end_date)) {
				Date startdate = dayFormat.parse(start_date);
				Date enddate = dayFormat.parse(end_date);
				// Today is formatted and parsed back so it sits at midnight like the parsed
				// bounds; both ends are inclusive, so startdate == enddate == today passes.
				Date currrentdate = dayFormat.parse(getCurrentDate());// //获取String类型系统时间
				if (currrentdate.getTime() >= startdate.getTime()
						&& currrentdate.getTime() <= enddate.getTime()) {
					flag = true;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

	private boolean isInTimeRange() {
		// Only hours and minutes are kept, and parsing HH:mm puts all three values on the same
		// reference day, so the comparison ignores the date.
		String currentTime = timeFormat.format(new Date());
		String startTime;
		String endTime;
		boolean flag = false;
		try {
			startTime = adParams.get("starttime");
			endTime = adParams.get("endtime");
			if(!StringUtils.isNullOrEmpty(startTime) && !StringUtils.isNullOrEmpty(endTime)){
				Date startdate = timeFormat.parse(startTime);
				Date enddate = timeFormat.parse(endTime);
				Date currrentdate = timeFormat.parse(currentTime);
				// Inclusive on both ends; a range whose start is later than its end, such as 22:00
				// to 02:00, never matches.
				if (currrentdate.getTime() >= startdate.getTime()
						&& currrentdate.getTime() <= enddate.getTime()) {
					flag = true;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 把json文本加密后存储到文件中
	 * @param content json文本
	 */
	
	public void saveToFile(String content) {
		try {
			File dir = SDKKit.defaultkit().getContext().getFilesDir();
			if (dir != null) {
				// Same fixed file name as readAdFile and deleteAdFile use.
				File adfile = new File(SDKKit.defaultkit().getContext().getFilesDir(), "xxx_new_ad");
				if (!adfile.exists()) {
					adfile.createNewFile();
				}
				MoMoLog.i("adfile"+content);
				// findAdItem decrypts with Utils.L1Decrypt and the same numeric key, so the two
				// keys must stay equal.
				String encodeConfig = Utils.L1Encrypt(content, 57779999);
				MoMoLog.i("encodeConfig===" + encodeConfig);
				writeToFile(encodeConfig, adfile);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	 private void writeToFile(String content, File file) {
	        try {
	        	MoMoLog.i("writeToFilw===");
	            // FileWriter without append overwrites, so each save replaces the whole previous
	            // list.
	            BufferedWriter bos = new BufferedWriter(new FileWriter(file));
	            bos.write(content);
	            bos.flush();
	            bos.close();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	 }
	/**
	 * 展示广告
	 * @param act
	 * @param cpid
	 */
	public void showAd(Activity act,int cpid){
		displayAd(act, cpid);
	}
	
	private void displayAd(Activity act,int cpid){
		// Without a network nothing is read and no counter changes.
		if(!SDKKit.defaultkit().isNetworkAvailable()){
			return;
		}
		String resultString = readAdFile();
		adParams = new HashMap<String, String>();
		if (!StringUtils.isNullOrEmpty(resultString)) {
			// The first item whose pos equals cpid wins; false also covers a list that fails to
			// parse.
			boolean iscontainid = findAdItem(cpid, resultString, adParams);
			
			if (iscontainid) {
				// getAdId reads and parses the file again and replaces adParams with a new map
				// from the same item, so the values below are unchanged.
				String adid = getAdId(cpid);
				String adType = adParams.get("type");
				boolean date = isInDateRange();
				boolean time = isInTimeRange();
				// findAdItem always stores these two as decimal strings defaulting to 0, so
				// Integer.valueOf gets a number.
				int frequency = Integer.valueOf(adParams.get("frequency"));
				int interval = Integer.valueOf(adParams.get("interval"));
				
				// The call counter goes up on every call that finds the item, before the mode
				// checks and whether or not the popup is shown; isFrequencyAvailable reads the new
				// value.
				int i= SharedPreferencesUtil.getIntValue(act,"cp_frequency"+adid, 0);
				SharedPreferencesUtil.saveValue(act, "cp_frequency"+adid, i+1);
				
				MoMoLog.i("adid=="+adid);
				MoMoLog.i("i=="+i);
				MoMoLog.i("adType=="+adType);
				MoMoLog.i("frequency=="+frequency);
				MoMoLog.i("interval=="+interval);
				MoMoLog.i("date=="+date);
				MoMoLog.i("time=="+time);
				// frequency and interval select one of four modes; the date and time windows apply
				// in every mode.
				if(frequency ==0 && interval == 0 ){
					MoMoLog.i("1");
					// 0,0 不限次数，不限时间
							if(date && time){
								 MoMoLog.i("show...");
								AdPopupWindowUtils.defaultPopupWindow().showPopupWindowOnTop(act,adid, adType);
							}
						
						
				}else if(frequency ==0  && interval != 0){
					boolean inter =isIntervalElapsed(act, interval,adid);
					MoMoLog.i("2 间隔时间"+inter);
					// 0,1 不限频率，限时间  1min=60000 milliseconds
					
							if(date && time && inter){
								 MoMoLog.i("show...");
								AdPopupWindowUtils.defaultPopupWindow().showPopupWindowOnTop(act,adid, adType);
							
						
					}
				}else if(frequency !=0 && interval ==0){
					// 1,0 限频率，不限时间
					boolean frequ = isFrequencyAvailable(act, frequency,adid);
					 MoMoLog.i("3 展示次数"+frequ);
					if(date && time && frequ){
						 MoMoLog.i("show...");
						AdPopupWindowUtils.defaultPopupWindow().showPopupWindowOnTop(act,adid, adType);
					}
				}else if(frequency !=0 && interval !=0){
					// 1,1 限频率，限时间
					boolean inter =isIntervalElapsed(act, interval,adid);
					boolean frequ = isFrequencyAvailable(act, frequency,adid);
					MoMoLog.i("4 间隔时间"+inter+"... 展示次数"+frequ);

					if(date && time && inter && frequ){
						AdPopupWindowUtils.defaultPopupWindow().showPopupWindowOnTop(act, adid,adType);
					}
				}
			
			
			}
		}
	}
	/**
	 * 获取广告id
	 * 
	 * @param cpid
	 * @return
	 */
	private String  getAdId(int cpid) {
		String resultString = readAdFile();
		adParams = new HashMap<String, String>();
		if(!StringUtils.isNullOrEmpty(resultString)){
			boolean iscontainid = findAdItem(cpid, resultString, adParams);
			if (iscontainid) {
			
				return adParams.get("id");
			}
		
		}
		
		return "";
	}
	/**
	 * Expects an object with an items array; a missing array throws JSONException and yields
	 * false. optInt gives pos 0 when absent, so such an item matches cpid 0, and missing string
	 * fields become empty strings.
	 */
	private boolean findAdItem(int cpid,String resultString,Map<String, String>map) {
		String decrypted = Utils.L1Decrypt(resultString, 57779999);
		 
		try {
			MoMoLog.i("处理结果"+decrypted);
			JSONObject object = new JSONObject(decrypted);
			
			JSONArray adList = object.getJSONArray("items");
			for (int i = 0; i < adList.length(); i++) {
				JSONObject adjson = adList.getJSONObject(i);
				 MoMoLog.i(adjson.toString());
				int pos = adjson.optInt("pos");
				if (cpid == pos) {
					map.put("id", adjson.optString("id"));
					map.put("type", adjson.optString("type"));
					map.put("target_url", adjson.optString("target_url"));
					map.put("starttime", adjson.optString("starttime"));
					map.put("endtime", adjson.optString("endtime"));
					map.put("startdate", adjson.optString("startdate"));
					map.put("enddate", adjson.optString("enddate"));
					map.put("interval", "" + adjson.optInt("interval", 0));
					map.put("frequency", "" + adjson.optInt("frequency", 0));
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Lines are appended without separators, so line breaks in the file are dropped and the
	 * encrypted text comes back as one string; the stream is closed here.
	 */
	private static StringBuffer readStream(InputStream is) {
    	BufferedReader br = new BufferedReader(new InputStreamReader(is), 8096);
    	StringBuffer sb = new StringBuffer("");
    	try {
    	String line;
    	while ((line = br.readLine()) != null) {
    	sb.append(line);
    	}
    	is.close();
    	br.close();
    	} catch (IOException e) {
    	e.printStackTrace();
    	}
    	return sb;
    	}
    	
	    /**
	     * Returns null when the files directory is unavailable or no list has been saved;
	     * displayAd and getAdId treat null like an empty file.
	     */
	    private String readAdFile(){
    		File dir = SDKKit.defaultkit().getContext().getFilesDir();
    		if(dir == null){
    			return null;
    		}
    		File file = new File(dir, "xxx_new_ad");
    		MoMoLog.i("获取之前str+ "+file.getPath());
    		try {
				FileInputStream is = new FileInputStream(file.getPath());
				StringBuffer sb = readStream(is);
				
				MoMoLog.i(sb+"  str+ "+file.getPath());
				return sb.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
    		return null;
    		
    	}

		public void deleteAdFile(Context context) {
			// Preferences are cleared through the given context before the ad file is removed.
			SharedPreferencesUtil.clearAll(context);
			File dir = SDKKit.defaultkit().getContext().getFilesDir();
			if (dir != null) {
				File adfile = new File(SDKKit.defaultkit().getContext().getFilesDir(), "xxx_new_ad");
				if(adfile.exists()){
					adfile.delete();
				}
			}
			
		}
    	
    
}
