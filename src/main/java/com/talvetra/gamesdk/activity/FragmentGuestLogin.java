/*
 * Guest login screen: the enter button verifies the token held by AuthManager. On success it hands
 * the user to MDKMomo's login listener and closes the host activity. A bind button opens the bind
 * activity, but it is shown only when the isShowBind flag in the other_token preferences file is
 * true. A RESULT_OK returned for TYPE_BIND_PHONE also closes the host activity.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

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

public class FragmentGuestLogin extends BaseFragment implements View.OnClickListener, FragmentBackHandler {
	private Button enterButton;
	private Button bindButton;

	private HttpCallBack<MDKPersional> loginCallback = new HttpCallBack<MDKPersional>() {

		@Override
		public void doSucess(MDKPersional response, String... string) {
			// The SDK-level listener is told first, then the dialog opened in onClick is dismissed
			// before the activity is finished.
			MDKMomo.defaultMDKMomo().getLoginListener().doSucess(response, string);
			dismissProgressDialog();
			getActivity().finish();
		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			dismissProgressDialog();
			showToast(errorCode + " 登录失败");
		}

		@Override
		public void doCancel() {
			dismissProgressDialog();
		}
	};
	
	@Override
	protected void initViewsAndData(Bundle savedInstanceState) {

		initNewView();
		setListeners();
		new StaticsManager().staticsSdkEventLogined ("0300","","view");

	}

	@Override
	protected int getLayoutId() {
		return MResource.getIdByName(getActivity(), "layout", "mdk_fragment_guest_login");
	}

	@Override
	protected void initNewView() {
		super.setTitle("mdk_momo_guest");
		enterButton = findCachedView(MResource.getIdByName(getActivity(), "id", "btn_enter_game"));
		bindButton = findCachedView(MResource.getIdByName(getActivity(), "id", "btn_bind"));
		// Defaults to false, so the bind button stays hidden when the flag was never stored.
		boolean isShowBind =SharedPreferencesUtil.getBooleanValueOfFile (getActivity (), "isShowBind", false,"other_token");
		MoMoLog.i("游客登录界面获取是否展示绑定选择：isShowBind = "+ isShowBind);
		if (isShowBind){
			bindButton.setVisibility (View.VISIBLE);
		}else {
			bindButton.setVisibility (View.GONE);
		}

	}

	private void setListeners() {
		enterButton.setOnClickListener(this);
		bindButton.setOnClickListener (this);
	}

	@Override
	public void onClick(View v) {
		if (v == enterButton) {
			try {
				new StaticsManager().staticsSdkEventLogined ("0300","030002","click");
				// If verify throws, the catch toasts and returns before the progress dialog is
				// shown, so no dialog is left open without a callback to close it.
				new LoginHttpManager().verify(MDKConstant.TYPE_VERIFY,AuthManager.getInstance().getToken(), loginCallback, getActivity());
			} catch (MDKException e) {
				e.printStackTrace();
				showToast("登录失败");
				return;
			}
			super.showProgressDialog("");
		}else if (v==bindButton){
			new StaticsManager().staticsSdkEventLogined ("0300","030003","click");
			new JumpManager ().gotoBindActivity (this);
		}
	}

	@Override
	protected void dismissProgressDialog() {
		super.dismissProgressDialog();
	}



	@Override
	public boolean onBackPressed() {
		// Returns false without acting, whereas the feedback and help screens pop or finish and
		// return true.
		return false;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case MDKConstant.TYPE_BIND_PHONE:
				switch (resultCode) {
					case Activity.RESULT_OK:
						getActivity().finish();
						break;

				}
				break;
		}
		// Unlike FragmentLogin, the base class sees every result here, including the bind result
		// already handled above.
		super.onActivityResultReceived (requestCode, resultCode, data);
	}
}
