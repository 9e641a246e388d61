package com.talvetra.gamesdk.util;

/**
 * Relation of another user to the logged-in one (server field "relation").
 */
public enum MDKRelationType {
	MDKRelationTypeFriend, // 好友 (互相关注)
	MDKRelationTypeFollow, // 关注
	MDKRelationTypeFans, // 粉丝
	MDKRelationTypeStranger, // 陌生人
	MDKRelationTypeSelf // 自己
}
