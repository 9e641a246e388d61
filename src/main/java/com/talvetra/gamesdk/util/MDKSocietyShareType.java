/*
 * Share destinations, each bound to an integer flag, with a lookup that turns a flag back into its
 * constant.
 */
package com.talvetra.gamesdk.util;

/**
 * @类型名称: MDKSocietyShareType
 * @功能描述: 分享的类型
 * 
 */
public enum MDKSocietyShareType {
	MDKSocietyShareTypeUnknown(0), // 未知
	MDKSocietyShareTypeWeiboRepost(1), // 微博转发
	MDKSocietyShareTypeWeiboContact(2), // 微博私信联系人
	MDKSocietyShareTypeWechatFriend(3), // 微信好友
	MDKSocietyShareTypeWechatTimeline(4), // 微信朋友圈
	MDKSocietyShareTypeMomoUser(5), // 陌陌好友
	MDKSocietyShareTypeMomoGroup(6), // 陌陌群组
	MDKSocietyShareTypeMomoFeed(7), // 陌陌Feed
	/**
	 * Flag 100 stands apart from 0 to 7 and selects the SDK's own share panel rather than a single
	 * destination.
	 */
	MDKSocietyShareTypeSDKView(100); // 游戏sdk的分享面板

	private int societyTypeFlag;

	private MDKSocietyShareType(int flag) {
		this.societyTypeFlag = flag;
	}

	public int getSocietyTypeFlag() {
		return societyTypeFlag;
	}

	/**
	 * @函数名称: getMDKSocietyShareType
	 * @功能描述: 根据flag,获取对应的类型
	 */
	public static MDKSocietyShareType getMDKSocietyShareType(int flag) {
		// Starting from MDKSocietyShareTypeUnknown means that flag 0 and every unlisted flag, such
		// as 8 or -1, return Unknown. Passing any constant's getSocietyTypeFlag() value back in
		// returns that same constant.
		MDKSocietyShareType type = MDKSocietyShareTypeUnknown;

		switch (flag) {
		case 1:
			type = MDKSocietyShareTypeWeiboRepost;
			break;
		case 2:
			type = MDKSocietyShareTypeWeiboContact;
			break;
		case 3:
			type = MDKSocietyShareTypeWechatFriend;
			break;
		case 4:
			type = MDKSocietyShareTypeWechatTimeline;
			break;
		case 5:
			type = MDKSocietyShareTypeMomoUser;
			break;
		case 6:
			type = MDKSocietyShareTypeMomoGroup;
			break;
		case 7:
			type = MDKSocietyShareTypeMomoFeed;
			break;
		case 100:
			type = MDKSocietyShareTypeSDKView;
			break;
		default:
			break;
		}
		return type;
	}
}
