/*
 * Logs in with the phone number passed in the fragment arguments and a password typed into the
 * layout shared with code login. Setup runs in order: views first, then the phone argument, then
 * listeners, and finally a view event is reported. Tapping enter sends the password login request.
 * On success the profile goes to the global login listener and a password-login host activity is
 * closed; on failure another login screen opens for the same phone.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.http.manager.StaticsManager;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.TimerButton;

public class FragmentPwdLogin extends BaseFragment implements View.OnClickListener, FragmentBackHandler {

	/**
	 * Hidden on this screen but still given the click listener; onClick ignores it.
	 */
	private TimerButton getCodeButton;
	private Button enterButton;
	private EditText codeInput;
	private String phone;

	@Override
	protected void initViewsAndData(Bundle savedInstanceState) {
		initNewView();
		loadArguments();
		bindListeners();
		new StaticsManager().staticsSdkEvent("0605", "", "view");
	}

	@Override
	protected int getLayoutId() {
		return MResource.getIdByName(getActivity(), "layout", "mdk_fragment_code_login");
	}

	private void loadArguments() {
		// getArguments() must be non-null, and a missing phone key leaves phone null for the
		// request.
		phone = getArguments().getString("phone");
	}

	@Override
	protected void showProgressDialog(String message) {
		super.showProgressDialog(message);
	}

	@Override
	protected void initNewView() {
		super.setTitle("mdk_login");
		enterButton = findCachedView(MResource.getIdByName(getActivity(), "id", "btn_enter_game"));
		codeInput = findCachedView(MResource.getIdByName(getActivity(), "id", "code"));
		codeInput.requestFocus();
		// Masked text input makes the field shared with code login take a password.
		codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		super.showSoftInputDelayed(codeInput);
		codeInput.setHint(getString(MResource.getIdByName(getActivity(), "string", "mdk_input_pwd_et")));

		// 隐藏获取验证码按钮
		getCodeButton = (TimerButton) findCachedView(MResource.getIdByName(getActivity(), "id", "tv_get_code"));
		getCodeButton.setVisibility(View.GONE);
	}

	private void bindListeners() {
		enterButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		// The enter button follows the watcher built with 8: enabled when it reports complete,
		// disabled when it reports incomplete.
		codeInput.addTextChangedListener(new InputLengthWatcher(8) {

			@Override
			void onInputComplete() {
				enterButton.setEnabled(true);
			}

			@Override
			void onInputIncomplete() {
				enterButton.setEnabled(false);
			}
		});
	}

	@Override
	protected void dismissProgressDialog() {
		super.dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		// Only the enter button acts, and the click event is reported after login() has run.
		if (v == enterButton) {
			login();
			new StaticsManager().staticsSdkEvent("0605", "060501", "click");
		}
	}

	@SuppressWarnings("deprecation")
	private void login() {
		// Trimmed, so input made only of spaces counts as empty.
		final String code = this.codeInput.getText().toString().trim();
		HttpCallBack<MDKPersional> loginListener = new HttpCallBack<MDKPersional>() {

			@Override
			public void doSucess(MDKPersional response, String... string) {
				handleLoginSuccess(response, string);
			}

			private void handleLoginSuccess(MDKPersional response, String... string) {
				// getLoginListener() is called without a null check, so a login listener must be
				// registered before this screen is used.
				MDKMomo.defaultMDKMomo().getLoginListener().doSucess(response, string);
				dismissProgressDialog();
				Activity activity = getActivity();
				if (activity instanceof MDKLoginCodeAndPasswordActivity) {
					((MDKLoginCodeAndPasswordActivity) activity).finishWithResult();
				}
			}

			@Override
			public void doFailure(Exception error, int errorCode) {
				dismissProgressDialog();
				showToast(errorCode + " 登录失败");
				// After a failure the user is sent to another login screen with the same phone,
				// using request code -3.
				new JumpManager().openLoginOtherWithPhone(FragmentPwdLogin.this, -3, phone);
			}

			@Override
			public void doCancel() {
				dismissProgressDialog();
			}
		};
		if (StringUtils.isEmpty(code)) {
			Toast.makeText(getActivity(), "请输入完整数据", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is dismissed by whichever callback fires, or below if the request cannot
			// be sent.
			showProgressDialog("");
			try {
				new LoginHttpManager().loginWithPhone(phone, code, MDKConstant.TYPE_PHONE_PWD, loginListener, getActivity());
			} catch (MDKException e) {
				e.printStackTrace();
				dismissProgressDialog();
				showToast("登录失败");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
		// Result 5001 with RESULT_OK closes a password-login host with its result; other request
		// codes go to the base fragment.
		switch (requestCode) {
		case 5001:
			if (resultCode == Activity.RESULT_OK) {
				Activity activity = getActivity();
				if (activity instanceof MDKLoginCodeAndPasswordActivity) {
					((MDKLoginCodeAndPasswordActivity) activity).finishWithResult();
				}
			}
			break;

		default:
			super.onActivityResultReceived(requestCode, resultCode, data);
			break;
		}
	}
}
