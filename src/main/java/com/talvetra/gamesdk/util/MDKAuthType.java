package com.talvetra.gamesdk.util;

/**
 * Which friends a friend list holds; the flag is the request's "type" field.
 */
public enum MDKAuthType {
	MDKAuthTypeAll(0), // 全部好友
	MDKAuthTypeAuthorized(1), // 已授权本游戏的好友
	MDKAuthTypeUnauthorized(2); // 未授权本游戏的好友

	private int flag;

	private MDKAuthType(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * An unknown flag gives MDKAuthTypeAll.
	 */
	public static MDKAuthType getAuthType(int flag) {
		for (MDKAuthType type : values()) {
			if (type.flag == flag) {
				return type;
			}
		}
		return MDKAuthTypeAll;
	}
}
