/*
 * Handles jump type "1" and builds the chain that follows it, starting with FeedbackFlyHandler.
 * For a non-empty URL it ignores rapid repeat taps, then either opens the security center's
 * quick-login tips page or starts the game-center intent with encoded parameters. The choice
 * depends on game SDK support and the installed app's version code. A matched empty URL falls to
 * the base onEmptyUrl, which only unlinks. hasLaunchedGameCenter reports whether the intent path
 * has run.
 */
package com.talvetra.gamesdk.activity;

import android.content.Intent;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.PackageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class GameCenterFlyHandler extends FlyHandler {

    private BaseFragment fragment;

    private MDKUserType userType;

    /**
     * Becomes true only on the intent path and is never reset.
     */
    private boolean launchedGameCenter = false;

    /**
     * Read once when the handler is constructed, so a later install or update of that package is
     * not seen by this instance.
     */
    private int appVersionCode = PackageUtils.getAppVersionCode(SDKKit.defaultkit().getContext(),
            "com.talvetra.momo");

    public GameCenterFlyHandler(BaseFragment fragment, MDKUserType userType) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.userType = userType;
        nextHandler = new FeedbackFlyHandler(fragment);
    }

    @Override
    public String getType() {
        return "1";
    }

    @Override
    public void openFlyUrl(String flyUrl, String frameName) {
        launchGameCenter(flyUrl, frameName);
        super.openFlyUrl(flyUrl, frameName);
    }

    /**
     * Example: with game SDK support and version code 509 the tips page opens with the user type's
     * flag; at 510 or above the game center starts. Without support the tips page opens with flag
     * -1.
     */
    private void launchGameCenter(String flyUrl, String frameName) {

        if (!SDKKit.isFastClick()) {
            if (AuthManager.getInstance().isSupportGameSDK()) {
                if (appVersionCode < 510) {
                    new JumpManager().openSecurityCenterWithQuickLogin(fragment, false, userType.getFlag(), MDKConstant.TYPE_TIPS);
                } else {
                    launchedGameCenter = true;
                    startGameCenterIntent(flyUrl, frameName);
                }

            } else {
                new JumpManager().openSecurityCenterWithQuickLogin(fragment, false, -1, MDKConstant.TYPE_TIPS);
            }
        }
    }

    /**
     * Same action, category and extras that BigRFlyHandler uses, but with the caller's frame name
     * instead of a fixed one.
     */
    protected void startGameCenterIntent(String flyUrl, String frameName) {
        Intent intent = new Intent("com.talvetra.momo.action.GAMECENTER");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("key_params_string", encodeParams(flyUrl, frameName));
        intent.putExtra("key_source", "isFromGameSdk");
        fragment.startActivity(intent);
    }

    /**
     * Builds the same JSON and UTF-8 URL encoding as the base method.
     */
    @Override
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

    boolean hasLaunchedGameCenter() {
        return launchedGameCenter;
    }
}
