/*
 * Shows a two-field feedback form and submits it through MDKOperate.feedback, logging a view event
 * on setup and a click event when a submit does not throw. Both fields must be non-empty after
 * trimming. The callback toasts the result and, on success, pops this fragment off the host's back
 * stack, as the back key also does.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.StaticsManager;
import com.talvetra.gamesdk.utils.StringUtils;

public class FragmentFeedbackNative extends BaseFragment implements View.OnClickListener, FragmentBackHandler {

	private Button submitButton;
	private EditText accountDescriptionInput;
	private EditText contactInfoInput;

	/**
	 * Runs after the request returns, when the fragment may already be detached, so each handler
	 * returns early when getActivity() is null, before touching the UI.
	 */
	HttpCallBack<Object> feedbackCallback = new HttpCallBack<Object>() {

		@Override
		public void doSucess(Object response, String... string) {
			if (getActivity() == null) {
				return;
			}
			Toast.makeText(getActivity(), "反馈成功", Toast.LENGTH_SHORT).show();
			getActivity().getSupportFragmentManager().popBackStack();

		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			if (getActivity() == null) {
				return;
			}
			// Shows the exception's own message, so the text the user sees comes from whatever
			// raised the error.
			Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void doCancel() {
		}

	};


	@Override
	protected void initViewsAndData(Bundle savedInstanceState) {
		initNewView();
		setListeners();
		new StaticsManager().staticsSdkEvent("0801","","view");
	}
	
	@Override
	protected int getLayoutId() {
		return MResource.getIdByName(getActivity(), "layout", "mdk_activity_feedback");
	}
	
	@Override
	protected void initNewView() {
		Activity activity = getActivity();
		accountDescriptionInput = findCachedView(MResource.getIdByName(activity, "id", "et_account_dedcription"));
		contactInfoInput = findCachedView(MResource.getIdByName(activity, "id", "et_contact_information_dedcription"));
		submitButton = findCachedView(MResource.getIdByName(activity, "id", "btn_submmit"));
		
	}

	
	private void setListeners() {
		submitButton.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {

		if (v == submitButton) {
			String accountDescription = accountDescriptionInput.getText().toString().trim();
			String contactInfomation = contactInfoInput.getText().toString().trim();
			// Trimmed values are checked, so a field holding only spaces counts as empty and no
			// request is sent.
			if (StringUtils.isEmpty(accountDescription) || StringUtils.isEmpty(contactInfomation)) {
				Toast.makeText(getActivity(), "请输入完整信息", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// The two values are joined directly into one string with no separator. The
					// click event on the next line is logged only when this call does not throw
					// MDKException.
					new MDKOperate().feedback(getActivity(), feedbackCallback, accountDescription + contactInfomation, 4);
					new StaticsManager().staticsSdkEvent("0801","080101","click");

				} catch (MDKException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();

				}
			}


		}
	}

	@Override
	public boolean onBackPressed() {
		getActivity().getSupportFragmentManager().popBackStack();
		return true;
	}

}
