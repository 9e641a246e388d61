/*
 * Error codes and their user-facing Chinese messages, shared across the SDK as interface fields,
 * so each one is public, static and final. A code and its message are matched only by their names;
 * there is no lookup between them. Some codes, such as CLIENT_NET or SERVER_TOKEN_EXPIRED, have no
 * message here, and some messages, such as EMSG_UNKNOWN or EMSG_AUTH, have no code. Client codes
 * mostly sit in the 40xxx range, SERVER_TOKEN_* in 21xxx, and SHARE_RESULT_FAIL is 30600.
 */
package com.talvetra.gamesdk.util;

/**
 * @类型名称: MDKError
 * @功能描述: 错误码和对应的信息
 */
public interface MDKError {

	final static int LOGIN_TYPES_FAILS  = 40112; 
	final static String EMSG_LOGIN_TYPES_FAILS  = "获取登录方式失败";
	final static int APPLICATION_CONTEXT = 40230;
	final static String EMSG_APPLICATION_CONTEXT = "程序上下文为空";
	
	final static int CLIENT_NET = 40200;

	final static int CLIENT_OTHER = 40201;
	
	/**
	 * Timeout text with no code beside it; CLIENT_TIMEOUT further down is the timeout code.
	 */
	final static String EMSG_REQUEST_TIMEOUT = "网络请求超时";

	final static int CLIENT_AUTH_UNKNOWN = 40102;
	
	final static int CLIENT_NETWORK_UNFIND = 40106;
	final static String EMSG_NETWORK_UNAVAILABLE = "当前网络不可用，请检查";

	
	final static int SDCARD_ERROR =40219; 
	

	 final static int CLIENT_GUEST_USER = 40213;
	
	final static int CLIENT_SSL = 40211;
	/**
	 * The text asks the user to check the phone's clock, because a wrong device time can make
	 * certificate validation fail.
	 */
	final static String EMSG_SSL = "网络认证失败，请确认手机时间正确";
	
	final static int CLIENT_VERSION = 40212;

	
	 final static int CLINET_UPDATE_FORCE =402332;
	 final static String EMSG_CLINET_UPDATE_FORCE="强制更新,请更新到最新版本后再进行登录,谢谢";
	 final static int CLINET_NOTICE_FORCE =40232;
     final static String EMSG_CLINET_NOTICE_FORCE="强制功能，不允许登录";
     
     final static int CLIENT_PHONE_NUMBER = 40905;
     final static String EMSG_CLIENT_PHONE_NUMBER = "输入手机号格式错误";
	
  
	final static int CLIENT_JSONFORMAT = 40104;
	final static String EMSG_JSON = "JSON数据解析失败";
	
	final static int CLIENT_PARAMETERS = 40105;
	final static String EMSG_PARAME = "客户端参数设置错误";

	final static int CLIENT_HTTP_STATUSERROR = 40107;
	final static String EMSG_HTTP_STATUSERROR = "网络请求失败，请稍后重试";
	/**
	 * Generic fallback text with no dedicated code.
	 */
	final static String EMSG_UNKNOWN = "请求失败，请重试";


	final static int CLIENT_NOTFIND = 40234; 
	final static String EMSG_NCLIENT_NOTFIND = "找不到此人";

   
	final static String EMSG_PAYCALLBACK_PARAME = "支付回调参数不可为空";
	
	final static int CLIENT_VERSION_ERROR = 40901;
	final static String EMSG_CLIENT_VERSION_ERROR = "未安装对应客户端或者客户端版本过低";
	
    final static String EMSG_GUEST_MSG_GROUP = "您还是临时帐号，无法访问群组资料";
	
	final static String EMSG_QUICKPAY_INTENT = "快捷支付跳转失败";
	
	final static int CLIENT_SHARE_TRANGLE_CLOSE = 40902;
	final static String EMSG_SHARE_TRANGLE_CLOSE = "分享开关关闭,请打开后台开关";
	final static int CLIENT_UNKOWN_SHARE_ERROR = 40900;
	final static String EMSG_UNKOWN_SHARE_ERROR = "未知错误分享失败";
	

	
	final static int SHARE_RESULT_FAIL =  30600;
	
	
	final static int SERVER_TOKEN_INVALIDATE =  21001;
	final static int SERVER_TOKEN_EXPIRED =  21002;
	
	static final int CLIENT_TIMEOUT = 40210;
	
	static final int CLIENT_NOTSUPPORT_SHARE_TYPE = 40904;
	public static final String EMSG_NOTSUPPORT_SHARE_TYPE = "暂不支持该分享类型";
	
	static final int CLIENT_NOTSUPPORT_SHARE_WX_IMAGE_SIZE = 40906;
	/**
	 * The text names a 32 KB thumbnail limit, but nothing here checks the size.
	 */
	public static final String EMSG_NOTSUPPORT_SHARE_WX_IMAGE_SIZE = "微信分享缩略图超过32k";

	public static final String EMSG_AUTH = "权限验证失败";
	static final String EMSG_SHARE_PARAM_NEEDED = "缺少参数";
	
	/**
	 * 手机网络不安全
	 */
	public static final String EMSG_SSL_SECURITY = "网络安全验证失败，请稍后重试";
	
	public static final String EMSG_BIND_FAIL_1 = "绑定失败，陌陌账号已绑定，请更换陌陌账号";
	
}
