/*
 * Holds the integer codes and strings used across the SDK: request codes, broadcast action names,
 * keys, preference file names, screen type codes in the 600xx range, login types, and phone login
 * flow codes in the 600x range. Each family depends on its values being distinct, because that is
 * the only thing that tells two codes apart when they are compared.
 */
package com.talvetra.gamesdk.contant;

public class MDKConstant {
    public static final int GOTO_PROFILE_ACTIVITY = 11111;
    public static final int GOTO_TIEBA_DETAIL = 11112;
    public static final String ACTION_TOKEN = "com.talvetra.com.TOKEN";
    public static final String ACTION_UPDATE_FINISH = "com.talvetra.com.HTTPFINISH";
    public static final String ACTION_UPDATE_DONT = "com.talvetra.com.DONTUPDATE";
    public static final String ACTION_CHANGE_SUCCESS = "com.talvetra.com.modify.profile.SUCCESS";
    public static final String ACTION_BIND_SUCCESS = "com.talvetra.com.bind.SUCCESS";


    /**
     * This is an alias rather than a new value: it shares 11112 with GOTO_TIEBA_DETAIL, so a
     * comparison by value cannot tell the two apart.
     */
    public static final int GOTO_TIPS=GOTO_TIEBA_DETAIL;

    public static final String KEY_WECHAT_A = "key_wechat_a";
	public static final String KEY_BIND = "key_bind";
	/**
	 * Unlike its neighbours this field is not final, so its value can be reassigned at run time.
	 */
	public static  String KEY_FRAGMENT="key_fragment";

	public static final String SHARE_PREFENCE_NAME="momo_sdk_new";
	public static final String SHARE_PREFENCE_OTHER_NAME="other_token";

	public static final int MDK_SECURITY=60012;//安全中心
	public static final int TYPE_CENTER_PERSIONAL=60017;//个人中心
	public static final int TYPE_CENTER_TRADE_RECORD=60018;//交易记录
    public static final int TYPE_BIND_PHONE=60011;//绑定手机号
    public static final int TYPE_CENTER_COMMUNITY=60016;//社区
	public static final int TYPE_FEEDBACK=60013;//反馈
	public static final int TYPE_CENTER_SECURITY_COMMUNITY=60023;//安全中心监护人设置
	public static final int TYPE_CENTER_TIEBA_DETAIL=60024;//贴吧详情
	public static final int TYPE_CENTER_MSG=60019;//我的消息
	public static final int TYPE_CENTER_PROFILE=60020;//社区个人中心
	public static final int TYPE_MY_TIABA=60021;//我的贴吧
	public static final int TYPE_TIPS=60022;//提示
	public static final int TYPE_CHANGE_PASSWORD=60027;//修改密码
	public static final int TYPE_CENTER_SECURITY=60014;//安全中心

	public static final int TYPE_SETTING=60026;//设置
	public static final int TYPE_BIND=60028;//绑定

	/**
	 * Login types use small integers 1 to 8 plus -3 for code login, and TYPE_LOGIN_GUEST (3) sits
	 * apart from the nearby QQ and momo codes.
	 */
	public static final int TYPE_LOGIN_CODE=-3;//手机验证码登录
	public static final int TYPE_LOGIN_WEIBO=1;//新浪登陆
	public static final int TYPE_LOGIN_QQ=2;//QQ登陆
	public static final int TYPE_LOGIN_MOMO=4;//momo登陆
	public static final int TYPE_LOGIN_MOMO_WEB=5;//transfer登陆
	public static final int TYPE_LOGIN_PHONE=6;//手机号登陆
	public static final int TYPE_LOGIN_GUEST=3;//快速游客登陆
	public static final int TYPE_LOGIN_HELP=7;//问题反馈登陆
	public static final int TYPE_LOGIN_WX=8;//微信登陆
	public static final int TYPE_PHONE_CODE=6001;//手机号获取验证码登录
	public static final int TYPE_PHONE_PWD=6002;//输入密码
	public static final int TYPE_VERIFY=6003;//手机号验证码界面
	public static final int TYPE_RESET_PWD_FROM_CODE=6009;//通过验证码重置密码
}
