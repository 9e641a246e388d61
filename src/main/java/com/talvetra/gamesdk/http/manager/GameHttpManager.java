/*
 * Writes and reads per-user extension info through token-authenticated requests. One call posts a
 * single extInfo string. The other asks about several IDs at once and maps each returned game_id
 * to its ext string. Each public method only forwards to a private one.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GameHttpManager: HTTP请求管理器,用于通过HTTP请求相关业务逻辑
 * 
 */
public class GameHttpManager extends BaseAPI {

	/**
	 * 更新个人的游戏扩展信息
	 */
	public void updatePersonalGameEx(String exInfo) throws MDKException {
		updateExtInfo(exInfo);
	}

	/**
	 * 上传extinfo
	 * 
	 * @throws MDKException
	 */
	private void updateExtInfo(String extInfo) throws MDKException {

		Map<String, String> params = new HashMap<String, String>();
		params.put("extInfo", extInfo);
		String api = baseUrl + "/sdk/profile/update-ext";

		// The response body is ignored, so only a thrown MDKException signals failure.
		requestWithToken(api, params);

	}

	/**
	 * 查询用户的extinfo
	 * 
	 * @param remoteids
	 *            用户id
	 * @return {用户id:extinfo}
	 * @throws MDKException
	 */
	public Map<String, String> getGameExList(String[] remoteids) throws MDKException {
		return fetchGameExList(remoteids);
	}

	/**
	 * 查询用户的extinfo
	 * 
	 * @param remoteids
	 *            用户id
	 * @return {用户id:extinfo}
	 * @throws MDKException
	 */
	private Map<String, String> fetchGameExList(String[] remoteids) throws MDKException {

		Map<String, String> par = new HashMap<String, String>();
		par.put("gameIDs", StringUtils.join(remoteids, ","));
		String resultString = requestWithToken(baseUrl + "/sdk/profile/ext-list",
				par);
		Map<String, String> result = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(resultString);
			// Requires data.list, and a game_id and ext on every element. Any missing field throws
			// JSONException, which discards all entries and becomes an MDKException. A repeated
			// game_id overwrites the earlier entry.
			JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject userJson = jsonArray.getJSONObject(i);
				String momoid = userJson.getString("game_id");
				String info = userJson.getString("ext");
				result.put(momoid, info);
			}
			return result;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT,
					"JSON数据解析失败", e);
		}
	}

}
