/*
 * Routes a jump request along a singly linked chain of handlers keyed by a type string. dispatch
 * compares the requested type with getType(). On a match it calls openFlyUrl for a non-empty URL
 * or onEmptyUrl otherwise; on a miss it passes the same arguments to nextHandler and stops
 * silently when that link is null. Subclasses build their successor in their constructor and call
 * the base hooks, which set nextHandler to null, so a handler that has handled a request no longer
 * forwards anything.
 */
package com.talvetra.gamesdk.activity;

import android.content.Context;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.FlowView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按类型沿处理链分发跳转请求
 */
abstract class FlyHandler {
    /**
     * Successor in the chain; null marks the end, or a handler that has already handled a request.
     */
    protected FlyHandler nextHandler;
    private Context context;

    public FlyHandler(Context context) {
        this.context = context;
    }

    public abstract String getType();

    /**
     * Default for a matched non-empty URL: it only unlinks, so subclasses that do not override
     * this ignore the URL.
     */
    public void openFlyUrl(String flyUrl, String frameName) {
        nextHandler = null;
    }

    /**
     * Default for a matched empty URL: it only unlinks. Overriding handlers call it either before
     * or after their own work.
     */
    public void onEmptyUrl() {
        nextHandler = null;
    }

    /**
     * type must not be null, since equals is called on it. Example: dispatch("3", "", name) on a
     * GameCenterFlyHandler misses "1", passes "2" by way of FeedbackFlyHandler and ends in
     * MsgCenterFlyHandler.onEmptyUrl.
     */
    public final void dispatch(String type, String flyUrl, String frameName) {
        MoMoLog.i("type = " + type);
        MoMoLog.i("setType" + getType());
        if (type.equals(getType())) {
            if (!StringUtils.isEmpty(flyUrl)) {
                openFlyUrl(flyUrl, frameName);
            } else {
                onEmptyUrl();
            }
        } else {
            if (nextHandler != null) {
                nextHandler.dispatch(type, flyUrl, frameName);
            }
        }
    }

    /**
     * Looks the FlowView up again through the default MsgManager on each call; callers check it
     * for null.
     */
    protected FlowView getFlowView() {
        return MsgManager.getDefaultMsgManager(context).getFlowView();
    }

    /**
     * Wraps the two values in a JSON object with keys frameName and url, then URL-encodes it as
     * UTF-8 so it travels as one string extra. If encoding fails the result is an empty string.
     */
    protected String encodeParams(String flyUrl, String frameName) {
        JSONObject paramJSON = new JSONObject();
        try {
            paramJSON.put("frameName", frameName);
            paramJSON.put("url", flyUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String paramString = paramJSON.toString();
        String encodedParams = "";
        try {
            encodedParams = URLEncoder.encode(paramString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedParams;
    }

}
