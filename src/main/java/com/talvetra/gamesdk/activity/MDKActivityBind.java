/*
 * Binds a phone number to the current account. The user enters a phone, requests a code (the
 * button then counts down 60 s), and enters the code; doBind sends both through
 * LoginHttpManager.bind with bindVerifyCallback. When the bind succeeds, that callback saves
 * key_bind = 1 and verifies the current token with bindCallback, whose success passes the
 * MDKPersional to the SDK login listener, sets RESULT_OK and finishes. TextInputHelper watches the
 * code field for autofill from onCreate until onDestroy.
 */
package com.talvetra.gamesdk.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.http.manager.StaticsManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.TimerButton;

/**
 * 绑定页面
 */
public class MDKActivityBind extends BaseActivity implements View.OnClickListener {

	private RelativeLayout backLayout; // 返回
	private Button enterButton; // 确定
	private TimerButton codeButton;// 验证码button
	private EditText pwdEdit;
	private EditText phoneEdit;
	private TextInputHelper bindHelper;
	private String pwd;
	/**
	 * pwd holds the text of pwdEdit, the verification code field, as read by the last doBind.
	 */
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_bind"));

		initBindViews();
		initListeners();

		// 验证码自动填充
		bindHelper = new TextInputHelper();
		// Paired with stopListening in onDestroy.
		bindHelper.startListening(pwdEdit, null, this);

		// 统计
		new StaticsManager().staticsSdkEventLogined("0301", "", "view");
	}

	/**
	 * 初始化view
	 * 
	 */
	private void initBindViews() {
		TextView tvTitle = findViewById(MResource.getIdByName(this, "id", "tv_title"));
		tvTitle.setText(getString(MResource.getIdByName(this, "string", "mdk_bind_phone_guest")));
		
		pwdEdit = findViewById(MResource.getIdByName(this, "id", "pwd"));
		phoneEdit = findViewById(MResource.getIdByName(this, "id", "phone"));
		codeButton = findViewById(MResource.getIdByName(this, "id", "tv_get_code"));
		backLayout = findViewById(MResource.getIdByName(this, "id", "btn_back"));
		enterButton = findViewById(MResource.getIdByName(this, "id", "btn_enter_game"));

		// The watcher is built with 6; its complete and incomplete callbacks enable and disable
		// the enter button as the code field changes.
		pwdEdit.addTextChangedListener(new InputLengthWatcher(6) {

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

	/**
	 * 注册监听器
	 */
	private void initListeners() {

		// 为了兼容不同类型手机键盘done不适应，改用KeyEvent监听
		pwdEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
				// 如果是enter键，按下时，响应enter事件
				boolean onEdit = false;
				// Only ENTER on ACTION_DOWN returns true; other keys return false and reach the
				// EditText normally.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					onEdit = true;
					// This path calls doBind regardless of whether the enter button is enabled, so
					// doBind's own non-empty check is the only guard here.
					doBind();
				}

				return onEdit;
			}
		});

		codeButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		enterButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == codeButton) {

			String phoneNumberStr = phoneEdit.getText().toString().trim();

			if (StringUtils.isEmpty(phoneNumberStr)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (!PhoneValidator.isPhoneNumber(phoneNumberStr)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Failures surface as a thrown MDKException, so the countdown starts only when
					// getCode returns normally.
					new LoginHttpManager().getCode(phoneNumberStr);
				} catch (MDKException e) {
					e.printStackTrace();
					Toast.makeText(this, "获取验证码失败", Toast.LENGTH_SHORT).show();
					return;
				}

				codeButton.startTimerButton();
				// 60 * 1000 = 60000 ms before the button offers a new code.
				codeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(60 * 1000);
			}

		} else if (v == backLayout) {
			finish();
		} else if (v == enterButton) {
			doBind();
		}
	}

	/**
	 * 执行绑定操作
	 */
	private void doBind() {
		phone = phoneEdit.getText().toString().trim();
		pwd = pwdEdit.getText().toString().trim();
		// Only emptiness is checked; the phone format is validated only when requesting a code.
		if (!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(pwd)) {
			try {
				new LoginHttpManager().bind(MDKConstant.TYPE_BIND_PHONE, phone, pwd, bindVerifyCallback, this);
			} catch (MDKException e) {
				e.printStackTrace();
				showToast("绑定失败");
				return;
			}
			// The dialog opens only after bind returns without throwing; each callback path
			// dismisses it.
			showProgressDialog("");
		} else {
			Toast.makeText(this, "请输入完整数据", Toast.LENGTH_SHORT).show();
		}
	}
	
	// 绑定后重新验证的回调
	private HttpCallBack<MDKPersional> bindCallback = new HttpCallBack<MDKPersional>() {

		@Override
		public void doSucess(MDKPersional response, String... string) {

			// The login listener gets the verified personal info before this screen closes.
			MDKMomo.defaultMDKMomo().getLoginListener().doSucess(response, string);
			dismissProgressDialog();
			// When started by JumpManager.gotoBindActivity, RESULT_OK reaches that fragment under
			// request code TYPE_BIND_PHONE.
			setResult(RESULT_OK);
			finish();

		}

		@Override
		public void doFailure(Exception e, int errorCode) {

			dismissProgressDialog();

			if (e instanceof MDKException) {
				MDKException exception = (MDKException) e;
				// The code and message are joined with no separator, e.g. 1001 and "timeout" show
				// "1001timeout".
				showToast(errorCode + exception.getMessage());
			} else {
				showToast(errorCode + " 绑定失败");
			}
		}

		@Override
		public void doCancel() {
			dismissProgressDialog();

		}
	};

	// 绑定手机号的回调
	private HttpCallBack<Boolean> bindVerifyCallback = new HttpCallBack<Boolean>() {

		@Override
		public void doSucess(Boolean response, String... string) {
			dismissProgressDialog();
			// The flag is written before verification, so it stays 1 even if the verify call then
			// fails.
			SharedPreferencesUtil.saveValueTOFile(MDKActivityBind.this, "key_bind", 1, "momo_sdk_new");

			try {
				// The progress dialog was just dismissed and is not shown again during
				// verification.
				new LoginHttpManager().verify(MDKConstant.TYPE_VERIFY, AuthManager.getInstance().getToken(), bindCallback, MDKActivityBind.this);
			} catch (MDKException e1) {
				e1.printStackTrace();
				showToast("绑定失败");
			}
		}

		@Override
		public void doFailure(Exception e, int errorCode) {
			MoMoLog.i("doFailure errorCode = " + errorCode);
			dismissProgressDialog();

			if (e instanceof MDKException) {
				MDKException exception = (MDKException) e;
				showToast(errorCode + exception.getMessage());
			} else {
				showToast(errorCode + " 绑定失败");
			}
		}

		@Override
		public void doCancel() {
			dismissProgressDialog();

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the autofill listener started in onCreate.
		bindHelper.stopListening(this);
	}
}
