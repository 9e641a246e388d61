/*
 * Account types bound to integer flags, with getUserType mapping a flag back to a constant.
 */
package com.talvetra.gamesdk.util;

/**
 * @类型名称: MDKUserType
 * @功能描述: 用户的类型
 * 
 */
public enum MDKUserType {
	MDKUserTypeUnkown(0), // 未知的帐号类型
	MDKUserTypeWeibo(1), // 普通微博帐号
	MDKUserTypeQq(2), // QQ帐号
	MDKUserTypeGuest(3), // 游客帐号
	MDKUserTypeMomo(4), // 陌陌帐号
	MDKUserTypeWeixin(8), // 微信
	MDKUNormal(6); //普通帐号

	private int flag;

	private MDKUserType(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * Flag 0, flag 7 and any other unlisted value return MDKUserTypeUnkown.
	 */
	public static MDKUserType getUserType(int flag) {
		MDKUserType userType = MDKUserTypeUnkown;

		switch (flag) {
		case 1:
			userType = MDKUserTypeWeibo;
			break;
		case 2:
			userType = MDKUserTypeQq;
			break;
		case 3:
			userType = MDKUserTypeGuest;
			break;
		case 4:
			userType = MDKUserTypeMomo;
			break;
		// Flag 5 also maps to MDKUserTypeMomo, so the mapping is not one-to-one:
		// getUserType(5).getFlag() returns 4.
		case 5:
			userType = MDKUserTypeMomo;
			break;
		case 6:
			userType = MDKUNormal;
			break;
		case 8:
			userType = MDKUserTypeWeixin;
			break;
		default:
			break;
		}

		return userType;
	}
}
