/*
 * Statistics codes: two event kinds, click and view, plus page codes and item codes for the
 * payment flow.
 */
package com.talvetra.gamesdk.contant;

public interface StatisConstant {
    public static final String CLICK = "click";// 点击状态码
    public static final String VIEW = "view";// 浏览状态码
    // 支付
    public static final String TRADE_PAGE = "0700";// ——收银台页码
    public static final String TRADE_FIAL_PAGE = "0702";//——下单失败页码
    public static final String TRADE_YOUYIFU_DIALOG = "0703";//——悠易付二次验证弹框
    public static final String TRADE_FIAL = "070201";// ——二次验证失败条目码
    public static final String ALI_PAY = "070001";// ——支付宝支付条目码
    public static final String WECHAT_PAY = "070002";// ——微信支付条目码
    public static final String UUPAY = "070003";// ——联动优势条目码
    public static final String WECHAT_FRIEND = "070004";// ——微信好友支付条目码
    public static final String ALI_WEB_PAY = "070006";// ——支付宝网页支付条目码
    public static final String YOU_YI_FU = "070012";// ——悠易付支付条目码
    public static final String TRADE_YOUYIFU_SURE_PAY = "070301";//——悠易付确定支付条目码
}
