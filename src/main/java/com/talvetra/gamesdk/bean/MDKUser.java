/*
 * Represents a user with profile, relation, distance, authorization and an extra key-value map.
 * Integer codes and flag strings become MDKVipType, MDKSexType, MDKConstellationType and
 * MDKUserType through those types' static lookups. Some getters swap null for a fallback, while
 * toString gathers every field into one log line. Unlike MDKPersional, which shares most of these
 * fields, it is not Serializable.
 */
package com.talvetra.gamesdk.bean;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKRelationType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.util.MDKVipType;

import java.util.Map;

public class MDKUser {
	
	/**
	 * Sentinel strings for distance: -1 is the default held by every new instance, and -2 is the
	 * value named DISTANCE_INVISIBLE. Both are text, so compare them with equals before any
	 * numeric parsing.
	 */
	public static final String DISTANCE_UNKNOWN = "-1";
	public static final String DISTANCE_INVISIBLE = "-2";
	
	private MDKSexType sexType = MDKSexType.Unknown;
	private MDKConstellationType constellation = MDKConstellationType.UNKONW;
	/**user id*/
	private String userId;
	private String mUserId;
	private String name;

	private String photo;
	/** the user's age*/
	private int age;
	/**the user's sign*/
	private String sign;
	
	private MDKUserType userType = MDKUserType.MDKUserTypeUnkown;

	private MDKVipType momoVipLevel = MDKVipType.Non;
	
	private int activeLevel = 1;
	private String city;
	/**
	 * the register time
	 */
	private String regTimeStr;
	
	/**
	 * Text, not a number; stays the string -1 until setScore runs.
	 */
	private String score = "-1";
	
	private String distance = DISTANCE_UNKNOWN;
	/**
	 * 关系
	 */
	private MDKRelationType relation;

	/**
	 * 生日
	 */
	private String birthday;

	/**
	 * 是否授权
	 */
	private boolean authorized;

	/**
	 * 是否是大R
	 */
	private boolean bigR;

	/**
	 * 额外信息
	 */
	private Map<String, String> ext;

	/**
	 * Defaults to 0, unlike MDKPersional's -1.
	 */
	private int source;
	
	public MDKUser() {}
	
	/**
	 * Sets only userId; every other field keeps its default above.
	 */
	public MDKUser(String userId) {
		this.userId = userId;
	}

	public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public MDKVipType getMomoVipLevel() {
		return momoVipLevel;
	}
	
	/**
	 * Stores the result of MDKVipType.getVipType for the raw integer, so getMomoVipLevel returns
	 * the enum, not the number.
	 */
	public void setMomoVipLevel(int vipLevel) {
		this.momoVipLevel = MDKVipType.getVipType(vipLevel);
	}

	/**
	 * True only when the stored type reports a level above 0.
	 */
	public boolean isMomoVip() {
	    return momoVipLevel.getVipLevel() > 0;
	}

	public int getActiveLevel() {
		return activeLevel;
	}
	
	public void setActiveLevel(int activeLevel) {
		this.activeLevel = activeLevel;
	}

	/**
	 * Falls back to Unknown when the field is null, so this getter never yields null.
	 */
	public MDKSexType getSexType() {
		return this.sexType == null?MDKSexType.Unknown:this.sexType;
	}

	/**
	 * Resolves the flag string through MDKSexType.getSexType and hands the result to MoMoLog.i.
	 */
	public void setGenderWithFlag(String sexFlag) {
		this.sexType = MDKSexType.getSexType(sexFlag);
		MoMoLog.i("sexType = "+this.sexType);
	}
	

	public void setRegTimeStr(String regTimeStr) {
		this.regTimeStr = regTimeStr;
	}

	/**
	 * Returns a fixed placeholder text when no register time was set.
	 */
	public String getRegTimeString() {
		return regTimeStr == null?"未知":regTimeStr;
	}
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getMUserId() {
		return mUserId;
	}
	public void setMUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Turns a null sign into an empty string, so callers need no null check.
	 */
	public String getSign() {

		return sign == null?"":sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	
	public MDKConstellationType getConstellation() {
		return constellation;
	}
	public void setConstellation(MDKConstellationType constellation) {
		this.constellation = constellation;
	}
	
	public void setConstellationWithFlag(int flag) {
		this.constellation = MDKConstellationType.getConstellationWidthFlag(flag);
	}
	
	public void setUserType(int userType) {
		this.userType = MDKUserType.getUserType(userType);		
	}
	
	public MDKUserType getUserType() {
		return userType;
	}

    public boolean getBig_r() {
        return bigR;
    }

    public void setBig_r(boolean big_r) {
        this.bigR = big_r;
    }

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	/**
	 * Starts null; no default relation is assigned.
	 */
	public void setRelation(MDKRelationType relation) {
		this.relation = relation;
	}
	
	public MDKRelationType getRelation() {
		return relation;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	/**
	 * Keeps the caller's map reference, so later changes to that map show through getExt and
	 * toString.
	 */
	public void setExt(Map<String, String> ext) {
		this.ext = ext;
	}
	
	public Map<String, String> getExt() {
		return ext;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getSource() {
		return source;
	}

	@Override
	public String toString() {
		// Reads sexType directly, so it may print null where getSexType gives Unknown. A null ext
		// prints as empty text, and the VIP type is followed by its numeric level in parentheses.
		return "MDKUser [userId=" + userId + ", gender=" + sexType + ", name=" + name
					+ ", photo=" + photo + ", age=" + age 
					+ ", sign="	+ sign + ", constellation=" + constellation + ""
					+ ", , score = "+score + ", source = " + source + ""
					+ ", isAuthed = "+isAuthorized() + ""
					+ ", distance = "+distance + ""
					+ ", relation = "+relation + ""
					+ ", momovip="+ isMomoVip()
                    + ", momoVipType = " + getMomoVipLevel() + "("+ momoVipLevel.getVipLevel()
					+ "),active_level=" + getActiveLevel()
			+ ", reg time=" + getRegTimeString() +",city = "+city
					+ ", birthday="+birthday+ ", userType=" + getUserType() + ",big_r="+ getBig_r() + ", ext = " + (ext != null ? ext.toString() : "")
					+ "]";
	}
}
