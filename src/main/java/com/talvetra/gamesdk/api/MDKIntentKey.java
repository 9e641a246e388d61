/*
 * Holds string constants used as intent extra keys and intent action names: app and user identity
 * extras, actions for sharing, feedback, tieba, authorization and payment, and the keys of a share
 * request.
 */
package com.talvetra.gamesdk.api;

public abstract class MDKIntentKey {

    public static final String   PACKAGENAME         = "packagename";
    public static final String   APPSECRET           = "appsecret";    
    public static final String   LAUNCHTYPE          = "launchType";  
    public static final String   APPID               = "appid";  
    public static final String   REDIRECTURL         = "redirecturl";    
    public static final String   BACKIDENTIFIER      = "backIdentifier";// 跳回标识
    public static final String   PROFILE             = "profile";
    public static final String   TOKEN               = "token";
    public static final String   GROUPID             = "group_id"; // 公会ID
    public static final String   MOMOID              = "momoid";
    public static final String   ErrorMessage        = "emsg";
    public static final String   USERID              = "user_id";
    public static final String   SDKVERSION          = "sdk_version";

    /**
     * Android matches intent actions by exact string, so a change here must match the receiving
     * side.
     */
    public static final String   SHARE_ACTION        = "com.talvetra.momo.action.SHARE";
    public static final String   FEEDBACK_ACTION     = "com.talvetra.momo.action.FEEDBACK";
    public static final String   SHARE_FAIL          = "share_fail";
    public static final String   TIEBA_ACTION        = "com.talvetra.momo.action.TIEBA";
    public static final String   SSO_ACTION          = "com.talvetra.momo.action.AUTHORIZE";

    /**
     * Extra keys for share requests.
     */
    public static final String   KEY_SHARE_TYPE      = "share_type";
    public static final String   KEY_SHARE_CALLBACK  = "callback_id";
    public static final String   KEY_SHARE_SUMM      = "summ";
    public static final String   KEY_SHARE_SCHEME    = "scheme";
    public static final String   KEY_SHARE_IMAGE_URL = "imageUrl";
    public static final String   KEY_SHARE_CONTENT   = "content";
    
    
    public static final String PAY_ACTION = "com.talvetra.momo.action.MDK_PAY";
    
    /**
     * The private constructor keeps this abstract class from being instantiated or extended by
     * another top-level class, leaving only its static fields in use.
     */
    private MDKIntentKey(){
    	
    }
}
