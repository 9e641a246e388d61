package com.talvetra.gamesdk.util;

/**
 * 星座, from the server's "constellation" field: 1 Aries to 12 Pisces, anything else unknown.
 */
public enum MDKConstellationType {
	UNKONW(0),
	ARIES(1), // 白羊座
	TAURUS(2), // 金牛座
	GEMINI(3), // 双子座
	CANCER(4), // 巨蟹座
	LEO(5), // 狮子座
	VIRGO(6), // 处女座
	LIBRA(7), // 天秤座
	SCORPIO(8), // 天蝎座
	SAGITTARIUS(9), // 射手座
	CAPRICORN(10), // 摩羯座
	AQUARIUS(11), // 水瓶座
	PISCES(12); // 双鱼座

	private int flag;

	private MDKConstellationType(int flag) {
		this.flag = flag;
	}

	public static MDKConstellationType getConstellationWidthFlag(int flag) {
		for (MDKConstellationType type : values()) {
			if (type.flag == flag) {
				return type;
			}
		}
		return UNKONW;
	}
}
