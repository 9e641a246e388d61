/*
 * Lets the user request a verification code for a phone number and then submit a phone binding
 * through LoginHttpManager. onClick handles three views. The code button validates the number and
 * starts a countdown once the request call returns. The OK button copies both inputs into the
 * phone and password fields and starts the bind behind a progress dialog. The back bar pops or
 * finishes. bindCallback closes the dialog, saves a bind flag, marks the current user as normal
 * and broadcasts a package-scoped success action. It then opens a follow-up fragment, chosen by
 * the Boolean result, and TextInputHelper watches the second field until the view or fragment is
 * destroyed.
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

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.HandyBackView;
import com.talvetra.gamesdk.widget.TimerButton;

/**
 * Also a FragmentBackHandler, so back presses routed to this fragment go through onBackPressed and
 * BackHandlerHelper.
 */
public class FragmentSecurityBind extends BaseFragment implements View.OnClickListener,FragmentBackHandler{



    private EditText phoneInput,pwdInput;
    private TimerButton getCodeButton;
    private Button okButton;
    private RelativeLayout backLayout;

    private TextInputHelper inputHelper;
    /**
     * Read once from the "fromOutSide" argument and only used to pass on to the bind-success
     * fragment in the false branch of bindCallback.
     */
    boolean fromOutside;



    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
        initNewView();
        bindListeners();
        inputHelper=new TextInputHelper();
        inputHelper.startListening(pwdInput,null,getActivity());
    }

    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(),"layout", "mdk_fragment_security_bind");
    }
    @Override
    protected void initNewView() {
        Activity activity= getActivity();
        // Needs non-null arguments; the key is spelled "fromOutSide", and an absent key reads as
        // false.
        this.fromOutside=getArguments().getBoolean("fromOutSide");
        findCachedView(MResource.getIdByName(getActivity(),"id", "mdk_title"));

        phoneInput = findCachedView(MResource.getIdByName(activity,"id", "phone"));
        pwdInput= (EditText) findCachedView(MResource.getIdByName(activity,"id", "pwd"));
        // The second field gets a phone-keypad input type, so it is entered as digits.
        pwdInput.setInputType(InputType.TYPE_CLASS_PHONE);

        TextView tvTitle = findCachedView(MResource.getIdByName(activity,"id", "title_name_tv"));
        tvTitle.setText(getString(MResource.getIdByName(activity,"string", "mdk_bind_phone_btn")));

        getCodeButton = findCachedView(MResource.getIdByName(activity, "id", "tv_get_code"));
        okButton = findCachedView(MResource.getIdByName(activity, "id", "btn_ok"));
        backLayout = findCachedView(MResource.getIdByName(activity, "id", "titlebar_back_btn"));
        HandyBackView handyBackView = findCachedView(MResource.getIdByName(getActivity(), "id", "btn_back"));
        handyBackView.setColor(Color.BLACK);
    }

    private void bindListeners(){
        getCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    /**
     * Kept as fields rather than locals because bindCallback reads phone and password after the
     * request returns, when onClick has already finished.
     */
    String phone,password;



    @Override
    public void onClick(View v) {
        if(v==getCodeButton){

            // This local shadows the phone field, so requesting a code does not change what
            // bindCallback later sees; only the OK branch sets the field.
            String phone=phoneInput.getText().toString().trim();
            if(StringUtils.isEmpty(phone)){
                Toast.makeText(getActivity(),"请输入手机号",Toast.LENGTH_SHORT).show();
            }else{
                // The empty check comes first with its own toast, so the format check only ever
                // sees a non-empty, trimmed number.
                if(!PhoneValidator.isPhoneNumber(phone)){
                    MoMoLog.i("不是手机号");
                    Toast.makeText(getActivity(),"请输入正确手机号",Toast.LENGTH_SHORT).show();
                }else{
                    MoMoLog.i("是手机号");
                    try {
                        // startTimerButton comes after getCode, so if getCode throws MDKException
                        // the countdown never starts and only the message is shown.
                        new LoginHttpManager().getCode(phone);
                        getCodeButton.startTimerButton();
                        // The length value is 60 * 1000 = 60000, passed along with the texts shown
                        // during and after the countdown.
                        getCodeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(60*1000);
                    } catch (MDKException e) {
                        e.printStackTrace();
                        showToast(e.getMessage());
                    }
                }
            }
        }else if(okButton==v){
             // No emptiness or format check here: whatever is typed, including empty text, is sent
             // to bind.
             phone=phoneInput.getText().toString().trim();
             password=pwdInput.getText().toString().trim();
            try {
                // The dialog opens before the request, and each exit path (exception below, or
                // success, failure or cancel in bindCallback) dismisses it.
                showProgressDialog("");
                new LoginHttpManager().bind(MDKConstant.TYPE_BIND_PHONE,phone,password,bindCallback,getActivity());
            } catch (MDKException e) {
                e.printStackTrace();
                dismissProgressDialog();
                showToast(e.getMessage());
            }
        }else if(v==backLayout){
            super.popOrFinish();
        }
    }

    private HttpCallBack<Boolean> bindCallback=new HttpCallBack<Boolean>() {
        @Override
        public void doSucess(Boolean object, String[] args) {
            this.onBindResult(object,args);
        }
        public void onBindResult(Boolean response, String... string){
            dismissProgressDialog();
            // Writes 1 under "key_bind" in the "momo_sdk_new" preference file before the result is
            // examined, so both branches store it.
            SharedPreferencesUtil.saveValueTOFile(getActivity(), "key_bind", 1, "momo_sdk_new");
            if(response){
                Toast.makeText(getActivity(),"您已经绑定成功", Toast.LENGTH_SHORT).show();
                AuthManager.getInstance().getPersional().setUserType(MDKUserType.MDKUNormal.getFlag());
                Intent intent=new Intent();
                // The action is the host package name plus a fixed suffix, so a receiver must
                // register for that exact package-specific string.
                intent.setAction(SDKKit.defaultkit().getPackageName()+".com.talvetra.com.bind.SUCCESS");
                getActivity().sendBroadcast(intent);
                // The current fragment is handed back before the next one is shown, so the
                // follow-up screen does not stack on top of this one.
                BackHandlerHelper.handleBackFragment(FragmentSecurityBind.this);
                // A true result opens the tip screen with only the phone. A false result opens the
                // bind-success screen with password, phone and fromOutside.
                new JumpManager().showSecurityTipFragment(FragmentSecurityBind.this,phone);
            } else {
                Toast.makeText(getActivity(),"您已经绑定成功", Toast.LENGTH_SHORT).show();
                AuthManager.getInstance().getPersional().setUserType(MDKUserType.MDKUNormal.getFlag());
                Intent intent=new Intent();
                intent.setAction(SDKKit.defaultkit().getPackageName()+".com.talvetra.com.bind.SUCCESS");
                getActivity().sendBroadcast(intent);
                BackHandlerHelper.handleBackFragment(FragmentSecurityBind.this);
                new JumpManager().showSecurityBindSuccessFragment(FragmentSecurityBind.this, password, phone, fromOutside);
            }

        }
        @Override
        public void doFailure(Exception error, int errorCode) {
            MoMoLog.i("doFailure errorCode = " + errorCode);
            dismissProgressDialog();
            // An MDKException's own message is shown as is; any other error shows the numeric code
            // followed by the failure text.
            if(error instanceof MDKException){
                showToast(error.getMessage());
            }else{
                showToast(errorCode+" 绑定失败");
            }
        }
        @Override
        public void doCancel() {
            dismissProgressDialog();
        }
    };

    @Override
    public void onDestroy() {
        // stopListening is called from both onDestroyView and onDestroy, so one teardown can reach
        // it twice.
        inputHelper.stopListening(getActivity());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        inputHelper.stopListening(getActivity());
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // The returned Boolean tells the host whether this fragment consumed the back press.
        return BackHandlerHelper.handleBackFragment(this);
    }


}
