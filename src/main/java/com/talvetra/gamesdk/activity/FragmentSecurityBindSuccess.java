/*
 * Shown after a phone binding: it reuses the bind layout with the phone field and code button
 * hidden, and asks for a new password for the phone and code passed in its arguments.
 * readArguments fills phone, code and fromOutside before any view is touched. OK sends
 * resetPassWord with a progress dialog, and resetCallback closes the dialog and reports the
 * outcome. goBack is shared by the back bar, a successful reset and onBackPressed. It either
 * finishes the activity or reports the phone to MDKActivitySecurityCenter under request code 101
 * before handing the fragment back.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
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

/**
 * 手机绑定成功后的界面
 *
 */
public class FragmentSecurityBindSuccess extends BaseFragment implements View.OnClickListener,FragmentBackHandler {


    private EditText pwdInput;
    private TimerButton getCodeButton;
    private Button okButton;
    private RelativeLayout backLayout;
    /**
     * Both come from the "phone" and "code" arguments. They are passed unchanged to resetPassWord,
     * and phone is also returned to the host in goBack.
     */
    private String phone, code;
    private boolean fromOutside;


    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
        // Arguments are read first so that fromOutside and phone are set before any click or back
        // press can reach goBack.
        readArguments();
        initNewView();
        bindListeners();
    }

    @Override
    protected int getLayoutId() {
        // Same layout as FragmentSecurityBind; initNewView hides and relabels parts of it instead
        // of using a separate layout.
        return MResource.getIdByName(getActivity(), "layout", "mdk_fragment_security_bind");
    }
    private void readArguments() {
        phone =getArguments().getString("phone");
        code=getArguments().getString("code");
        fromOutside = getArguments().getBoolean("fromOutSide");
    }

    @Override
    protected void initNewView() {
        Activity activity = getActivity();

        EditText etPhone = findCachedView(MResource.getIdByName(activity, "id", "phone"));
        etPhone.setVisibility(View.GONE);

        pwdInput = findCachedView(MResource.getIdByName(activity, "id", "pwd"));
        // Plain text input, unlike the phone keypad the bind screen sets on the same field id.
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // setHint and setText are given resource ids here, so the string is resolved from
        // resources rather than shown as a number.
        pwdInput.setHint(MResource.getIdByName(activity, "string", "mdk_input_pwd_et"));

        TextView tvTitle = findCachedView(MResource.getIdByName(activity, "id", "title_name_tv"));
        tvTitle.setText(getString(MResource.getIdByName(activity, "string", "mdk_security_center")));
        getCodeButton = findCachedView(MResource.getIdByName(activity, "id", "tv_get_code"));
        getCodeButton.setVisibility(View.GONE);

        TextView tvSuccess = findCachedView(MResource.getIdByName(activity, "id", "tv_not_binded"));
        TextView tvTips = findCachedView(MResource.getIdByName(activity, "id", "tv_phone_binded"));

        tvSuccess.setText(MResource.getIdByName(activity, "string", "mdk_bind_success_str"));
        tvTips.setText(MResource.getIdByName(activity, "string", "mdk_bind_success_more"));

        okButton = findCachedView(MResource.getIdByName(activity, "id", "btn_ok"));
        okButton.setText(getString(MResource.getIdByName(activity, "string", "mdk_ok")));

        HandyBackView handyBackView = findCachedView(MResource.getIdByName(getActivity(), "id", "btn_back"));
        handyBackView.setColor(Color.BLACK);

        backLayout = findCachedView(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
    }

    private void bindListeners() {
        // The hidden code button still gets this listener, but onClick has no branch for it, so a
        // click on it does nothing.
        getCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (okButton == v) {
            String pwd = pwdInput.getText().toString().trim();
            // An empty or whitespace-only password stops here and shows the input hint string as a
            // toast.
            if (StringUtils.isEmpty(pwd)) {
                Toast.makeText(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "mdk_input_pwd_et")), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    showProgressDialog("");
                    new LoginHttpManager().resetPassWord(phone, code,pwd,MDKConstant.TYPE_RESET_PWD_FROM_CODE, resetCallback,getActivity());
                } catch (MDKException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                    showToast(" 设置密码失败");
                }
            }
        } else if (v == backLayout) {
            goBack();
        }
    }



    /**
     * Only a true response leads to a toast and goBack. A false response just closes the dialog,
     * with no message, and leaves the screen open.
     */
    private HttpCallBack<Boolean> resetCallback = new HttpCallBack<Boolean>() {
        @Override
        public void doSucess(Boolean object, String[] args) {
            this.onResetResult(object, args);
        }

        public void onResetResult(Boolean response, String... string) {
            if (response) {
                showToast("设置密码成功");
                goBack();
            }
            // The dialog is dismissed after goBack, which may already have finished the activity
            // when fromOutside is set.
            dismissProgressDialog();
        }

        @Override
        public void doFailure(Exception error, int errorCode) {
            MoMoLog.i("doFailure errorCode = " + errorCode);
            dismissProgressDialog();
            // Unlike the bind screen, any failure shows the numeric code, even when the error
            // carries its own message.
            showToast(errorCode + " 设置密码失败");
        }

        @Override
        public void doCancel() {
            dismissProgressDialog();
            showToast(" 设置密码失败");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onBackPressed() {
        // Returns goBack's result, which is false when fromOutside caused the activity to finish.
        return goBack();
    }

    private boolean goBack() {
        Activity activity = getActivity();
        // Opened from outside: the whole activity is closed, and false tells the caller the
        // fragment did not consume the back press.
        if (fromOutside) {
            activity.finish();
            return false;
        } else {
            if (activity instanceof MDKActivitySecurityCenter) {
                MDKActivitySecurityCenter mdkNewPersionalCenterActivity = (MDKActivitySecurityCenter) activity;
                Intent intent = new Intent();
                intent.putExtra("phone", phone);
                // Request code 101 with RESULT_OK and the "phone" extra are exactly what
                // FragmentSecurityCenter.handleResult checks before refreshing its masked phone.
                mdkNewPersionalCenterActivity.handleSecurityCenterBack(101, Activity.RESULT_OK, intent);
            }
            // For any other host activity the phone report is skipped, but the fragment is still
            // handed back.
            return BackHandlerHelper.handleBackFragment(this);
        }
    }
}
