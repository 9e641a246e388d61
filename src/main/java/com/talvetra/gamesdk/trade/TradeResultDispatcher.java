package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.talvetra.gamesdk.log.MoMoLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands each pay result to the caller's TradeIntentCallBack (MDKTrade.getCallBack) on the main
 * thread, once per trade, and closes the pay pages that registered a PayFinishListener.
 */
class TradeResultDispatcher {

	interface PayFinishListener {
		void showGuestPayBind();

		void showQuickPayError(int errorCode, Intent data);

		void finishPayPage();
	}

	private static final TradeResultDispatcher INSTANCE = new TradeResultDispatcher();

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** pay pages open now, the latest last */
	private final List<WeakReference<PayFinishListener>> listeners = new ArrayList<WeakReference<PayFinishListener>>();
	/** the callback that already got its result */
	private TradeIntentCallBack delivered;

	static TradeResultDispatcher getInstance() {
		return INSTANCE;
	}

	void setFinishCallBack(PayFinishListener listener) {
		delivered = null;
		listeners.add(new WeakReference<PayFinishListener>(listener));
	}

	/**
	 * Drops the pages that are closing or gone (a page calls this from onDestroy).
	 */
	void resetTradeCallBack() {
		for (int i = listeners.size() - 1; i >= 0; i--) {
			PayFinishListener l = listeners.get(i).get();
			if (l == null || (l instanceof Activity && (((Activity) l).isFinishing() || ((Activity) l).isDestroyed()))) {
				listeners.remove(i);
			}
		}
	}

	void notifyPaySuccess(final Context context, final PaySuccessInfo info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				TradeIntentCallBack callBack = takeCallBack();
				if (callBack == null) {
					return;
				}
				callBack.doSuccess(info.code, info.data, context);
				finishPages(info.needBind, 0, null);
			}
		});
	}

	void notifyPayFailed(final int code, final Intent data, final Context context) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				TradeIntentCallBack callBack = takeCallBack();
				if (callBack == null) {
					return;
				}
				String msg = data == null ? null : data.getStringExtra(MDKTradeCode.TRADE_ERROR_MSG);
				callBack.doFail(code, msg == null ? "" : msg, context);
				finishPages(false, code, data);
			}
		});
	}

	void notifyPayCancel(final Context context, final Payment payment, Product product) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (payment != null) {
					payment.resetPayState();
				}
				TradeIntentCallBack callBack = takeCallBack();
				if (callBack == null) {
					return;
				}
				callBack.doCancel(context);
				finishPages(false, 0, null);
			}
		});
	}

	/**
	 * The current trade's callback, or null when its result was already given.
	 */
	private TradeIntentCallBack takeCallBack() {
		TradeIntentCallBack callBack = MDKTrade.getInstance().getCallBack();
		if (callBack == null || callBack == delivered) {
			MoMoLog.w("支付结果已回调，忽略");
			return null;
		}
		delivered = callBack;
		return callBack;
	}

	/**
	 * Closes every open pay page; with needBind the latest one asks the guest to bind instead and
	 * closes itself afterwards.
	 */
	private void finishPages(boolean needBind, int errorCode, Intent errorData) {
		resetTradeCallBack();
		List<WeakReference<PayFinishListener>> pages = new ArrayList<WeakReference<PayFinishListener>>(listeners);
		for (int i = pages.size() - 1; i >= 0; i--) {
			PayFinishListener l = pages.get(i).get();
			if (l == null) {
				continue;
			}
			if (errorData != null) {
				l.showQuickPayError(errorCode, errorData);
			}
			if (needBind && i == pages.size() - 1) {
				l.showGuestPayBind();
			} else {
				l.finishPayPage();
			}
		}
	}
}
