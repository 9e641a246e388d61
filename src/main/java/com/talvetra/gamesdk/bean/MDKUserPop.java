/*
 * Holds one user's profile for display: name, photos, distance, age, relation, membership level,
 * registration time and similar fields, filled through setters and read back through getters. The
 * two time setters turn the given Date into a relative "time ago" text through formatTimeAgo at
 * the moment they are called, and store that text beside the Date. The text is not recomputed
 * later, so it ages as the object is kept. Several getters replace null with a default so callers
 * need not check: an empty array, an empty sign, Unknown sex or "未知" (unknown).
 */
package com.talvetra.gamesdk.bean;

import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKRelationType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.util.MDKVipType;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.Arrays;
import java.util.Date;

public class MDKUserPop {
    public static final int AGE_SECRET = -1;
    public static final String DISTANCE_INVISIBLE = "-2";
    public static final String DISTANCE_UNKNOWN = "-1";
    private String name;
    private String[] largePhotoUrls;
    private String[] smallPhotoUrls;
    /**
     * Starts as "-1", the same value as DISTANCE_UNKNOWN, so a user whose distance was never set
     * carries that marker.
     */
    private String distance = "-1";
    private Date distanceTime;
    /**
     * Starts as an empty string rather than null. Until setDistanceTime runs,
     * getDistanceTimeString returns "", whereas getRegTimeString returns "未知" because
     * regTimeString starts null.
     */
    private String distanceTimeString = "";
    private int age;
    private String sign;
    private boolean authorized;
    private MDKRelationType relation;
    private int profileVersion = 0;
    private Date regTime;
    private String regTimeString;
    private MDKUserType userType = MDKUserType.MDKUserTypeUnkown;
    /**
     * Defaults are chosen per field: popularLevel and score start at -1, activeLevel at 1, and the
     * enums at their unknown or none values.
     */
    private int popularLevel = -1;
    private int bigR;
    private String userId;
    private MDKSexType sexType = MDKSexType.Unknown;
    private String city;
    private MDKConstellationType constellation = MDKConstellationType.UNKONW;
    private MDKGameFeed lastFeed;
    private String score = "-1";
    private MDKVipType momoVipLevel = MDKVipType.Non;
    private int activeLevel = 1;

    public MDKUserPop() {
    }

    public MDKUserPop(String userId) {
        this.userId = userId;
    }

    public int getProfileVersion() {
        return this.profileVersion;
    }

    public void setProfileVersion(int profileVersion) {
        this.profileVersion = profileVersion;
    }

    /**
     * An unset array yields a fresh empty array so callers can loop without a null check. A set
     * array is returned as stored, not copied, so writes to it change this object.
     */
    public String[] getLargePhotoUrls() {
        return this.largePhotoUrls == null ? new String[0] : this.largePhotoUrls;
    }

    public String[] getSmallPhotoUrls() {
        return this.smallPhotoUrls == null ? new String[0] : this.smallPhotoUrls;
    }

    public void setLargePhotoUrls(String[] imageUrls) {
        this.largePhotoUrls = imageUrls;
    }

    public void setSmallPhotoUrls(String[] imageUrls) {
        this.smallPhotoUrls = imageUrls;
    }

    public MDKSexType getSexType() {
        // Guards against setSexType(null), so callers always get a non-null value.
        return this.sexType == null ? MDKSexType.Unknown : this.sexType;
    }

    public MDKGameFeed getLastFeed() {
        return this.lastFeed;
    }

    public void setLastFeed(MDKGameFeed feed) {
        this.lastFeed = feed;
    }

    public void setRelation(MDKRelationType relation) {
        this.relation = relation;
    }

    public MDKRelationType getRelation() {
        return this.relation;
    }

    public MDKVipType getMomoVipLevel() {
        return this.momoVipLevel;
    }

    public void setMomoVipLevel(int momoVipLevel) {
        // Stores the enum that MDKVipType.getVipType maps the int level to. isMomoVip then tests
        // that enum's getVipLevel() for a value above zero.
        this.momoVipLevel = MDKVipType.getVipType(momoVipLevel);
    }

    public boolean isMomoVip() {
        return this.momoVipLevel.getVipLevel() > 0;
    }

    public int getActiveLevel() {
        return this.activeLevel;
    }

    public void setActiveLevel(int activeLevel) {
        this.activeLevel = activeLevel;
    }

    public void setSexType(MDKSexType sexType) {
        this.sexType = sexType;
    }

    public void setGenderWithFlag(String sexFlag) {
        // The string flag is converted through MDKSexType.getSexType. If that returns null,
        // getSexType() still reports Unknown.
        this.sexType = MDKSexType.getSexType(sexFlag);
    }

    public String getScore() {
        return this.score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return this.city;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        // Falls back to the userId when StringUtils.isEmpty reports the name empty, so a nameless
        // user still shows an identifier.
        return StringUtils.isEmpty(this.name) ? this.userId : this.name;
    }

    public int getPhotoCount() {
        // Counts only the large photos. The small-photo array is not consulted, so the two arrays
        // can disagree in length without this count noticing.
        return this.largePhotoUrls == null ? 0 : this.largePhotoUrls.length;
    }

    public String getDistance() {
        return this.distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public Date getDistanceTime() {
        return this.distanceTime;
    }

    public void setDistanceTime(Date distanceTime) {
        this.distanceTime = distanceTime;
        // The text is fixed now. Reading it an hour later still gives the age as of this call.
        this.distanceTimeString = formatTimeAgo(distanceTime);
    }

    public void setDistanceTime(long milliseconds) {
        // Only positive values become a Date. Zero or negative values clear the time, and
        // formatTimeAgo(null) sets the text to "未知".
        if (milliseconds > 0L) {
            setDistanceTime(new Date(milliseconds));
        } else {
            setDistanceTime(null);
        }
    }

    public String getDistanceTimeString() {
        return this.distanceTimeString == null ? "未知" : this.distanceTimeString;
    }

    public Date getRegTime() {
        return this.regTime;
    }

    public void setRegTime(Date regtime) {
        this.regTime = regtime;
        // Same pattern as setDistanceTime: the relative text is computed once here from the stored
        // Date.
        this.regTimeString = formatTimeAgo(this.regTime);
    }

    public void setRegTime(long milliseconds) {
        if (milliseconds > 0L) {
            setRegTime(new Date(milliseconds));
        } else {
            setRegTime(null);
        }
    }

    public String getRegTimeString() {
        // Returns "未知" until setRegTime has run, because regTimeString starts null.
        return this.regTimeString == null ? "未知" : this.regTimeString;
    }

    public String getSign() {
        return this.sign == null ? "" : this.sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getAge() {
        return this.age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public MDKConstellationType getConstellation() {
        return this.constellation;
    }

    public void setConstellation(MDKConstellationType constellation) {
        this.constellation = constellation;
    }

    public void setConstellationWithFlag(int flag) {
        this.constellation = MDKConstellationType.getConstellationWidthFlag(flag);
    }

    /**
     * Picks the largest whole unit of the time elapsed since the given date and never returns
     * null. For example, 90 minutes ago gives hour 1 and "1小时前" (1 hour ago). 50 hours ago gives
     * 50/24 = 2 and "2天前" (2 days ago). Anything 720 hours or more is capped at "30天前".
     */
    private static String formatTimeAgo(Date before) {
        String s = null;

        if (null == before) {
            s = "未知";
        } else {
            Date after = new Date();

            // A date later than now is reported as one minute ago instead of producing a negative
            // span.
            if (after.before(before)) {
                s = "1分钟前";
            } else {
                long afterL = after.getTime();
                long beforeL = before.getTime();
                // Integer division truncates, so 119 seconds becomes 1 minute and 59 seconds
                // becomes 0.
                long minute = Math.abs(afterL - beforeL) / 1000L / 60L;
                long hour = minute / 60L;

                // The remainder is used only in the last branch, where hour is 0, so there it
                // equals the full minute count.
                minute %= 60;

                if (hour >= 720L) {
                    s = "30天前";
                } else if (hour >= 24L) {
                    // hour is below 720 here, so the int cast cannot overflow, and the division
                    // truncates: 47 hours gives 1 day.
                    s = (int) hour / 24 + "天前";
                } else if (hour > 0L) {
                    s = hour + "小时前";
                } else {
                    // Spans under one minute are raised to 1, so the result never reads "0分钟前".
                    if (minute < 1L) {
                        minute = 1L;
                    }

                    s = minute + "分钟前";
                }
            }
        }

        return s;
    }

    public boolean isAuthorized() {
        return this.authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public void setUserType(MDKUserType mUserType) {
        this.userType = mUserType;
    }

    public MDKUserType getUserType() {
        return this.userType;
    }

    public void setPopularLevel(int popularLevel) {
        this.popularLevel = popularLevel;
    }

    public int getPopularLevel() {
        return this.popularLevel;
    }

    public int getBig_r() {
        return this.bigR;
    }

    public void setBig_r(int big_r) {
        this.bigR = big_r;
    }

    @Override
    public String toString() {
        // The registration text goes through getRegTimeString and so shows "未知" when unset. The
        // distance-time field is printed raw, and the distance is given the 米 (metre) suffix.
        return "MDKUser [userId=" + this.userId + ", gender=" + this.sexType + ", name="
                + this.name + ", photos=" + Arrays.toString(this.largePhotoUrls)
                + ", distance=" + this.distance + "米-" + this.distanceTimeString + ", age=" + this.age
                + ", sign=" + this.sign + ", constellation=" + this.constellation
                + ", reg time=" + getRegTimeString() + ", city=" + this.city
                + ", relation=" + this.relation
                + ", lastgamefeed=" + this.lastFeed + ", momovip=" + isMomoVip()
                + ",active_level=" + getActiveLevel() + ", userType=" + getUserType()
                + ", popluarLevel=" + this.popularLevel + ",big_r=" + getBig_r()
                + "]";
    }
}
