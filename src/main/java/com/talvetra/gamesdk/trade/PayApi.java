package com.talvetra.gamesdk.trade;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.manager.BaseAPI;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's trade calls. Every call needs a logged-in user (requestWithToken). The server
 * creates each order, prices it per channel and signs it, and later verifies the payment.
 */
class PayApi extends BaseAPI {

	/** pay method code of HPay, as the server prices it */
	static final int METHOD_HPAY = 31030;

	/**
	 * A new instance each time, so that it uses the host chosen now.
	 */
	static PayApi getInstance() {
		return new PayApi();
	}

	/**
	 * Opens an order of the product: its server trade number, name, price per pay method, web pay
	 * page, the recommended channel and whether a guest pays.
	 */
	void requestPayInfo(Product product, PayerInfo payer) throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("productID", product.productId);
		if (!StringUtils.isEmpty(product.extendTradeNo)) {
			map.put("app_trade_no", product.extendTradeNo);
		}
		String result = requestWithToken(baseUrl + "/sdk/product/info", map);
		MoMoLog.i("product info = " + result);
		try {
			JSONObject json = new JSONObject(result);
			product.tradeNo = json.getString("trade_no");
			JSONObject productJson = json.getJSONObject("product");
			product.subject = productJson.optString("name");
			product.extraParam = productJson.optString("pay_url");
			product.roleId = productJson.optString("role_id");
			product.channelParam = productJson.optString("channel_param");
			product.serverId = productJson.optString("server_id");
			product.ext1 = productJson.optString("ext1");
			JSONObject fees = productJson.optJSONObject("fees");
			if (fees != null) {
				Iterator<String> codes = fees.keys();
				while (codes.hasNext()) {
					String code = codes.next();
					product.setFee(Integer.parseInt(code), fees.getDouble(code));
				}
			}
			JSONObject payerJson = json.optJSONObject("payer");
			if (payerJson != null) {
				payer.recommand = payerJson.optString("recommand");
				product.payMode = payerJson.optInt("pay_mode");
			}
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		} catch (NumberFormatException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	/** fills the Alipay order string */
	void requestAlipaySign(Product product, OrderInfo info) throws MDKException {
		JSONObject order = sign(product, info, "alipay");
		info.subject = order.optString("subject");
	}

	/** fills the UnionPay transaction number (tn) */
	void requestUnionPaySign(Product product, UPPay.UnionPayInfo info) throws MDKException {
		JSONObject order = sign(product, info, "unionpay");
		info.transactionNumber = order.optString("tn");
	}

	/**
	 * Phone bill payment: HPay (its title), or Yoyi (the SMS to send; the server also sends the
	 * payer a verification code).
	 */
	void requestYoyiPayApiSign(Product product, OrderInfo info) throws MDKException {
		if (info instanceof HPayPayment.PayInfo) {
			JSONObject order = sign(product, info, "hpay");
			((HPayPayment.PayInfo) info).productTitle = order.optString("product_title");
			((HPayPayment.PayInfo) info).productDesc = order.optString("product_desc");
			return;
		}
		JSONObject order = sign(product, info, "yoyipay");
		if (info instanceof YoyiSmsPayment.YoyiPayInfo) {
			YoyiSmsPayment.YoyiPayInfo yoyi = (YoyiSmsPayment.YoyiPayInfo) info;
			yoyi.phoneNumber = order.optString("phone_number");
			yoyi.smsContent = order.optString("sms_content");
			yoyi.smsCount = order.optString("sms_count");
			yoyi.serviceNumber = order.optString("service_number");
		}
	}

	/** pays the signed Yoyi order with the verification code that the payer got */
	void submitYoyiPayApi(Product product, OrderInfo info) throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("trade_no", info.notifyUrl == null ? "" : info.notifyUrl);
		map.put("code", info.extraData == null ? "" : info.extraData);
		requestWithToken(baseUrl + "/sdk/product/pay", map);
	}

	/**
	 * Has the server sign the product's order for one channel; fills the amount and the trade
	 * numbers and returns the answer.
	 */
	private JSONObject sign(Product product, OrderInfo info, String channel) throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("trade_no", product.tradeNo == null ? "" : product.tradeNo);
		map.put("productID", product.productId);
		map.put("channel", channel);
		if (!StringUtils.isEmpty(PhoneUtils.getPhoneNum())) {
			map.put("phone", PhoneUtils.getPhoneNum());
		}
		String result = requestWithToken(baseUrl + "/sdk/product/sign", map);
		MoMoLog.i("sign = " + result);
		try {
			JSONObject order = new JSONObject(result);
			info.notifyUrl = order.getString("notify_url");
			info.signature = order.optString("signature", product.extendTradeNo);
			info.amount = order.optDouble("amount", info.amount);
			return order;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}
}
