/*
 * Fetches the phone number the server links to this device's IMSI. A background task posts the
 * IMSI as sim while a progress dialog covers the activity. It then reads data.phone from the reply
 * and passes it to the caller's callback. The dialog lives in a field that show and dismiss share,
 * so each instance tracks one dialog at a time.
 */
package com.talvetra.gamesdk.http.manager;

import android.app.Activity;
import android.os.AsyncTask;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.Callback;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类负责根据imsi从服务器获取对应的手机号码
 * 
 */

public class GetPhoneNumberByImsi extends BaseAPI {

	private MProgressDialog progressDialog = null;

	public void getPhoneNumberByImsi(Activity activity, Callback<String> callback) {
		new PhoneNumberTask(activity, callback).executeTaskPool();
	}

	private class PhoneNumberTask extends BaseTask<Object, Object, String> {

		private Callback<String> callback;
		private Activity activity;

		public PhoneNumberTask(Activity activity, Callback<String> pCallback) {
			super(activity);
			callback = pCallback;
			this.activity = activity;
		}

		@Override
		protected void onTaskStart() {
			super.onTaskStart();
			showProgressDialog(activity, "加载中，请稍候...", this);
		}

		@Override
		protected String executeInBackground(Object... arg0) throws Exception {
			return requestPhoneNumber();
		}

		/**
		 * 解析结果
		 */
		@Override
		protected void onSuccess(String result) {
			// The callback is skipped on an empty reply or a null callback. Unparseable JSON still
			// calls it, with null; a missing phone field gives an empty string through optString.
			if (!StringUtils.isEmpty(result) && callback != null) {
				String phone = parsePhoneNumber(result);
				callback.callback(phone);
			}
		}

		@Override
		protected void onTaskFinished() {
			dismissProgressDialog();
		}

	}

	private String parsePhoneNumber(String result) {
		String phoneNum = null;
		try {
			JSONObject json = new JSONObject(result);
			phoneNum = json.getJSONObject("data").optString("phone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return phoneNum;
	}

	/**
	 * 根据手机IMSI向服务器请求对应手机号码
	 */
	private String requestPhoneNumber() throws MDKException {
		String imsi = SDKKit.defaultkit().getPhoneIMSI();
		String api = baseUrl + "/sdk/product/user-phone";
		Map<String, String> params = new HashMap<String, String>();
		params.put("sim", imsi);
		return requestWithToken(api, params);
	}

	private void showProgressDialog(Activity activity, String content, AsyncTask task) {
		// Any earlier dialog is dismissed and dropped first, so repeated calls never stack
		// dialogs. No new dialog is made for an activity that is finishing.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
		if (activity.isFinishing()) {
			return;
		}
		progressDialog = MProgressDialog.createDialog(activity, content, task);
		if (!progressDialog.isShowing() && !activity.isFinishing()) {
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		// The field is cleared only when the dialog was showing; a dialog that is not showing
		// stays referenced until the next showProgressDialog replaces it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
