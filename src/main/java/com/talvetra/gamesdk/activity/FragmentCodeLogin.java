/*
 * Logs in, or passes a security check, with an SMS code for the phone number given in the
 * arguments. Views are looked up first, then the phone is read, then listeners are attached,
 * because bindListeners uses the views initNewView finds. The get-code button requests a code and
 * starts a 60-second countdown. The enter button is enabled or disabled by the length watcher on
 * the numeric input. Submitting calls loginWithPhone with the phone-code type. On success the
 * result goes to the SDK's global login listener and the host activity closes with RESULT_OK.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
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

public class FragmentCodeLogin extends BaseFragment implements View.OnClickListener, FragmentBackHandler {

	private EditText codeInput;

	private Button enterButton;

	private TimerButton getCodeButton;
	/*手机号码*/
	private String phone;

	private TextInputHelper keyboardHelper;
	/**
	 * Chooses the title and the statistics event ids; a missing argument reads as false.
	 */
	boolean isSecurity = false;
	
	@Override
	protected void initViewsAndData(Bundle savedInstanceState) {
		initNewView();
		loadArguments();
		bindListeners();
	}

	@Override
	protected int getLayoutId() {
		return MResource.getIdByName(getActivity(),"layout", "mdk_fragment_code_login");
	}

	@Override
	protected void initNewView() {
		isSecurity = getArguments().getBoolean("isSecurity");
		if(isSecurity){
			super.setTitle("mdk_security_verify");
			//输出安全验证短信二次输入页面
			new StaticsManager().staticsSdkEvent("0606","","view");
		}else{
			super.setTitle("mdk_login");
			new StaticsManager().staticsSdkEvent("0604","","view");
		}
		enterButton = findCachedView(MResource.getIdByName(getActivity(),"id", "btn_enter_game"));
		codeInput = findCachedView(MResource.getIdByName(getActivity(),"id", "code"));
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput.requestFocus();
		// The keyboard is raised with a delay, after focus is on the code field.
		super.showSoftInputDelayed(codeInput);
		codeInput.setHint(MResource.getIdByName(getActivity(),"string","mdk_input_code"));
		getCodeButton = findCachedView(MResource.getIdByName(getActivity(),"id", "tv_get_code"));
		
		keyboardHelper = new TextInputHelper();
		// keyboardHelper is stopped in both onDestroyView and onDestroy.
		keyboardHelper.startListening(codeInput, null, getActivity());

	}

	private void loadArguments() {
		phone = getArguments().getString("phone");
	}

	private void bindListeners() {
		enterButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		
		// The watcher built with length 6 enables the enter button on its complete callback and
		// disables it on its incomplete callback.
		codeInput.addTextChangedListener(new InputLengthWatcher(6) {
			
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
	public void onClick(View v) {
		if (v == enterButton) {
			submitLogin();
			// The click event is recorded after submitLogin has started the request.
			if(isSecurity){
				new StaticsManager().staticsSdkEvent("0604","060601","click");
			}else{
				new StaticsManager().staticsSdkEvent("0604","060401","click");
			}
		} else if (v == getCodeButton) {
			// A failed code request is reported to the user and the countdown does not start.
			try {
				new LoginHttpManager().getCode(phone);
			} catch (MDKException e) {
				e.printStackTrace();
				showToast("获取验证码失败");
				return;
			}
			getCodeButton.startTimerButton();
			// The countdown length is 60 * 1000 = 60000 ms, shown with the before and after texts.
			getCodeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(60 * 1000L);
		}
	}

	private void submitLogin() {
		// Trimming means a code of only spaces counts as empty below.
		final String code = codeInput.getText().toString().trim();
		HttpCallBack<MDKPersional> loginListener = new HttpCallBack<MDKPersional>() {
			@Override
			public void doSucess(MDKPersional response, String... string) {
				loginSuccess(response, string);
			}

			public void loginSuccess(MDKPersional response, String... string) {
				// The global login listener is told first, and only then is the progress dialog
				// dismissed and the activity closed.
				MDKMomo.defaultMDKMomo().getLoginListener().doSucess(response, string);
				dismissProgressDialog();
				Activity activity = getActivity();
				// Only these two host activity types are closed with RESULT_OK; any other host
				// stays open.
				if (activity instanceof MDKLoginCodeAndPasswordActivity) {
					MDKLoginCodeAndPasswordActivity mdkLoginOtherActivity = (MDKLoginCodeAndPasswordActivity) activity;
					mdkLoginOtherActivity.setResult(Activity.RESULT_OK);
					mdkLoginOtherActivity.finish();
				}else if(activity instanceof MDKActivityLoginOther){
					MDKActivityLoginOther mdkActivityLoginOther = (MDKActivityLoginOther) activity;
					mdkActivityLoginOther.setResult(Activity.RESULT_OK);
					mdkActivityLoginOther.finish();
				}
			}

			@Override
			public void doFailure(Exception error, int errorCode) {
				dismissProgressDialog();
				if (error instanceof MDKException) {
					MDKException mdkExceptionn = (MDKException) error;
					// The code is put directly before the message, so code 500 with message "X"
					// shows "500X".
					showToast(errorCode + mdkExceptionn.getMessage());
				} else {
					showToast(errorCode + " 登录失败");
				}
			}

			@Override
			public void doCancel() {
				dismissProgressDialog();
			}
		};

		if (StringUtils.isEmpty(code)) {
			// An empty code shows a toast and sends no request, so no progress dialog is opened.
			Toast.makeText(getActivity(), "请输入完整数据", Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog("");
			try {
				// The progress dialog is shown before this call. The callbacks dismiss it, or the
				// catch below if the call throws.
				new LoginHttpManager().loginWithPhone(phone, code, MDKConstant.TYPE_PHONE_CODE, loginListener , getActivity());
			} catch (MDKException e) {
				e.printStackTrace();
				dismissProgressDialog();
				showToast("登录失败");
			}
		}
	}

	@Override
	protected void dismissProgressDialog() {
		super.dismissProgressDialog();
	}

	@Override
	protected void showProgressDialog(String msg) {
		super.showProgressDialog(msg);
	}
	@Override
	public void onDestroy() {
		// Stopping the helper here and in onDestroyView means it runs twice when both callbacks
		// occur.
		keyboardHelper.stopListening(getActivity());
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		keyboardHelper.stopListening(getActivity());
		super.onDestroyView();
	}

	@Override
	public boolean onBackPressed() {
		// Always returns false; the fragment does nothing of its own on back.
		return false;
	}
}
