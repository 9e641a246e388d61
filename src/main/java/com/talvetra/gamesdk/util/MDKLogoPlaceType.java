/*
 * Five logo positions, each tied to an integer flag so that a position can travel as a plain
 * number and be turned back into a constant.
 */
package com.talvetra.gamesdk.util;

/**
 * @类型名称: MDKLogoPlaceType
 * @功能描述: Logo显示的位置
 */
public enum MDKLogoPlaceType {
	MDKLogoPlaceLeftUpper(0), // 左上角
	MDKLogoPlaceLeftLower(1), // 左下角
	MDKLogoPlaceRightUpper(2), // 右上角
	MDKLogoPlaceRightLower(3), // 右下角
	MDKLogoPlaceLeftCenter(4); // 左侧中部

	private int flag;

	private MDKLogoPlaceType(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * Any flag outside 0 to 3, for example 4, -1 or 9, falls through to MDKLogoPlaceLeftCenter.
	 */
	public static MDKLogoPlaceType getLogoType(int flag) {

		if (flag == 0) {
			return MDKLogoPlaceLeftUpper;
		} else if (flag == 1) {
			return MDKLogoPlaceLeftLower;
		} else if (flag == 2) {
			return MDKLogoPlaceRightUpper;
		} else if (flag == 3) {
			return MDKLogoPlaceRightLower;
		} else {
			return MDKLogoPlaceLeftCenter;
		}
	}

}
