package com.talvetra.gamesdk.util;

/**
 * Membership level, from the server's "vip" field; a level above 0 is a member.
 */
public enum MDKVipType {
	Non(0), // 非会员
	Vip(1), // 会员
	SVip(2); // 超级会员

	private int vipLevel;

	private MDKVipType(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	/**
	 * An unknown level gives Non.
	 */
	public static MDKVipType getVipType(int vipLevel) {
		for (MDKVipType type : values()) {
			if (type.vipLevel == vipLevel) {
				return type;
			}
		}
		return Non;
	}
}
