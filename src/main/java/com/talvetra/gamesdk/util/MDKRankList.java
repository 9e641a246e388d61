/*
 * Ranking list of MDKUser entries that adds the caller's own rank, an area id and name, and a
 * score to the version and total count it inherits.
 */
package com.talvetra.gamesdk.util;

import com.talvetra.gamesdk.bean.MDKUser;

/**
 * @类型名称: MDKRankList
 * @功能描述: 人气排行榜的list
 * 
 */
public class MDKRankList extends MDKArrayList<MDKUser> {

	private static final long serialVersionUID = 6859307303264396555L;

	private int myRank;//自己的排名
	
	private int areaId;//区域id
	private String areaName;//区域名称
	
	private float score;//排行分数
	
	/**
	 * -1 and an empty name mark the rank and area as not yet set; the score stays at 0.0 until
	 * setScore is called.
	 */
	public MDKRankList() {
		super();
		myRank = -1;
		areaId = -1;
		areaName = "";
	}


	public int getMyRank() {
		return myRank;
	}

	public void setMyRank(int myRank) {
		this.myRank = myRank;
	}
	
	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	
	

	public float getScore() {
		return score;
	}


	public void setScore(float score) {
		this.score = score;
	}


	/**
	 * Prints only the extra fields, not the users or the inherited version and total count.
	 */
	@Override
	public String toString() {
		return "MDKRankList [score=" + score + ", areaName=" + areaName
				+ ", areaId=" + areaId + ", myRank=" + myRank + "]";
	}


	
}
