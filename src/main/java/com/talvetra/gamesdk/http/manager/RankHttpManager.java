/*
 * Fetches leaderboard and score data for the SDK through token-authenticated requests and returns
 * it as MDKRankList or plain string maps. The nearby ranking is handed to NearbyRankApi. The area,
 * friend and world rankings each post scoreType and count, with the area ranking also adding the
 * device location when one is available. They then parse a required "list" array of users plus
 * optional totals, the caller's rank and score. The score lookups join the requested types into
 * one comma-separated string and return key-sorted maps of the raw values. Any JSON parse failure
 * here becomes MDKException with CLIENT_JSONFORMAT.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;

import com.talvetra.gamesdk.bean.MDKLocation;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKRankList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankHttpManager extends BaseAPI {

	public MDKRankList getNearbyRankList(int scoreType, boolean needLoc, int count, Context context) throws MDKException {
		return loadNearbyRankList(scoreType, needLoc, count, context);
	}

	private MDKRankList loadNearbyRankList(int scoreType, boolean needLoc, int count, Context context) throws MDKException {
		// A new NearbyRankApi is made for each call, and the arguments are passed through
		// unchanged.
		NearbyRankApi nearbyRankApi = new NearbyRankApi();
		return nearbyRankApi.getNearbyRankList(scoreType, needLoc, count, context);
	}

	public MDKRankList getAreaRankList(int scoreType, boolean needLoc, int count, Context context) throws MDKException {
		return loadAreaRankList(scoreType, needLoc, count, context);
	}

	private MDKRankList loadAreaRankList(int scoreType, boolean needLoc, int count, Context context) throws MDKException {
		MDKLocation location;
		// needLoc chooses a fresh fix over the last known one. With no location, only scoreType
		// and count are sent.
		if (needLoc) {
			location = LocationManager.defaultLocationManager(context).Locate();
		} else {
			location = LocationManager.defaultLocationManager(context).getLastLocation();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("scoreType", "" + scoreType);
		map.put("count", "" + count);
		if (location != null) {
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
		}
		MoMoLog.i(map);
		String resultString = requestWithToken(baseUrl + "/sdk/rank/area", map);
		try {
			// Only "list" is required. The other fields use opt defaults when absent: total, rank
			// and areaid become 0, score becomes NaN and area_name becomes "".
			MDKRankList list = new MDKRankList();
			JSONObject dataJson = new JSONObject(resultString);
			JSONArray playerJsonList = dataJson.getJSONArray("list");
			for (int i = 0; i < playerJsonList.length(); i++) {
				JSONObject userjson = playerJsonList.getJSONObject(i);
				MDKUser bf = new MDKUser();
				JsonParser.json2User(userjson, bf);
				list.add(bf);
			}
			list.setTotalCount(dataJson.optInt("total"));
			list.setMyRank(dataJson.optInt("rank"));
			list.setScore((float) dataJson.optDouble("score"));
			list.setAreaName(dataJson.optString("area_name"));
			list.setAreaId(dataJson.optInt("areaid"));
			MoMoLog.i(list.getAreaName() + "    名字城市=====" + list.getAreaId());
			return list;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	public MDKRankList getFriendRankList(int scoreType, int count) throws MDKException {
		return loadFriendRankList(scoreType, count);
	}

	/**
	 * Parsed the same way as the area ranking, but without the area fields and without any
	 * location.
	 */
	private MDKRankList loadFriendRankList(int scoreType, int count) throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("scoreType", "" + scoreType);
		map.put("count", "" + count);
		String resultString = requestWithToken(baseUrl + "/sdk/rank/friend", map);
		try {
			MDKRankList list = new MDKRankList();
			JSONObject dataJson = new JSONObject(resultString);
			JSONArray playerJsonList = dataJson.getJSONArray("list");
			for (int i = 0; i < playerJsonList.length(); i++) {
				JSONObject userjson = playerJsonList.getJSONObject(i);
				MDKUser bf = new MDKUser();
				JsonParser.json2User(userjson, bf);
				list.add(bf);
			}
			list.setTotalCount(dataJson.optInt("total"));
			list.setMyRank(dataJson.optInt("rank"));
			list.setScore((float) dataJson.optDouble("score"));
			return list;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	public MDKRankList getWorldRankList(int scoreType, int count) throws MDKException {
		return loadWorldRankList(scoreType, count);
	}

	/**
	 * Same parameters and parsing as the friend ranking; only the endpoint differs.
	 */
	private MDKRankList loadWorldRankList(int scoreType, int count) throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("scoreType", "" + scoreType);
		map.put("count", "" + count);
		String resultString = requestWithToken(baseUrl + "/sdk/rank/world", map);
		try {
			MDKRankList list = new MDKRankList();
			JSONObject dataJson = new JSONObject(resultString);
			JSONArray playerJsonList = dataJson.getJSONArray("list");
			for (int i = 0; i < playerJsonList.length(); i++) {
				JSONObject userjson = playerJsonList.getJSONObject(i);
				MDKUser bf = new MDKUser();
				JsonParser.json2User(userjson, bf);
				list.add(bf);
			}
			list.setTotalCount(dataJson.optInt("total"));
			list.setMyRank(dataJson.optInt("rank"));
			list.setScore((float) dataJson.optDouble("score"));
			return list;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	public Map<String, String> getScoreListWithUserID(String userId, String[] scoreTypes) throws MDKException {
		return loadScoreMapForUser(userId, scoreTypes);
	}

	private Map<String, String> loadScoreMapForUser(String userId, String[] scoreTypes) throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		// The comparator uses plain String order, so keys come back sorted as text, for example
		// "10" before "9".
		Map<String, String> mapResult = new TreeMap<String, String>(new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareKeys((String) lhs, (String) rhs);
			}

			public int compareKeys(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		String scoreType = "";
		// Joins the types with commas, for example {"1","3"} gives "1,3". A null or empty array
		// sends an empty scoreType.
		if (scoreTypes != null && scoreTypes.length > 0) {
			for (int i = 0; i < scoreTypes.length; i++) {
				if (i != scoreTypes.length - 1) {
					scoreType += scoreTypes[i] + ",";
				} else {
					scoreType += scoreTypes[i];
				}
			}

		}
		map.put("scoreType", scoreType);
		map.put("gameID", userId);
		String resultString = requestWithToken(baseUrl + "/sdk/rank/score", map);
		try {
			JSONObject dataJson = new JSONObject(resultString);
			// With no score types requested, the reply is still checked as JSON but its keys are
			// ignored, so an empty map is returned.
			if (scoreTypes != null && scoreTypes.length > 0) {
				for (@SuppressWarnings("unchecked")
				Iterator<String> iterator = dataJson.keys(); iterator.hasNext();) {
					String key = iterator.next();
					// Every key of the reply object is copied, not only the requested types, and
					// each value is stored as its string form.
					String value = dataJson.getString(key);
					mapResult.put(key, value);
				}
			}
			return mapResult;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	public List<Map<String, String>> getScoreListWithUserIDs(String[] userIds, String[] scoreTypes) throws MDKException {
		return loadScoreListForUsers(userIds, scoreTypes);
	}

	private List<Map<String, String>> loadScoreListForUsers(String[] userIds, String[] scoreTypes) throws MDKException {
		List<Map<String, String>> listResult = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		String scoreType = "";
		if (scoreTypes != null && scoreTypes.length > 0) {
			for (int i = 0; i < scoreTypes.length; i++) {
				if (i != scoreTypes.length - 1) {
					scoreType += scoreTypes[i] + ",";
				} else {
					scoreType += scoreTypes[i];
				}
			}
		}
		JSONArray jsonArray = new JSONArray();
		// User ids are sent as JSON array text under "gameIDs", for example ["a","b"].
		for (String uid : userIds) {
			jsonArray.put(uid);
		}
		map.put("scoreType", scoreType);
		map.put("gameIDs", jsonArray.toString());
		String resultString = requestWithToken(baseUrl + "/sdk/rank/scores", map);
		try {
			JSONObject dataJson = new JSONObject(resultString);
			JSONArray dataJsonArray = dataJson.optJSONArray("result");
			// A missing or empty "result" gives an empty list. Otherwise there is one sorted map
			// per array element, in the server's order.
			if (dataJsonArray != null && dataJsonArray.length() > 0) {
				for (int i = 0; i < dataJsonArray.length(); i++) {
					JSONObject json = dataJsonArray.optJSONObject(i);
					Map<String, String> mapResult = new TreeMap<String, String>(new Comparator() {
						@Override
						public int compare(Object lhs, Object rhs) {
							return compareKeys((String) lhs, (String) rhs);
						}

						public int compareKeys(String lhs, String rhs) {
							return lhs.compareTo(rhs);
						}
					});
					for (@SuppressWarnings("unchecked")
					Iterator<String> iterator = json.keys(); iterator.hasNext();) {
						String key = iterator.next();
						String value = json.getString(key);
						mapResult.put(key, value);
					}
					listResult.add(mapResult);
				}
			}
			return listResult;

		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}
}
