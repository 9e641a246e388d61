/*
 * Wraps the SDK's token-authenticated profile, social and nearby-player requests and turns their
 * JSON replies into beans. Most public methods hand straight to a private loader, which builds a
 * string parameter map, posts it with requestWithToken (or requestWithTokenFiles when a picture is
 * uploaded) to baseUrl plus a fixed path, and fills beans through JsonParser. Loaders differ on
 * bad JSON: some rethrow it as MDKException with CLIENT_JSONFORMAT, while others print it and
 * return null, false or a partial result. The verify setting is the one asynchronous call: it runs
 * on a BaseTask and reports through an HttpCallBack. A successful guest profile update also
 * replaces the profile held by the AuthManager singleton.
 */
package com.talvetra.gamesdk.http.manager;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.activity.MDKToken;
import com.talvetra.gamesdk.bean.MDKGroup;
import com.talvetra.gamesdk.bean.MDKLocation;
import com.talvetra.gamesdk.bean.MDKMMAuditSwitch;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKArrayList;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKTimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersionalInfoHttpManager extends BaseAPI {

	public MDKPersional getPersonalInfo() throws MDKException {
		return loadPersonalInfo(0);
	}

	private MDKPersional loadPersonalInfo(int pVersion) throws MDKException {
		MDKPersional persional = new MDKPersional();
		Map<String, String> map = new HashMap<String, String>();
		// The map stays empty, so this request carries no parameters of its own.
		String resultString = requestWithToken(baseUrl + "/sdk/profile/me", map);
		JSONObject jsonProfile;
		try {
			jsonProfile = new JSONObject(resultString);
			// JsonParser fills the bean passed in, so the same persional instance created above is
			// what gets returned.
			JsonParser.json2Persional(jsonProfile, persional);

		} catch (JSONException e) {
			MoMoLog.d("getPersonalInfo=40104");
			MoMoLog.d("getPersonalInfo" + "JSON数据解析失败");
			// JSONException is wrapped with CLIENT_JSONFORMAT and kept as the cause, so callers
			// only have to handle MDKException.
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
		return persional;
	}

	public MDKUser getUserInfo(String userId) throws MDKException {

		return loadUserInfo(userId, 0);
	}

	private MDKUser loadUserInfo(String userId, int pVersion) throws MDKException {
		MDKUser user = new MDKUser();
		// The bean is seeded with the requested id before the reply is parsed into it.
		user.setUserId(userId);
		Map<String, String> map = new HashMap<String, String>();
		// The user id is sent to the server under the key "gameID".
		map.put("gameID", userId);
		String resultString = requestWithToken(baseUrl + "/sdk/profile/other", map);
		// An empty object means no such user. The check is an exact string match, so only the
		// literal text "{}" raises CLIENT_NOTFIND.
		if (resultString.equals("{}")) {
			throw new MDKException(MDKError.CLIENT_NOTFIND, "找不到此人");
		}
		JSONObject jsonProfile;
		try {
			jsonProfile = new JSONObject(resultString);
			JsonParser.json2User(jsonProfile, user);
		} catch (JSONException e) {
			MoMoLog.d("getUserInfo=40104");
			MoMoLog.d("getUserInfo=" + "JSON数据解析失败");
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
		return user;
	}

	public MDKMMAuditSwitch getMMAuditSwitchState() throws MDKException {
		return loadMMAuditSwitch();
	}

	private MDKMMAuditSwitch loadMMAuditSwitch() throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		String result = requestWithToken(baseUrl + "/sdk/switch/center", map);
		MDKMMAuditSwitch auditSwitch = new MDKMMAuditSwitch();
		try {
			JSONObject json = new JSONObject(result);
			MoMoLog.i("MMAuditSwitc = " + json);
			// edit and discuss must be present: getInt throws JSONException when either is missing
			// or not numeric, and that ends as CLIENT_JSONFORMAT. bigr is optional and is only set
			// when the key exists.
			auditSwitch.setEditState(json.getInt("edit"));
			auditSwitch.setDiscussState(json.getInt("discuss"));
			if (json.has("bigr")) {
				auditSwitch.setBigr(json.getInt("bigr"));
			}
			// others is optional. Each element becomes an MDKToken at the same index, for example
			// [{"token":"a","from":2}] gives one MDKToken("a", 2). A missing token or from falls
			// back to "" or 0.
			JSONArray jsonArray = json.optJSONArray("others");
			if (jsonArray != null) {
				int length = jsonArray.length();
				MDKToken[] tokenOthers = new MDKToken[length];
				for (int i = 0; i < length; i++) {
					JSONObject other = jsonArray.optJSONObject(i);
					tokenOthers[i] = new MDKToken(other.optString("token"), other.optInt("from"));
				}
				auditSwitch.setOthers(tokenOthers);
				MoMoLog.i("jsonArray= " + jsonArray.toString());
				MoMoLog.i("length= " + length);
			}
			return auditSwitch;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	public void uploadVerifyGuestInfo(MDKPersional guestProfile, File newPicFile) throws MDKException {

		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject();
			MoMoLog.i("更新昵称为" + guestProfile.getName());
			jsonObject.put("name", guestProfile.getName());
			// Only Male is sent as "M"; every other sex type, Unknown included, is sent as "F".
			if (MDKSexType.Male == guestProfile.getSexType()) {
				jsonObject.put("gender", "M");
			} else {
				jsonObject.put("gender", "F");
			}

			jsonObject.put("birthday", guestProfile.getBirthday());
			String result;
			// 有新头像文件时随资料一起上传，否则只保存头像路径
			if (newPicFile != null) {
				map.put("data", jsonObject.toString());
				// The picture goes as the multipart part "file_upload", under the file's own name.
				// No avatar key is added to data on this branch.
				FilePart formFile = new FilePart(newPicFile.getName(), newPicFile, "file_upload");
				result = requestWithTokenFiles(baseUrl + "/sdk/profile/update", map, new FilePart[] { formFile });

			} else {
				jsonObject.put("avatar", guestProfile.getPhoto());
				map.put("data", jsonObject.toString());
				result = requestWithToken(baseUrl + "/sdk/profile/update", map);
			}

			// When "result" is true, the returned profile replaces the one held by AuthManager. A
			// false or missing result changes nothing and is not reported: the method returns
			// normally either way.
			JSONObject resultJsonobject = new JSONObject(result);
			boolean isSuccess = resultJsonobject.optBoolean("result");
			if (isSuccess) {
				JSONObject jsonProfile = resultJsonobject.optJSONObject("profile");
				MDKPersional persional = new MDKPersional();
				JsonParser.json2Persional(jsonProfile, persional);
				AuthManager.getInstance().setPersional(persional);
			}
			MoMoLog.i("保存游客用户修改的信息 ================" + result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String[] getPhone() throws MDKException {
		return loadPhoneInfo();
	}

	/**
	 * Returns two strings: [0] is "result" and [1] is chg_device_sms as decimal text, "0" when
	 * absent. Returns null when the reply is not a JSON object.
	 */
	private String[] loadPhoneInfo() throws MDKException {
		String result = requestWithToken(baseUrl + "/sdk/profile/mobile", null);
		String[] ss = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			int deviceVerify = jsonObject.optInt("chg_device_sms");
			ss = new String[] { jsonObject.optString("result"), deviceVerify + "" };
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ss;
	}

	public ArrayList<String> getDefaultPhoto() throws MDKException {
		return loadDefaultPhotos();
	}

	/**
	 * Collects the strings of the "result" array in order, so an empty array gives an empty list.
	 * Returns null instead of throwing when the reply cannot be parsed.
	 */
	private ArrayList<String> loadDefaultPhotos() throws MDKException {
		String result = requestWithToken(baseUrl + "/sdk/profile/avatars", null);
		ArrayList<String> resultList = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.optJSONArray("result");
			MoMoLog.i(" jsonArray.length() = " + jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				String photo = jsonArray.getString(i);
				resultList.add(photo);
				MoMoLog.i("photo = " + photo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			resultList = null;
		}

		return resultList;
	}

	public boolean isChange() throws MDKException {
		return loadGenderChangeable();
	}

	/**
	 * Returns false when "result" is missing, not boolean-like, or the reply is not a JSON object,
	 * so a parse failure reads as "not changeable".
	 */
	private boolean loadGenderChangeable() throws MDKException {
		String result = requestWithToken(baseUrl + "/sdk/profile/edit-gender", null);
		boolean isChangeable = false;
		try {
			JSONObject jsonObject = new JSONObject(result);
			isChangeable = jsonObject.optBoolean("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isChangeable;
	}

	/**
	 * Returns at once after starting the task. The outcome arrives only through callBack, never as
	 * a return value.
	 */
	public void settingVerify(int verity, HttpCallBack<Boolean> callBack, Activity activity) throws MDKException {
		new SettingVerifyTask(verity, callBack, activity).execute();
	}

	/**
	 * Call path: executeInBackground, then querySettingVerify, then saveVerifySetting. The boolean
	 * result goes through onSuccess(Object) and onSuccess(Boolean) to callBack.doSucess.
	 * Exceptions go through onError to callBack.doFailure.
	 */
	private class SettingVerifyTask extends BaseTask {
		private HttpCallBack<Boolean> callBack;
		private int verity;
		private Activity activity;

		public SettingVerifyTask(int verity, HttpCallBack<Boolean> callBack, Activity activity) {
			super(activity);
			this.callBack = callBack;
			this.verity = verity;
			this.activity = activity;
		}

		protected Boolean querySettingVerify(Object[] params) throws Exception {
			return saveVerifySetting(verity);
		}

		@Override
		protected void onTaskStart() {
			super.onTaskStart();
		}

		@Override
		protected void onError(Exception e) {
			super.onError(e);
			// An MDKException keeps its own error code; any other exception is reported as
			// CLIENT_OTHER.
			if (e instanceof MDKException) {
				MDKException mdkException = (MDKException) e;
				callBack.doFailure(mdkException, mdkException.getErrorCode());

			} else {
				callBack.doFailure(e, MDKError.CLIENT_OTHER);

			}
		}

		@Override
		protected void onTaskFinished() {
			super.onTaskFinished();
		}

		/**
		 * Calls super.onSuccess(Object), not this.onSuccess(Object). The override below routes back here, so
		 * calling it would recurse without end.
		 */
		protected void onSuccess(Boolean o) {
			super.onSuccess(o);
			// A false from the server also arrives here as a success with value false. Only
			// exceptions reach doFailure.
			callBack.doSucess(o, "");
		}

		/**
		 * Every result is routed into onSuccess. It is cast to Boolean, which holds because
		 * executeInBackground returns saveVerifySetting's boolean.
		 */
		@Override
		protected void onSuccess(Object result) {
			onSuccess((Boolean) result);
		}

		@Override
		protected Object executeInBackground(Object[] params) throws Exception {
			return querySettingVerify(params);
		}
	}

	/**
	 * The setting is addressed by the fixed field "102". The value is sent as decimal text, so
	 * verify 1 becomes "1". Returns false when the reply cannot be parsed.
	 */
	private boolean saveVerifySetting(int verify) throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("field", "102");
		map.put("value", "" + verify);
		String result = requestWithToken(baseUrl + "/sdk/profile/setting", map);
		boolean isTrue = false;
		try {
			JSONObject jsonObject = new JSONObject(result);
			isTrue = jsonObject.optBoolean("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isTrue;
	}

	public MDKArrayList<MDKUser> getFriendList(MDKAuthType authType) throws MDKException {
		return loadFriendList(authType, 0);

	}

	/**
	 * The auth type is sent as its numeric flag under "type". "friends" is required, so a missing
	 * array becomes CLIENT_JSONFORMAT. "total" is optional and defaults to 0.
	 */
	private MDKArrayList<MDKUser> loadFriendList(MDKAuthType authType, int pVersion) throws MDKException {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", authType.getFlag() + "");
		String resultString = requestWithToken(baseUrl + "/sdk/user-friend/lists", map);
		try {
			MDKArrayList<MDKUser> list = new MDKArrayList<MDKUser>();
			JSONObject dataJson = new JSONObject(resultString);
			JSONArray playerJsonList = dataJson.getJSONArray("friends");
			for (int i = 0; i < playerJsonList.length(); i++) {
				JSONObject userjson = playerJsonList.getJSONObject(i);
				MDKUser bf = new MDKUser();
				JsonParser.json2User(userjson, bf);
				list.add(bf);
			}
			list.setTotalCount(dataJson.optInt("total"));
			return list;
		} catch (JSONException e) {
			MoMoLog.d("getFriendList40104");
			MoMoLog.d("getFriendList" + "JSON数据解析失败");
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	/**
	 * 根据id获取到的用户列表
	 */
	public MDKArrayList<MDKUser> getUserList(String[] userIds) throws MDKException {
		return loadUsersById(userIds);
	}

	/**
	 * userIds 为 null 时返回 null。
	 */
	private MDKArrayList<MDKUser> loadUsersById(String[] userIds) throws MDKException {
		if (userIds == null) {
			return null;
		} else {
			MDKArrayList<MDKUser> userList = new MDKArrayList<MDKUser>();
			JSONArray jsonArray = new JSONArray();
			// Ids are sent as JSON array text, so {"a","b"} becomes ["a","b"] under "gameIDs". An
			// empty array still makes the request.
			for (String uid : userIds) {
				jsonArray.put(uid);
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("gameIDs", jsonArray.toString());
			String resultString = requestWithToken(baseUrl + "/sdk/profile/others", map);
			try {
				JSONObject json = new JSONObject(resultString);
				JSONArray dataJsons = json.optJSONArray("result");
				// The null check sits in the loop condition, so a missing "result" gives an empty
				// list instead of an error.
				for (int i = 0; dataJsons != null && i < dataJsons.length(); i++) {
					JSONObject userjson = dataJsons.getJSONObject(i);
					MDKUser bf = new MDKUser();
					JsonParser.json2User(userjson, bf);
					userList.add(bf);
				}
			} catch (JSONException e) {
				throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
			}
			return userList;
		}
	}

	public MDKArrayList<MDKGroup> getGroupList() throws MDKException {
		return loadGroupList();
	}

	private MDKArrayList<MDKGroup> loadGroupList() throws MDKException {
		// "groups" is required; without it getJSONArray throws and the call fails with
		// CLIENT_JSONFORMAT.
		String resultString = requestWithToken(baseUrl + "/sdk/group/lists", null);
		try {
			MDKArrayList<MDKGroup> list = new MDKArrayList<MDKGroup>();
			JSONObject json = new JSONObject(resultString);
			JSONArray groupJsonList = json.getJSONArray("groups");
			for (int i = 0; i < groupJsonList.length(); i++) {
				JSONObject userjson = groupJsonList.getJSONObject(i);
				MDKGroup group = new MDKGroup();
				JsonParser.json2Group(userjson, group);
				list.add(group);
			}
			return list;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	public MDKArrayList<MDKUser> getNearbyPlayerList(MDKSexType sexType, MDKTimeType time, boolean needLoc, int index, int count,
			Context context) throws MDKException {
		return loadNearbyPlayers(sexType, time, needLoc, index, count, context);
	}

	private MDKArrayList<MDKUser> loadNearbyPlayers(MDKSexType sexType, MDKTimeType time, boolean needLoc, int index, int count,
			Context context) throws MDKException {
		// Null filters fall back to Unknown for sex and DAY_3 for active time before any request
		// is built.
		if (sexType == null)
			sexType = MDKSexType.Unknown;
		if (time == null)
			time = MDKTimeType.DAY_3;
		MDKLocation location;
		// needLoc asks for a fresh fix through Locate(); otherwise the last known location is
		// reused. If either gives null, the request goes out without loctype, lat, lng and acc.
		if (needLoc) {
			MoMoLog.d("重新定位");
			location = LocationManager.defaultLocationManager(context).Locate();
		} else {
			MoMoLog.d("获取位置信息");
			location = LocationManager.defaultLocationManager(context).getLastLocation();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("index", "" + index);
		map.put("count", "" + count);
		if (location != null) {
			MoMoLog.d("Android端位置信息不为空");
			if (location.isCorrected()) {
				// 已纠偏
				map.put("loctype", "1");
			} else {
				// 未纠偏
				map.put("loctype", "0");
			}
			map.put("lat", "" + location.getLatitude());
			map.put("lng", "" + location.getLongitude());
			map.put("acc", "" + location.getAccuracy());
		} else {
			MoMoLog.d("Android端位置信息为空");
		}
		// Gender is sent as the sex type's flag string, and activeTime as the time type's numeric
		// value.
		map.put("gender", sexType.getSexFlag());
		map.put("activeTime", time.value() + "");
		MoMoLog.i(map);
		String resultString = requestWithToken(baseUrl + "/sdk/location/player", map);
		try {
			MDKArrayList<MDKUser> list = new MDKArrayList<MDKUser>();
			JSONObject dataJson = new JSONObject(resultString);
			// "players" is required. Paging relies entirely on the index and count sent above;
			// nothing is filtered on the client.
			JSONArray playerJsonList = dataJson.getJSONArray("players");
			for (int i = 0; i < playerJsonList.length(); i++) {
				JSONObject userjson = playerJsonList.getJSONObject(i);
				MDKUser bf = new MDKUser();
				JsonParser.json2User(userjson, bf);
				list.add(bf);
			}
			return list;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}
}
