/*
 * Copies fields from server JSON objects into SDK beans for a user profile, a user with relation
 * data and a group, and converts JSON arrays and relation strings into Java values. Only the user
 * id is read with getString, so a missing game_id throws JSONException. Every other field uses the
 * opt getters, which fall back to an empty string, 0 or false when a key is absent. json2User
 * repeats json2Persional's mapping and adds relation, authorization, distance and extension
 * fields.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.bean.MDKGroup;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKRelationType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * json转化为Persional对象
     *
     * @param userjson
     * @param user
     * @throws JSONException
     * @throws MDKException
     */
    public static void json2Persional(JSONObject userjson, MDKPersional user)
        throws JSONException, MDKException {

        // getString throws when game_id is missing, before any setter runs, so the bean is left
        // untouched.
        user.setUserId(userjson.getString("game_id"));
        user.setName(userjson.optString("name"));
        user.setGenderWithFlag(userjson.optString("gender"));
        user.setPhoto(userjson.optString("avatar"));

        user.setAge(userjson.optInt("age"));

        user.setSign(userjson.optString("sign"));
        user.setConstellation(MDKConstellationType.getConstellationWidthFlag(userjson.optInt("constellation")));

        user.setBirthday(userjson.optString("birthday"));
        user.setCity(userjson.optString("city"));

        user.setBig_r(userjson.optBoolean("big_r"));

        user.setRegTimeStr(userjson.optString("create_time"));

        // A bound account always gets the MDKUNormal flag as its user type, while source keeps the
        // raw from value. For example, from=5 with bind_account true gives the normal type, source
        // 5 and a derived MUserId. A missing from reads as 0.
        int from=userjson.optInt("from");
        if(userjson.optBoolean("bind_account")){
            user.setUserType(MDKUserType.MDKUNormal.getFlag());
        }else{
            user.setUserType(from);
        }
        user.setSource(from);

        // For from values 4 and 5, MUserId is the MD5 of the user id followed by the fixed suffix.
        if(from==5||from==4){
            user.setMUserId(StringUtils.md5(user.getUserId()+"1602"));
        }

        // These three fields are set only when their key exists, so an absent key leaves the
        // bean's current value instead of overwriting it with 0 or an empty string.
        if(userjson.has("vip")){
            user.setMomoVipLevel(userjson.optInt("vip"));
        }
        if(userjson.has("vip_level")){
            user.setActiveLevel(userjson.optInt("vip_level"));
        }
        if(userjson.has("score")){
            user.setScore(userjson.optString("score"));
        }
    }

    /**
     * json转化为User对象
     *
     * @param userjson
     * @param user
     * @throws JSONException
     * @throws MDKException
     */
    public static void json2User(JSONObject userjson, MDKUser user)
        throws JSONException, MDKException {

        // Everything from here through score mirrors json2Persional, so a change to one mapping
        // likely belongs in both.
        user.setUserId(userjson.getString("game_id"));
        user.setName(userjson.optString("name"));
        user.setGenderWithFlag(userjson.optString("gender"));
        user.setPhoto(userjson.optString("avatar"));

        user.setAge(userjson.optInt("age"));

        user.setSign(userjson.optString("sign"));
        user.setConstellation(MDKConstellationType.getConstellationWidthFlag(userjson.optInt("constellation")));

        user.setBirthday(userjson.optString("birthday"));
        user.setCity(userjson.optString("city"));

        user.setBig_r(userjson.optBoolean("big_r"));
        user.setRegTimeStr(userjson.optString("create_time"));
        int from=userjson.optInt("from");

        if(userjson.optBoolean("bind_account")){
            user.setUserType(MDKUserType.MDKUNormal.getFlag());
        }else{
            user.setUserType(from);
        }
        user.setSource(from);

        if(from==5||from==4){
            user.setMUserId(StringUtils.md5(user.getUserId()+"1602"));
        }

        if(userjson.has("vip")){
            user.setMomoVipLevel(userjson.optInt("vip"));
        }
        if(userjson.has("vip_level")){
            user.setActiveLevel(userjson.optInt("vip_level"));
        }
        if(userjson.has("score")){
            user.setScore(userjson.optString("score"));
        }

        if(userjson.has("relation")){
            user.setRelation(toRelationType(userjson.optString("relation")));
        }
        if(userjson.has("is_auth")){
            // is_auth counts as authorized only when it equals 1; any other number, or a value
            // optInt cannot read (which gives 0), yields false.
            user.setAuthorized(1 == userjson.optInt("is_auth") ? true : false);
        }
        if(userjson.has("distance")){
            user.setDistance(userjson.optString("distance"));
        }

        // ext must be a JSON object; for any other type optJSONObject returns null and setExt is
        // not called. Each value is stored as its string form, so numbers and nested objects
        // become text.
        if(userjson.has("ext")){
            Map<String, String> ext = new HashMap<String, String>();
            JSONObject extJson = userjson.optJSONObject("ext");
            if(null != extJson) {
                Iterator<String> keys = extJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    ext.put(key, extJson.optString(key));
                }
                user.setExt(ext);
            }
        }
    }

    /**
     * json转化为群对象
     *
     * @param groupjson
     * @param group
     * @throws JSONException
     * @throws MDKException
     */
    protected static void json2Group(JSONObject groupjson, MDKGroup group)
        throws JSONException, MDKException {
        group.setGroupId(groupjson.optString("gid"));// 群ID
        group.setGroupName(groupjson.optString("name"));// 群名
        group.setGroupSign(groupjson.optString("sign")); // 群签名
        group.setGroupLevel(groupjson.optInt("level")); // 群活跃度
        // createTime is in seconds; a value of 0, a negative value or a missing key becomes a null
        // date through secondsToDate.
        group.setCreateTime(secondsToDate(groupjson.optLong("createTime"))); //创建时间
        group.setOwnerId(groupjson.optString("owner")); //主人ID
        group.setMemberCount(groupjson.optInt("memberCount")); //群成员数量

        // Only the first photo is kept; an empty array gives an empty string.
        JSONArray photos = groupjson.optJSONArray("photos");
        if (photos != null) {
            group.setImageUrls(photos.optString(0)); //群图片
        }
    }

    /**
     * unix时间戳转日期
     * @param seconds
     * @return
     */
    private static Date secondsToDate(long seconds) {
        Date date = null;
        // Non-positive input returns null; otherwise seconds are scaled to milliseconds, so
        // 1500000000 becomes 1500000000000 ms.
        if (seconds > 0){
            try {
                date = new Date(seconds * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return date;
    }

    /**
     * 对象转数组
     * @param array
     * @return
     */
    public static String[] toJavaArray(JSONArray array){
        // Never returns null: a null array yields an empty array, and each element is read with
        // optString.
        String[] strings = null;
        if(null != array){
            strings = new String[array.length()];
            for(int i = 0; i < array.length(); ++i){
                strings[i] = array.optString(i);
            }
        }else{
            strings = new String[0];
        }
        return strings;
    }

    /**
     * Elements that are not numbers become 0 through optInt, so [3, "x", 5] gives {3, 0, 5}; a
     * null array gives an empty array.
     */
    public static int[] toJavaIntArray(JSONArray array){
        int[] ints = null;
        if(null != array){
            ints = new int[array.length()];
            for(int i = 0; i < array.length(); ++i){
                ints[i] = array.optInt(i);
            }
        }else{
            ints = new int[0];
        }
        return ints;
    }

    /**
     * "both" maps to friend; "none" and any unrecognized string, including an empty one, fall back
     * to stranger.
     */
    private static MDKRelationType toRelationType(String relation){
        switch (relation){
            case "both":
                return MDKRelationType.MDKRelationTypeFriend;
            case "follow":
                return MDKRelationType.MDKRelationTypeFollow;
            case "fans":
                return MDKRelationType.MDKRelationTypeFans;
            case "none":
                return MDKRelationType.MDKRelationTypeStranger;
            case "self":
                return MDKRelationType.MDKRelationTypeSelf;
            default:
                return MDKRelationType.MDKRelationTypeStranger;
        }
    }
}
