/*
 * Keeps a static table that maps host names to replacement host values, a base URL, and a helper
 * that points a URL at a server named by a system property.
 */
package com.talvetra.gamesdk.http.manager;

import java.util.HashMap;

class HostConfig {

	/**
	 * The entries are added by the anonymous subclass's initializer when the class loads. The map
	 * is public and can be changed.
	 */
	public static final HashMap<String, String> hostMappings = new HashMap<String, String>() {
		{
			// 正式主机
			put("api.talvetra.com", "203.0.113.1");
			put("img.momocdn.com", "imgws.example");
			put("m.talvetra.com", "203.0.113.2");
			put("www.talvetra.com", "203.0.113.3");
			put("cdnst.momocdn.com", "203.0.113.4");
			put("referee.talvetra.com", "203.0.113.5");
		}
	};
	
	static String baseUrl = "https://game-api.example";

	/**
	 * 系统属性 sdk.server（如 http://127.0.0.1:8080）设置时，把url的协议和主机换成它，路径和参数不变；未设置时url原样返回。
	 */
	static String serverUrl(String url) {
		String server = System.getProperty("sdk.server");
		int start = url.indexOf("://");
		if (server == null || server.length() == 0 || start < 0) {
			return url;
		}
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		return server + url.substring(end);
	}

}
