/*
 * Drives a reset-password screen that sends a verification code to the phone passed in the
 * arguments and then submits the code and new password. On load, the code is requested and the
 * resend timer starts, but only when a phone is present. Clicking OK trims both inputs, shows a
 * progress dialog and calls LoginHttpManager.resetPassWord with resetCallback. That callback
 * closes the dialog and either leaves the screen on success or shows a failure toast.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.HandyBackView;
import com.talvetra.gamesdk.widget.TimerButton;

public class FragmentSecurityChangePwd extends BaseFragment implements View.OnClickListener,View.OnTouchListener {

    private EditText 		pwdInput;
    private EditText	 	codeInput;
    private TimerButton 	getCodeButton;
    private Button 			okButton;
    private RelativeLayout 	backLayout;	
    private TextInputHelper inputHelper;

    /**
     * Filled by loadArguments from the "phone", "show_msg" and "title" arguments; title is also
     * reused as the prefix of the success and failure toasts.
     */
    String phone;
    String showMsg;
    String title;
    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
    	// Arguments must load before initNewView, which reads showMsg, title and phone;
    	// bindListeners must follow initNewView, because the buttons it wires are only assigned
    	// there.
    	loadArguments();
        initNewView();
        bindListeners();
        inputHelper = new TextInputHelper();
        inputHelper.startListening(codeInput, null, getActivity());
    }

    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(), "layout", "mdk_activity_security_changepwd");
    }
    
    private void loadArguments(){
    	// getArguments() must be non-null here, or the first getString throws a
    	// NullPointerException.
    	Bundle bundle = getArguments();
        phone = bundle.getString("phone");
        showMsg = bundle.getString("show_msg");
        title = bundle.getString("title");
        if (!StringUtils.isEmpty(phone)) {
        	try {
				// A failed request is only printed here: no toast is shown, and initNewView still
				// starts the timer because phone is non-empty.
				new LoginHttpManager().getCode(phone);
			} catch (MDKException e) {
				e.printStackTrace();
			}
        }
    }

    @Override
    protected void initNewView() {
    	Activity activity = getActivity();
    	pwdInput = findCachedView(MResource.getIdByName(activity, "id", "pwd"));
        codeInput = findCachedView(MResource.getIdByName(activity, "id", "code"));

        TextView tvTitle = findCachedView(MResource.getIdByName(activity, "id", "title_name_tv"));
    	TextView tvTip = findCachedView(MResource.getIdByName(activity, "id", "tv_tps"));
    	// The highlight runs from index 3 to length-4, covering the second leading space, showMsg
    	// and both trailing spaces. For example, a 3-character showMsg gives a length of 4+3+6=13
    	// and a span of [3, 9).
    	SpannableString spannableString=new SpannableString("已向  "+showMsg+"  发验证码");
    	MoMoLog.i("Length = "+spannableString.length());
    	// Highlight the target the code was sent to
        spannableString.setSpan(new ClickableSpan() {
			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(
	    				MResource.getIdByName(activity, "color",
	    						"mdk_title_color")));
				// TextPaint sizes are in pixels, so this highlight does not scale with screen
				// density.
				ds.setTextSize(35);
				ds.setUnderlineText(false);
			}
			@Override
			public void onClick(View widget) {
			}
		}, 3, spannableString.length()-4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTip.setText(spannableString);
        tvTitle.setText(title);
        getCodeButton = findCachedView(MResource.getIdByName(activity, "id", "tv_get_code"));
        okButton = findCachedView(MResource.getIdByName(activity, "id", "btn_ok"));
        backLayout = findCachedView(MResource.getIdByName(activity,"id","titlebar_back_btn"));
        View backView = findCachedView(MResource.getIdByName(getActivity(), "id", "btn_back"));
	    HandyBackView backv = (HandyBackView) backView;
	    backv.setColor(Color.BLACK);
        
        if (!StringUtils.isEmpty(phone)) {
            getCodeButton.startTimerButton();
            // The timer length passed is 60 * 1000 = 60000.
            getCodeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(60 * 1000);
        }
    }

    private void bindListeners() {
        getCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }
    
    /**
     * A Boolean result of false is reported as a failure even though the request itself completed;
     * every path closes the progress dialog opened in onClick.
     */
    private HttpCallBack<Boolean> resetCallback = new HttpCallBack<Boolean>() {

		@Override
		public void doSucess(Boolean result, String... more) {
			handleSuccess(result, more);
		}
    	
        // On a false result the progress dialog is closed and the screen stays open.
        public void handleSuccess(Boolean response, String... string) {
            if (response) {
                dismissProgressDialog();
                showToast(title + "成功");
                FragmentSecurityChangePwd.super.popOrFinish();
            } else {
                dismissProgressDialog();
                showToast(title + " 失败");
            }
        }

		@Override
		public void doFailure(Exception error, int errorCode) {
			MoMoLog.i("doFailure errorCode = "+errorCode);
            dismissProgressDialog();
            // An MDKException carries its own message; for any other error, the toast is the
            // numeric errorCode placed directly before the title text.
            if (error instanceof MDKException) {
                showToast(error.getMessage());
            } else {
				showToast(errorCode+title + " 失败");
            }
		}

		@Override
		public void doCancel() {
			dismissProgressDialog();
		}
    };

    @Override
    public void onClick(View v) {
        if (v == getCodeButton) {
            // Only the phone from the arguments is checked; this screen has no phone input, so an
            // empty argument always leads to this toast.
            if (StringUtils.isEmpty(phone)) {
                Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
            }else{
            	try {
    				new LoginHttpManager().getCode(phone);
    			} catch (MDKException e) {
    				e.printStackTrace();
    				showToast(e.getMessage());
    				// Returning here keeps the timer from restarting when the code request throws,
    				// so the user can retry at once.
    				return;
    			}
                getCodeButton.startTimerButton();
                getCodeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(60 * 1000);
            }
        } else if (okButton == v) {
            String code = codeInput.getText().toString().trim();
            String pwd = pwdInput.getText().toString().trim();
            // Both values are trimmed first, so input made only of spaces counts as empty and no
            // request is sent.
            if ((StringUtils.isEmpty(code) || StringUtils.isEmpty(pwd))) {
                Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "mdk_input_complete_data")), Toast.LENGTH_SHORT).show();
            } else {
            	try {
            		// The dialog is closed by resetCallback (success, failure or cancel), or below
            		// when resetPassWord throws.
            		showProgressDialog("");
					new LoginHttpManager().resetPassWord(phone, code, pwd, MDKConstant.TYPE_RESET_PWD_FROM_CODE, resetCallback,getActivity());
				} catch (MDKException e) {
					e.printStackTrace();
					dismissProgressDialog();
					showToast(e.getMessage());
				}
            }

        }else if(backLayout == v){
        	super.popOrFinish();
        }
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Request code 5000 closes the screen whatever resultCode is; every other code goes to
            // the base handler.
            case 5000: {
            	super.popOrFinish();
                break;
            }
            default: {
                super.onActivityResultReceived(requestCode, resultCode, data);
            }
        }
    }
    

	@Override
	public void onDestroy() {
        // onDestroyView runs before onDestroy, so when both run stopListening is called twice and
        // must tolerate a repeat call.
        inputHelper.stopListening(getActivity());
		super.onDestroy();
	}
    @Override
	public void onDestroyView() {
        inputHelper.stopListening(getActivity());
        super.onDestroyView();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true reports every touch as consumed for any view this listener is attached
		// to.
		return true;
	}
}
