package com.talvetra.gamesdk.trade;

import android.app.Activity;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.widget.MProgressDialog;

/**
 * Runs a payment's server step (sign, or API-level pay) on a worker thread behind a progress
 * dialog; cancelling the dialog cancels the step and calls doCancel.
 */
class PayTaskLauncher {

	void getSign(Activity activity, HttpCallBack<Payment> callBack, String progressMsg, Payment payment) throws MDKException {
		check(activity, callBack, payment);
		new PayStepTask<Payment>(activity, callBack, progressMsg, payment, false).executeTaskPool();
	}

	void apiLevelPay(Activity activity, HttpCallBack<Object> callBack, String progressMsg, Payment payment) throws MDKException {
		check(activity, callBack, payment);
		new PayStepTask<Object>(activity, callBack, progressMsg, payment, true).executeTaskPool();
	}

	private void check(Activity activity, HttpCallBack<?> callBack, Payment payment) throws MDKException {
		if (activity == null || callBack == null || payment == null) {
			throw new MDKException(MDKError.CLIENT_OTHER, "支付参数不可为空");
		}
	}

	private static class PayStepTask<T> extends BaseTask<Object, Object, Payment> {
		private final Activity activity;
		private final HttpCallBack<T> callBack;
		private final String progressMsg;
		private final Payment payment;
		private final boolean apiPay;
		private MProgressDialog progressDialog;

		PayStepTask(Activity activity, HttpCallBack<T> callBack, String progressMsg, Payment payment, boolean apiPay) {
			super(activity);
			this.activity = activity;
			this.callBack = callBack;
			this.progressMsg = progressMsg;
			this.payment = payment;
			this.apiPay = apiPay;
		}

		@Override
		protected void onTaskStart() {
			if (!activity.isFinishing()) {
				progressDialog = MProgressDialog.createDialog(activity, progressMsg, this, callBack);
				progressDialog.show();
			}
		}

		@Override
		protected Payment executeInBackground(Object... params) throws Exception {
			if (apiPay) {
				payment.apiLevalPay();
			} else {
				payment.getSign();
			}
			return payment;
		}

		@Override
		protected void onTaskFinished() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onSuccess(Payment result) {
			callBack.doSucess((T) result);
		}

		@Override
		protected void onError(Exception error) {
			if (error instanceof MDKException) {
				callBack.doFailure(error, ((MDKException) error).getErrorCode());
			} else {
				callBack.doFailure(error, MDKTradeCode.CLIENT_PAY_FAILED);
			}
		}
	}
}
