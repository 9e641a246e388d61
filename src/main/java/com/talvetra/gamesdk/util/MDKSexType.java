package com.talvetra.gamesdk.util;

/**
 * 性别; the flag is the server's gender field: "M" male, "F" female, "" unknown (any).
 */
public enum MDKSexType {
	Male("M"), // 男
	Female("F"), // 女
	Unknown(""); // 未知

	private String flag;

	private MDKSexType(String flag) {
		this.flag = flag;
	}

	public String getSexFlag() {
		return flag;
	}

	public static MDKSexType getSexType(String flag) {
		if ("M".equals(flag)) {
			return Male;
		} else if ("F".equals(flag)) {
			return Female;
		}
		return Unknown;
	}
}
