/*
 * Describes a group as a mutable record of identifiers, name, signature, creation time, member
 * counts, level, location, photo string and place, with a readable toString for logs. Setters
 * assign without checks and keep any value, including null. memberCount is not held below
 * maxMemberCount. The class implements neither Serializable nor Parcelable.
 */
package com.talvetra.gamesdk.bean;

import java.util.Date;

public class MDKGroup {
    /**
     * group id.
     */
    private String groupId;
    /**
     * owner userId
     */
    private String ownerId;
    /**
     * group name
     */
    private String groupName;
    /**
     * group signature
     */
    private String groupSign;
    /**
     * create time
     */
    private Date createTime;
    /**
     * the group count.
     */
    private int memberCount;
    /**
     * group max count
     */
    private int maxMemberCount;
    /**
     * group level
     */
    private int groupLevel;

    /**
     * group location.
     */
    private MDKLocation groupLocation;

    /**
     * 群版本.
     */
    private int profileVersion = 0;

    /**
     * 群距离.
     */
    private String distance = "-1";

    /**
     * group 图片
     */
    private String imageUrls;

    /**
     * Free-text place kept apart from groupLocation; neither setter updates the other.
     */
    private String groupPlace;
    public void setGroupPlace(String place) {
         this.groupPlace = place;
    }
    public String getGroupPlace() {
        return this.groupPlace;
    }

    public void setGroupLocation(MDKLocation location) {
        this.groupLocation = location;
    }

    public MDKLocation getGroupLocation() {
        return groupLocation;
    }

    public void setGroupLevel(int level) {
        this.groupLevel = level;
    }

    public int getGroupLevel() {
        return groupLevel;
    }

    public int getProfileVersion() {
        return profileVersion;
    }

    public void setProfileVersion(int profileVersion) {
        this.profileVersion = profileVersion;
    }

    /**
     * Defaults to the string -1, the same literal MDKUser uses for DISTANCE_UNKNOWN. It is text,
     * so callers parse it before any numeric use.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Holds one string as given; the class neither splits nor joins it.
     */
    public void setImageUrls(String imageUrl) {
        this.imageUrls = imageUrl;
    }

    public String getImageUrls() {
        return this.imageUrls;
    }

    public void setGroupId(String id) {
        this.groupId = id;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setOwnerId(String id) {
        this.ownerId = id;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public void setGroupName(String name) {
        this.groupName = name;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupSign(String sign) {
        this.groupSign = sign;
    }

    public String getGroupSign() {
        return this.groupSign;
    }

    /**
     * Stores the Date reference itself, so mutating that Date later also changes this group's
     * createTime.
     */
    public void setCreateTime(Date time) {
        this.createTime = time;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public void setMemberCount(int count) {
        this.memberCount = count;
    }

    public int getMemberCount() {
        return this.memberCount;
    }

    public void setMaxMemberCount(int count) {
        this.maxMemberCount = count;
    }

    public int getMaxMemberCount() {
        return this.maxMemberCount;
    }

    @Override
    public String toString() {
        // Reads imageUrls, distance and profileVersion directly and the rest through getters. It
        // appends a unit suffix after distance even while distance still holds the -1 default,
        // giving distance=-1 followed by that suffix.
        return "MDKGroup  [Groud Id=" + getGroupId() + ", level=" + getGroupLevel()
                + ", name=" + getGroupName() + ", photos=" + imageUrls
                + ", member count=" + getMemberCount() + ", owner Id=" + getOwnerId()
                + ", distance=" + distance + "米, profile version=" + profileVersion + "]";
    }


}
