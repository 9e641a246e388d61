/*
 * Holds the app key and redirect URL as public string constants.
 */
package com.talvetra;

/**
 * SDK 版本信息
 */
public class VersionInfo {
	
	public static final String AppKey = "YOUR_APP_KEY";
	public static final String RedirectUrl = "http://www.sdkhost.example";
	
}
