package com.talvetra.gamesdk.util;

/**
 * How recently a nearby player was active; value() is the request's "activeTime" field, in days.
 */
public enum MDKTimeType {
	DAY_3(3); // 三天内

	private int value;

	private MDKTimeType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
