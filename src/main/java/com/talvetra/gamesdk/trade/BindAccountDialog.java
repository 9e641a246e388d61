package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.util.MDKUserType;

/**
 * After a guest paid: asks to bind the account, so that what was bought is not lost with the
 * guest account. Either answer closes the pay page.
 */
class BindAccountDialog extends Dialog implements View.OnClickListener {

	interface BindAccountCallback {
		void closePage();

		void gotoBindAccount();
	}

	private BindAccountCallback callback;
	private View cancelView;
	private View bindView;

	public BindAccountDialog(Context context, int themeResId) {
		super(context, themeResId);
		setCancelable(false);
	}

	private void bindViews() {
		Context context = getContext();
		setContentView(MResource.getIdByName(context, "layout", "mdk_bind_account_hint_layout"));
		cancelView = findViewById(MResource.getIdByName(context, "id", "bind_cancel_img"));
		bindView = findViewById(MResource.getIdByName(context, "id", "bind_account_btn"));
		cancelView.setOnClickListener(this);
		bindView.setOnClickListener(this);
	}

	public void setCallback(BindAccountCallback callback) {
		this.callback = callback;
	}

	/**
	 * Shows the prompt when the user is still a guest; otherwise the page closes at once.
	 */
	public void showIfNeeded(Activity activity) {
		boolean guest = AuthManager.getInstance().getType() == MDKUserType.MDKUserTypeGuest.getFlag();
		if (guest && activity != null && !activity.isFinishing()) {
			if (bindView == null) {
				bindViews();
			}
			show();
		} else if (callback != null) {
			callback.closePage();
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (callback == null) {
			return;
		}
		if (v == bindView) {
			callback.gotoBindAccount();
		}
		callback.closePage();
	}
}
