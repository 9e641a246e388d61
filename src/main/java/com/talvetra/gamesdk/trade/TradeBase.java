package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Intent;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.log.MoMoLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A trade of one product: loads its pay information from the server (queryPayInfo), builds the
 * channels it offers and runs one of them (startPayment: server sign step, then the channel's pay).
 */
abstract class TradeBase implements BindAccountDialog.BindAccountCallback, TradeResultDispatcher.PayFinishListener {

	protected Activity activity;
	private Product product;
	private PayerInfo payer;
	private final List<Payment> payments = new ArrayList<Payment>();

	public TradeBase(Activity activity) {
		this.activity = activity;
	}

	public void initProduct(String productId, String tradeNo) {
		product = new Product(productId);
		product.extendTradeNo = tradeNo;
		payer = new PayerInfo();
	}

	public void setTradeInfo(String productId, String tradeNo) {
		initProduct(productId, tradeNo);
	}

	public void setTradeListener(TradeListener listener) {
		queryPayInfo(listener);
	}

	public Product getProduct() {
		return product;
	}

	public PayerInfo getPayer() {
		return payer;
	}

	/** the channels the product offers, after queryPayInfo */
	public List<Payment> getPayments() {
		return payments;
	}

	/**
	 * Loads the pay information; the listener gets the recommended channel on the main thread.
	 * A failure goes to onQueryFailed.
	 */
	public void queryPayInfo(final TradeListener listener) {
		new BaseTask<Object, Object, Payment>(activity) {
			@Override
			protected Payment executeInBackground(Object... params) throws Exception {
				PayApi.getInstance().requestPayInfo(product, payer);
				return null;
			}

			@Override
			protected void onSuccess(Payment result) {
				listener.onResult(buildPayments());
			}

			@Override
			protected void onError(Exception error) {
				MoMoLog.e(error);
				onQueryFailed(error);
			}
		}.executeTaskPool();
	}

	/**
	 * The pay information could not be loaded: the trade fails.
	 */
	protected void onQueryFailed(Exception error) {
		reportFailed(error instanceof MDKException ? ((MDKException) error).getErrorCode() : MDKTradeCode.CLIENT_PAY_FAILED, "获取支付信息失败");
	}

	/**
	 * Builds the offered channels and returns the recommended one (the last, as in the cashier's
	 * rows), else the first; null when none.
	 */
	private Payment buildPayments() {
		payments.clear();
		List<Payment> all = new ArrayList<Payment>();
		all.add(new AlipayPayment(product, payer, activity));
		all.add(new UPPay(product, payer, activity));
		all.add(new WechatPayment(product, payer, activity));
		all.add(new WechatFriendPayment(product, payer, activity));
		if (product.getFee(PayApi.METHOD_HPAY) != -1) {
			all.add(new HPayPayment(product, payer, activity));
		}
		// after HPay: both take the one phone bill row, and the later one wins it
		all.add(new YoyiSmsPayment(product, payer, activity));
		Payment recommand = null;
		for (Payment payment : all) {
			if (payment.isAvailable()) {
				payments.add(payment);
				if (payment.isRecommand()) {
					recommand = payment;
				}
			}
		}
		if (recommand == null && !payments.isEmpty()) {
			recommand = payments.get(0);
		}
		return recommand;
	}

	/**
	 * Runs the payment: the server's sign step (with a progress dialog) when it needs one, then
	 * the channel's pay.
	 */
	public void startPayment(final Payment payment) {
		if (payment == null || !payment.isAvailable()) {
			reportFailed(MDKTradeCode.CLIENT_PAY_FAILED, "暂无可用的支付方式");
			return;
		}
		if (!payment.markPaying()) {
			MoMoLog.i("支付进行中");
			return;
		}
		if (!payment.isNeedAsync()) {
			payment.pay();
			return;
		}
		try {
			new PayTaskLauncher().getSign(activity, new HttpCallBack<Payment>() {
				@Override
				public void doSucess(Payment data, String... response) {
					payment.pay();
				}

				@Override
				public void doFailure(Exception exception, int code) {
					payment.onPayFailed(exception.getMessage());
				}

				@Override
				public void doCancel() {
					TradeResultDispatcher.getInstance().notifyPayCancel(activity, payment, product);
				}
			}, "获取支付信息...", payment);
		} catch (MDKException e) {
			payment.onPayFailed(e.getMessage());
		}
	}

	private void reportFailed(int code, String msg) {
		Intent data = new Intent();
		data.putExtra(MDKTradeCode.TRADE_ERROR_MSG, msg);
		TradeResultDispatcher.getInstance().notifyPayFailed(code, data, activity);
	}

	@Override
	public void showQuickPayError(int errorCode, Intent data) {
	}
}
