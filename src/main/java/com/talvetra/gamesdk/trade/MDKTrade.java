/*
 * Routes game payment requests to the right payment screen. gotoPay stores the caller's
 * TradeIntentCallBack and either opens the common pay screen at once or, for quick pay, runs
 * PayIntentTask, where PayRouter asks the server which screen to use and hands the resulting
 * Intent or error to intentListener. gotoQuickPay opens per-channel quick pay screens directly,
 * and gotoBuyVIP opens a deep link in another app. The singleton's context, listener and callBack
 * fields are overwritten by each call, and PayRouter keeps the Product from its last request,
 * which the retry dialog reads back.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.BaseAPI;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.StaticsManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MDKTrade {

	/**
	 * Listener PayIntentTask reports to. The task reads this field when it completes, not when it
	 * starts, so a later startQuickPayRequest changes where an earlier task's result goes.
	 */
	private TradeCallback listener;
	/**
	 * Context from the latest gotoPay call. intentListener starts activities on it and casts it to
	 * Activity for the retry dialog, so the quick path needs an Activity here.
	 */
	private Context context;

	/**
	 * Defaults to 1, the same value as MDKTradeType.COMMTRADE's flag; nothing in this file reads
	 * it beyond the accessors.
	 */
	private int tradeType = 1;

	protected int getTradeType() {
		return this.tradeType;
	}

	protected void setTradeType(int mTradeType) {
		this.tradeType = mTradeType;
	}

	/**
	 * Holder idiom: INSTANCE is built when getInstance first touches TradeHolder, and class
	 * initialization runs once, so every caller shares one MDKTrade.
	 */
	private static class TradeHolder {
		private static final MDKTrade INSTANCE = new MDKTrade();
	}

	public static MDKTrade getInstance() {
		return TradeHolder.INSTANCE;
	}

	/**
	 * 发起支付 MDKTradeType 1:普通支付 2:快捷支付（快捷支付失败时可跳转到普通支付）
	 * 
	 * @param productId
	 * @param extendNumber
	 * @param tradeType
	 * @param tradeCallBack
	 * @param context
	 * @throws MDKException
	 */
	public synchronized void gotoPay(String productId, String extendNumber, MDKTradeType tradeType, TradeIntentCallBack tradeCallBack, Context context) throws MDKException {
		// Stored before the null check, so the context is replaced even when the call then throws.
		this.context = context;
		if (tradeCallBack == null) {
			throw new RuntimeException("支付回调参数不可为空");
		}
		callBack = tradeCallBack;
		// Only flags 1 and 2 are handled; the other MDKTradeType values start nothing here, though
		// callBack has already been replaced.
		switch (tradeType.getFlag()) {
		case 1:
			context.startActivity(PayRouter.getRouter().buildCommonPayIntent(productId, extendNumber, context));
			break;
		case 2:
			// Passes intentListener rather than the caller's callback, so the Intent built in the
			// background is started by this class.
			startQuickPayRequest(productId, extendNumber, this.intentListener, context);
			break;
		}

	}

	/**
	 * Stores the listener in the shared field, then starts the task with productId as params[0]
	 * and extendNumber as params[1]; a null listener is only logged.
	 */
	protected void startQuickPayRequest(String productId, String extendNumber, TradeCallback listener, Context context) {
		if (listener == null) {
			MoMoLog.i("listener为空===============");
		}
		this.listener = listener;
		PayIntentTask task = new PayIntentTask(context);
		task.execute(productId, extendNumber);
	}

	private TradeCallback intentListener = new TradeCallback() {

		@Override
		public void onSuccess(Intent result) {
			context.startActivity(result);
		}

		@Override
		public void onFailure(Exception e) {
			// When the last request's redirect_to_common_pay_switch was 2, the user is offered the
			// common pay screen instead of an immediate failure; any other value reports
			// CLIENT_PAY_FAILED to the caller.
			if (PayRouter.getRouter().getProduct() != null && PayRouter.getRouter().getProduct().payTypeFlag == 2) {
				new StaticsManager().staticsSdkEventLogined("0702", "", "view");
				showRetryDialog((Activity) context);
			} else {
				if (callBack != null) {
					callBack.doFail(MDKTradeCode.CLIENT_PAY_FAILED, "快捷支付跳转失败", context);
				}
			}
		}
	};
	/**
	 * Caller's callback from gotoPay or gotoQuickPay; the retry dialog's cancel paths call it, and
	 * getCallBack exposes it to other classes in the package.
	 */
	private TradeIntentCallBack callBack;

	protected TradeIntentCallBack getCallBack() {
		return this.callBack;
	}

	/**
	 * The hooks forward a returned Intent to listener.onSuccess and any error, wrapped in
	 * MDKException, to listener.onFailure.
	 */
	private class PayIntentTask extends BaseTask<String, Void, Intent> {
		private Context taskContext = null;

		public PayIntentTask(Context context) {
			super(context);
			taskContext = context;
		}

		@Override
		protected void onTaskStart() {
			super.onTaskStart();
		}

		@Override
		protected Intent executeInBackground(String... params) throws MDKException {
			// Runs off the main thread; the router performs a blocking network request here.
			return PayRouter.getRouter().requestQuickPayIntent(params[0], params[1], listener, taskContext);
		}

		@Override
		protected void onSuccess(Intent result) {
			super.onSuccess(result);
			listener.onSuccess(result);
		}

		@Override
		protected void onError(Exception e) {
			listener.onFailure(new MDKException(e));
		}

		@Override
		protected void onTaskFinished() {
			super.onTaskFinished();
		}
	}

	@SuppressLint("NewApi")
	private void showRetryDialog(final Activity activity) {
		// Dialog views are resolved by resource name through MResource; the try-again button and
		// the divider are hidden, leaving only cancel and try-other-way.
		final Dialog dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "mdk_update_dialog"));
		LayoutInflater inflater = LayoutInflater.from(activity);
		View alertDialog = inflater.inflate(MResource.getIdByName(activity, "layout", "mdk_dialog_tryotherpay"), null);
		TextView tv_cancel = (TextView) alertDialog.findViewById(MResource.getIdByName(activity, "id", "tv_cancel"));
		Button tryOtherWayButton = (Button) alertDialog.findViewById(MResource.getIdByName(activity, "id", "pay_try_other_way"));
		Button tryAgainButton = (Button) alertDialog.findViewById(MResource.getIdByName(activity, "id", "pay_try_again"));
        ImageView driveLine = (ImageView) alertDialog.findViewById(MResource.getIdByName(activity, "id", "driver_line"));
		tryAgainButton.setVisibility(View.GONE);
        driveLine.setVisibility(View.GONE);
		dialog.setCancelable(true);
		// Back-key cancel and the cancel text both end with doCancel, so either way of leaving the
		// dialog gives the caller the same result.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.doCancel(activity);
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.doCancel(activity);
				}
			}
		});
		tryOtherWayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new StaticsManager().staticsSdkEvent("0702", "0702", "view");
				// Reopens the common pay screen using the Product from the last quick pay request:
				// its productId is the server's returned value, and extendTradeNo is the caller's
				// original extendNumber.
				Intent intent = PayRouter.getRouter().buildCommonPayIntent(PayRouter.getRouter().getProduct().productId, PayRouter.getRouter().getProduct().extendTradeNo, activity);
				activity.startActivity(intent);

			}
		});
		dialog.setContentView(alertDialog);
		dialog.show();
	}

	/**
	 * MDKTradeType 微信快捷支付（未安装微信时使用普通支付） 支付宝快捷支付
	 */
	public synchronized void gotoQuickPay(String productId, String extendNumber, MDKTradeType tradeType, TradeIntentCallBack tradeCallBack, final Activity activity) throws MDKException {
		if (tradeCallBack == null) {
			throw new RuntimeException("支付回调参数不可为空");
		}
		callBack = tradeCallBack;

		// Same extras as PayRouter's builders: key_product_id always, key_trade_no only when
		// non-empty, so every target screen reads the same keys.
		Intent intent = new Intent();
		intent.putExtra("key_product_id", productId);
		if (!StringUtils.isEmpty(extendNumber)) {
			intent.putExtra("key_trade_no", extendNumber);
		}
		// Flag 4 opens WechatQuickPayActivity when the checked package is installed, otherwise the
		// common pay screen; flag 5 opens AliPayQuickTradeActivity; flags 1 and 2 start nothing.
		switch (tradeType.getFlag()) {
		case 4:
			boolean isWechatInstalled = PackageUtils.isPkgInstalled(activity, "com.tencent.mm");
			if (isWechatInstalled) {
				intent.setClass(activity, WechatQuickPayActivity.class);
				activity.startActivity(intent);
			} else {
				activity.startActivity(PayRouter.getRouter().buildCommonPayIntent(productId, extendNumber, activity));
			}
			break;
		case 5:
			intent.setClass(activity, AliPayQuickTradeActivity.class);
			activity.startActivity(intent);
			break;
		}

	}

	/**
	 * 购买MOMO会员
	 * 
	 * @param context
	 * @param appid
	 */
	public synchronized void gotoBuyVIP(final Context context, final String appid) {

		// Unauthenticated callers only get a warning log; when authenticated but getMomoVersion()
		// is below 77, nothing happens and nothing is logged.
		if (AuthManager.getInstance().isAuth()) {

			if (SDKKit.defaultkit().getMomoVersion() >= 77) {
				openMomoVipBuy(context, appid);
			}

		} else {
			MoMoLog.w("请先登录后再调用！");
		}

	}

	/**
	 * 购买vip
	 * 
	 * @param context
	 * @param appKey
	 */
	private void openMomoVipBuy(Context context, String appKey) {
		String data_prev = "momochat://talvetra.com?goto=";
		// The key is wrapped in brackets with fixed fields split by "|": appKey "abc" gives the
		// prefix followed by "[abc|goto_vipbuy||gameBuyVip]".
		String data = data_prev + "[" + appKey + "|goto_vipbuy||gameBuyVip]";

		MoMoLog.d("data=====" + data);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// setPackage limits the view Intent to that one package; if it is not installed,
		// startActivity throws ActivityNotFoundException.
		intent.setPackage("com.talvetra.momo");
		intent.setData(Uri.parse(data));

		context.startActivity(intent);

	}

	/**
	 * SIM types 1, 2 and 3 map to "cm", "un" and "ct"; -1 and any other value leave the empty
	 * string, which is still put under "operator".
	 */
	private static void putOperatorName(Map<String, String> map) {
		int simtype = PhoneUtils.getSimType(SDKKit.defaultkit().getContext().getApplicationContext());
		String operatorName = "";
		if (simtype == -1) {
			operatorName = "";
		} else if (simtype == 1) {
			operatorName = "cm";
		} else if (simtype == 2) {
			operatorName = "un";
		} else if (simtype == 3) {
			operatorName = "ct";
		}

		map.put("operator", operatorName);
	}

	/**
	 * Singleton that builds the pay Intents and keeps the Product of the last quick pay request
	 * for the retry dialog.
	 */
	static class PayRouter extends BaseAPI {
		private Product product = null;

		public Product getProduct() {
			return product;
		}

		public static PayRouter getRouter() {
			return RouterHolder.INSTANCE;
		}

		private static class RouterHolder {
			private static final PayRouter INSTANCE = new PayRouter();
		}

		/**
		 * Posts productID, token and operator to /sdk/product/quickpay and reads payment.switch: 1
		 * returns the common pay Intent and 2 the quick pay Intent; another value or a
		 * JSONException ends in MDKException 40104.
		 */
		Intent requestQuickPayIntent(String productId, String extendNumber, TradeCallback listener, Context context) throws MDKException {
			// Replaced before the network call, so even a failed request leaves a fresh Product
			// visible through getProduct.
			product = new Product(productId);
			Intent intent = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("productID", product.productId);
			map.put("token", AuthManager.getInstance().getToken());
			putOperatorName(map);
			String resultString = requestWithToken(baseUrl + "/sdk/product/quickpay", map);
			MoMoLog.i("quickpayv2 =" + resultString);
			try {
				JSONObject json = new JSONObject(resultString);
				JSONObject productJson = json.getJSONObject("product");
				product.subject = productJson.optString("name");
				// Overwritten with the server's productID; the Intents below still use the
				// caller's productId argument.
				product.productId = productJson.optString("productID");

				product.extendTradeNo = extendNumber;

				JSONObject paymentJson = json.optJSONObject("payment");
				int quickpay = paymentJson.optInt("switch");
				// payTypeFlag changes only when the key is present, otherwise Product's own value
				// stays.
				if (paymentJson.has("redirect_to_common_pay_switch")) {
					product.payTypeFlag = paymentJson.optInt("redirect_to_common_pay_switch");
				}
				if (quickpay == 1) {
					MoMoLog.i("普通支付=============");
					return buildCommonPayIntent(productId, extendNumber, context);
				} else if (quickpay == 2) {
					MoMoLog.i("快捷支付=============");
					return buildQuickPayIntent(productId, extendNumber, context);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			throw new MDKException(40104, "快捷支付跳转失败");

		}

		protected Intent buildCommonPayIntent(String productId, String extendNumber, Context context) {
			Intent intent = new Intent(context, MDKTradeActivity.class);
			intent.putExtra("key_product_id", productId);
			// An empty extendNumber is left out, so the receiving screen gets null for
			// key_trade_no.
			if (!StringUtils.isEmpty(extendNumber)) {
				intent.putExtra("key_trade_no", extendNumber);
			}
			return intent;
		}

		private Intent buildQuickPayIntent(String productId, String extendNumber, Context context) {
			Intent intent = new Intent(context, MDKTradeQuickActivity.class);
			intent.putExtra("key_product_id", productId);
			if (!StringUtils.isEmpty(extendNumber)) {
				intent.putExtra("key_trade_no", extendNumber);
			}
			return intent;
		}
	}

}
