package com.talvetra.gamesdk.http.manager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLProcessUtil {

	/**
	 * 在url后追加一个查询参数，键和值都按UTF-8编码
	 */
	public static String appendParameter(String url, String key, String value) {
		try {
			String pair = URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
			return url + (url.indexOf('?') < 0 ? "?" : "&") + pair;
		} catch (UnsupportedEncodingException e) {
			return url;
		}
	}

	/**
	 * 表单里的一个值按UTF-8编码
	 */
	public static String encodeValue(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
}
