/*
 * Runs a carrier-billing payment along one of two routes, chosen by PhoneUtils.getSimType. For SIM
 * type 3 it shows a progress dialog that Back cannot close, decodes the SMS body from payInfo,
 * sends it with sent and delivered broadcasts, and arms a 15-second timeout; the first OK
 * broadcast counts as success. For other SIM types it shows ProductPayDialog, requests a sign when
 * the user asks for a code, then submits the entered code through PayTaskLauncher.apiLevelPay.
 * Both routes end in onPaySuccess or onPayError, which stop the timer, dismiss the dialog,
 * unregister the receiver and notify TradeResultDispatcher.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.StaticsManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.HPayBASE64;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

class YoyiSmsPayment extends Payment {
	private Product product = null;
	private YoyiPayInfo payInfo = null;
	private Activity activity = null;
	private PayerInfo payer = null;
	/**
	 * Set once the user asks for a code. After that, pay() does nothing on SIM types other than 3,
	 * so the pay() call made by signCallback does not show ProductPayDialog again.
	 */
	private boolean signed = false;
	private ProductPayDialog verifyHelper;

	private String deliveredSmsAction = "DELIVERED_SMS_ACTION";
	/**
	 * Both intents are wrapped with PendingIntent.getBroadcast for each SMS part, and
	 * SmsResultReceiver tells them apart by action.
	 */
	private Intent deliveredIntent = new Intent(deliveredSmsAction);
	private String sendSmsAction = "SMS_SEND_ACTION";
	private Intent sendIntent = new Intent(sendSmsAction);
	private SmsResultReceiver smsReceiver;
	private boolean receiverRegistered = false;
	private Dialog progressDialog;

	public YoyiSmsPayment(Product product, PayerInfo payer, Activity activity) {
		this.product = product;
		this.payInfo = new YoyiPayInfo();
		// isAvailable treats an amount of -1 as unavailable, and that also rules out recommending
		// this payment.
		this.payInfo.amount = product.getFee(4132);
		this.payer = payer;
		this.activity = activity;
		this.signed = false;
	}
	
	@Override
	public void getSign() throws Exception {
		PayApi.getInstance().requestYoyiPayApiSign(product, payInfo);
	}

	@Override
	public void apiLevalPay() throws Exception {
		PayApi.getInstance().submitYoyiPayApi(product, payInfo);
	}

	@Override
	public void pay() {
		// SIM type 3 takes the direct SMS route; any other value takes the verification-code
		// route.
		if (PhoneUtils.getSimType(activity) == 3) {
			MoMoLog.i("优易付电信卡进行的支付，准备发送短信");
			showPayDialog();
		} else {
			if (!this.signed) {
				try {
					verifyHelper = new ProductPayDialog();
					verifyHelper.show(activity, product, payInfo, new ProductPayDialog.ProductPayListener() {

						@Override
						public void onResendCode() {
							signed = true;
							try {
								new PayTaskLauncher().getSign(activity, signCallback, "获取支付信息...", YoyiSmsPayment.this);
							} catch (MDKException e) {
								e.printStackTrace();
								onPayError(e.getErrorCode(), e.getMessage());
							}
						}

						@Override
						public void onConfirm(String... verifyCode) {
							submitVerifyCode(verifyCode[0]);
						}

						@Override
						public void onCancel() {
							TradeResultDispatcher.getInstance().notifyPayCancel(activity, YoyiSmsPayment.this, product);
						}
					});
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					onPayFailed("支付失败");
				}
			}
		}
	}

	private void showPayDialog(){
		progressDialog = new Dialog(activity, MResource.getIdByName(activity, "style", "mdk_update_dialog"));
		progressDialog.setContentView(MResource.getIdByName(activity, "layout", "mdk_api_pay_progress"));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is consumed, so the dialog stays until success, failure or timeout
				// dismisses it in cancelTimeout.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		progressDialog.show();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(sendSmsAction);
		intentFilter.addAction(deliveredSmsAction);
		smsReceiver = new SmsResultReceiver();
		if (!receiverRegistered) {
			activity.registerReceiver(smsReceiver, intentFilter);
			receiverRegistered = true;
		}
		// The receiver is registered before sending so the broadcasts for the first part are not
		// missed.
		sendSmsPay(payInfo.phoneNumber, payInfo.smsContent);
	}
	private void sendSmsPay(String phoneNumber, String smsContent){
		String encryptionMsg;
		// Returns early when the SIM is not ready. This return still reports the statistics event;
		// the empty-field and decode-failure returns do not.
		if (!PhoneUtils.isSimReady(activity)) {
			this.onPayFailed("手机卡状态不可用，请检查");
			reportSmsPayStatics();
			return;
		}
		if (StringUtils.isEmpty(phoneNumber) || StringUtils.isEmpty(smsContent)) {
			this.onPayFailed("目标的手机号或内容为空");
			return;
		}
		// smsContent is decoded with HPayBASE64, and a null result ends the trade as failed.
		byte[] keyByte = HPayBASE64.decode(smsContent);
		if (keyByte == null) {
			onPayFailed("优易付—电信短信内容解密失败");
			return;
		}
		encryptionMsg = new String(keyByte);
		if (!StringUtils.isEmpty(encryptionMsg)) {
			// smsCount falls back to 1 when it is not a number. Above 1, the decoded text is split
			// on @ and each piece goes out as its own message, so count 2 with "A@B" sends A and
			// then B.
			int sms_count = 1;
			try {
				sms_count = Integer.parseInt(payInfo.smsCount);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (sms_count > 1) {
				String[] encryptionMsgStrs = encryptionMsg.split("@");
				for (String encryptionMsgStr : encryptionMsgStrs) {
					sendSms(phoneNumber, encryptionMsgStr);
				}
			} else {
				sendSms(phoneNumber, encryptionMsg);
			}
			// Armed only when the decoded text is non-empty. Empty text sends nothing and arms no
			// timeout, although the statistics event is still reported.
			startTimeout();
		}
		reportSmsPayStatics();
	}
	private void sendSms(String phoneNumber, String msg) {
		SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits text too long for one SMS into parts, and each part gets its own
		// sent and delivered PendingIntents.
		List<String> divideContents = smsManager.divideMessage(msg);
		for (String text : divideContents) {
			smsManager.sendTextMessage(phoneNumber, null, text, PendingIntent.getBroadcast(activity, 0, sendIntent, 0), PendingIntent.getBroadcast(activity, 0, deliveredIntent, 0));
		}
	}
	private class SmsResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Either a delivered OK or a sent OK counts as success, so a sent report alone ends
			// the trade. Setting smsDelivered makes the pending timeout task skip its failure
			// message.
			if (deliveredSmsAction.equals(intent.getAction())) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					smsDelivered = true;
					onPaySuccess();
					break;
				default:
					onPayFailed("短信未送达");
					break;
				}
			} else if (sendSmsAction.equals(intent.getAction())) {
				if (getResultCode() != Activity.RESULT_OK) {
					onPayFailed("短信发送失败");
				} else {
					smsDelivered = true;
					onPaySuccess();
				}
			}
		}
	}
	/**
	 * Unregisters only while registered, so calls after the first do nothing.
	 */
	private void unregisterSmsReceiver() {
		if (activity != null && smsReceiver != null) {
			if (receiverRegistered) {
				activity.unregisterReceiver(smsReceiver);
				receiverRegistered = false;
			}
		}
	}

	/**
	 * Result of the verification-code payment request. A failure reports the MDKException message
	 * or a generic text, then closes ProductPayDialog.
	 */
	private HttpCallBack<Object> payCallback = new HttpCallBack<Object>() {

		@Override
		public void doSucess(Object obj, String... string) {
			onPaySuccess();
		}

		@Override
		public void doFailure(Exception e, int errcode) {
			if (e instanceof MDKException) {
				onPayError(errcode, e.getMessage());
			} else {
				onPayError(errcode, "支付失败");
			}
			verifyHelper.dismiss();
		}

		@Override
		public void doCancel() {
			TradeResultDispatcher.getInstance().notifyPayCancel(activity, null, null);
		}

	};

	private HttpCallBack<Payment> signCallback = new HttpCallBack<Payment>() {

		@Override
		public void doSucess(Payment obj, String... string) {
			// With signed already true, this pay() call does not show ProductPayDialog again on
			// SIM types other than 3.
			pay();
		}

		@Override
		public void doFailure(Exception e, int errcode) {
			if (e instanceof MDKException) {
				onPayError(errcode, e.getMessage());
			} else {
				onPayError(errcode, "签名异常");
			}
			verifyHelper.dismiss();
		}

		@Override
		public void doCancel() {
			TradeResultDispatcher.getInstance().notifyPayCancel(activity, null, null);
		}
	};

	private void submitVerifyCode(final String verifyCode) {
		// Empty or non-numeric codes get a toast and leave the dialog open. A valid code goes into
		// payInfo.extraData before the payment request is launched for this payment.
		if (StringUtils.isEmpty(verifyCode)) {
			Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!PhoneUtils.isNumeric(verifyCode)) {
			Toast.makeText(activity, "验证码有误，请检查！", Toast.LENGTH_SHORT).show();
			return;
		}
		payInfo.extraData = verifyCode;
		try {
			new PayTaskLauncher().apiLevelPay(activity, payCallback, "正在支付...", YoyiSmsPayment.this);
			reportSmsPayStatics();
		} catch (MDKException e) {
			onPayError(e.getErrorCode(), e.getMessage());
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 110) {
				onPayFailed("短信发送失败");
			}
		}
	};

	private Timer timer;

	private TimerTask timeoutTask;

	private boolean smsDelivered = false;

	/**
	 * Timer and task are created lazily and set back to null in cancelTimeout. The delay is 15 *
	 * 1000 ms, or 15 seconds, after which the task posts 110 unless smsDelivered is true.
	 */
	private void startTimeout() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timeoutTask == null) {
			timeoutTask = new TimerTask() {
				@Override
				public void run() {
					if (smsDelivered == false) {
						timeoutHandler.sendEmptyMessage(110);
					}
				}
			};
		}
		timer.schedule(timeoutTask, 15 * 1000);
	}

	private void cancelTimeout() {
		// Dismissing the progress dialog here means both the success and error paths close it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onPaySuccess() {
		// Cleanup comes before notifying so the timer and receiver stop once a result has been
		// given.
		cancelTimeout();
		unregisterSmsReceiver();
		Intent data = new Intent();
		data.putExtra("product_id", product.productId);
		// Channel 9 is the same channel whose name onPayError sends with failures.
		data.putExtra("trade_channel", 9);
		if (!StringUtils.isEmpty(this.payInfo.signature)) {
			data.putExtra("trade_extendnumber", this.payInfo.signature);
		}
		TradeResultDispatcher.getInstance().notifyPaySuccess(activity, new PaySuccessInfo(2, product.payMode == 2, data, payInfo.notifyUrl, SDKKit.defaultkit().getPhoneIMSI(), PhoneUtils.getPhoneNumSecret()));
	}

	public void onPayError(int errorCode, String error_msg) {
		MoMoLog.i("优易付支付失败");
		resetPayState();
		cancelTimeout();
		unregisterSmsReceiver();
		// The failure data carries notifyUrl, the channel name for 9 and the message.
		TradeResultDispatcher.getInstance().notifyPayFailed(errorCode, setClientBannedData(this.payInfo.notifyUrl, MDKTradeCode.getChannelName(9), error_msg), activity);
	}

	private void reportSmsPayStatics() {
		try {
			JSONObject data = new JSONObject();
			data.put("charge_channel", "yoyipay");
			// notifyUrl is reported under the trade_no key.
			data.put("trade_no", payInfo.notifyUrl);
			new StaticsManager().staticsSdkEventLoginedWithData("0703", "070301", "click", data, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isNeedAsync() {
		return needAsync;
	}

	@Override
	public boolean isAvailable() {
		MoMoLog.d("优易付金额 = " + payInfo.amount);
		return payInfo.amount != -1;
	}

	@Override
	public boolean isRecommand() {
		// Recommended only when the payer's recommend value is exactly yoyipay and the amount is
		// not -1.
		return !StringUtils.isEmpty(payer.getRecommand()) && payer.getRecommand().equals("yoyipay") && isAvailable();
	}

	@Override
	public String getFeeStr() {
		return payInfo.amount + "元";
	}

	@Override
	public boolean isSMSPay() {
		return true;
	}

	@Override
	public void onPayFailed(String error_msg) {
		MoMoLog.i("优易付支付失败");
		// Plain failures are sent with error code 3.
		onPayError(3, error_msg);
	}

	@Override
	public String getDisplayStr() {
		return "话费支付";
	}

	/**
	 * The SMS route reads phoneNumber, smsContent (decoded with HPayBASE64) and smsCount (parsed
	 * as a decimal integer).
	 */
	class YoyiPayInfo extends OrderInfo {
		
		String phoneNumber;
		
		String smsContent;
		
		String smsCount;
		
		String serviceNumber;
	}

}
