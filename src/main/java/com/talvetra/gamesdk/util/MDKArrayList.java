/*
 * ArrayList that also carries an integer version, starting at 0, and a total count; adding or
 * removing elements updates neither one, so callers set both.
 */
package com.talvetra.gamesdk.util;

import java.util.ArrayList;

public class MDKArrayList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 6156958817963133912L;

	/**
	 * 列表的版本控制号
	 */
	private int profileVersion = 0;

	public int getProfileVersion() {
		return profileVersion;
	}

	public void setProfileVersion(int profileVersion) {
		this.profileVersion = profileVersion;
	}

	private int totalCount;
	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
