package com.talvetra.gamesdk.http.manager;

import java.util.HashMap;

class HostConfig {

	/**
	 * Maps each host name to its substitute address or host. The map is static and mutable.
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

}
