package com.talvetra.gamesdk.http.manager;

import android.net.Uri;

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

	/**
	 * url与home是否同一站点（协议和主机相同）：只有同站点的页面留在带桥接的WebView里
	 */
	public static boolean isSameSite(String home, String url) {
		Uri homeUri = Uri.parse(home);
		Uri target = Uri.parse(url);
		return homeUri.getHost() != null && homeUri.getHost().equalsIgnoreCase(target.getHost())
				&& String.valueOf(homeUri.getScheme()).equalsIgnoreCase(target.getScheme());
	}
}
