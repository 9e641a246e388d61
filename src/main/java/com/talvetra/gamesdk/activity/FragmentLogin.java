/*
 * Phone-number login entry: the enter button stays disabled until the input watcher reports a
 * complete entry. verifyPhone then checks the format and asks the server for the number's security
 * mode. The answer, together with a stored flag, picks between the other-phone screen and the
 * code-and-password screen. Every failure path falls back to the code-and-password screen with
 * mode 1. Results for request codes 5000 and 5001 finish the host activity on RESULT_OK. The link
 * at the end of the protocol text opens the user protocol activity.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.http.manager.StaticsManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

/**
 * login with phone
 *
 */
public class FragmentLogin extends BaseFragment implements View.OnClickListener, FragmentBackHandler {


    private Button enterButton;
    private EditText phoneInput;
    private TextView protocolView;
    private String phoneNumber;
    private TextView tipsView;

    @Override
    protected void initViewsAndData(Bundle savedInstanceState) {
        initNewView();
        setListeners();
        new StaticsManager().staticsSdkEvent("0600","","view");
    }

    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(), "layout", "mdk_fragment_login");
    }

    @Override
    protected void initNewView() {
        super.setTitle("mdk_phone_login");
        enterButton = findCachedView(MResource.getIdByName(getActivity(), "id", "btn_enter_game"));
        // Starts disabled; only the watcher added in setListeners turns it on.
        enterButton.setEnabled(false);
        phoneInput = findCachedView(MResource.getIdByName(getActivity(), "id", "phone"));
        phoneInput.requestFocus();
        // Focus is requested first so the delayed soft keyboard opens on the phone field.
        super.showSoftInputDelayed(phoneInput);
        protocolView = findCachedView(MResource.getIdByName(getActivity(), "id", "tv_user_protocel"));
        tipsView = findCachedView(MResource.getIdByName(getActivity(), "id", "tv_tips"));
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so showing it later does
        // not shift the views around it.
        tipsView.setVisibility(View.INVISIBLE);

        SpannableString spannableString = new SpannableString(getString(MResource.getIdByName(getActivity(), "string", "mdk_user_protocel")));
        spannableString.setSpan(new ClickableSpan(){
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(MResource.getIdByName(getActivity(), "color", "mdk_button_text_color")));
                ds.setUnderlineText(true);
            }
            @Override
            public void onClick(View widget) {
                MoMoLog.i("影响同同用户协议");
                new StaticsManager().staticsSdkEvent("0600","060003","click");
                new JumpManager().startUserProtocolActivity(getActivity());
            }
        }, spannableString.length() - 10, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolView.setText(spannableString);
        // LinkMovementMethod is what routes taps on the span to its onClick; without it the span
        // would only be styled.
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setListeners() {
        enterButton.setOnClickListener(this);
        protocolView.setOnClickListener(this);
        // The watcher is given 11. Dropping back below completion disables the button and also
        // hides a format tip left over from a failed attempt.
        phoneInput.addTextChangedListener(new InputLengthWatcher(11){
            @Override
            void onInputComplete() {
                enterButton.setEnabled(true);
            }

            @Override
            void onInputIncomplete() {
                enterButton.setEnabled(false);
                tipsView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v == enterButton) {
            verifyPhone();
        }

    }

    private void verifyPhone(){
        phoneNumber = phoneInput.getText().toString().trim();
        // A number the watcher accepted can still fail PhoneValidator. In that case only the tip
        // is shown and no request is made.
        if (StringUtils.isEmpty(phoneNumber)|| !PhoneValidator.isPhoneNumber (phoneNumber.trim ())){
            tipsView.setVisibility(View.VISIBLE);
            return ;
        }
        // 手机号格式正确后，清楚提示
        tipsView.setVisibility(View.INVISIBLE);

        HttpCallBack<Integer> callback = new HttpCallBack<Integer>() {
            @Override
            public void doSucess(Integer response, String... string) {
                Activity activity = getActivity();

                // The security flag is read from the other_token preferences file, default false,
                // not from the response. When it is false, the response value is passed on as the
                // mode for the code-and-password screen.
                boolean isSecurity = SharedPreferencesUtil.getBooleanValueOfFile(activity,"isSecurity",false,"other_token");
                if (isSecurity){
                    new JumpManager().openLoginOtherWithPhone(FragmentLogin.this, -3, phoneNumber);
                }else {
                    new JumpManager().openLoginCodeAndPassword (FragmentLogin.this, phoneNumber, response);
                }
            }

            @Override
            public void doFailure(Exception error, int errorCode) {
                // A failed, cancelled or throwing request still moves the user on, always with
                // mode 1.
                new JumpManager().openLoginCodeAndPassword (FragmentLogin.this, phoneNumber, 1);
            }

            @Override
            public void doCancel() {
                new JumpManager().openLoginCodeAndPassword(FragmentLogin.this, phoneNumber, 1);
            }
        };

        try {
            new LoginHttpManager().getSecurityMode(phoneNumber, callback,getActivity());
        } catch (MDKException e) {
            new JumpManager().openLoginCodeAndPassword(FragmentLogin.this, phoneNumber, 1);
        }
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 5000: //登录界面
                MoMoLog.i("验证码登录界面返回");
                // Any other result code leaves the user on this screen.
                if (resultCode == Activity.RESULT_OK)
                    getActivity().finish();
                break;
            case 5001:
                if (resultCode == Activity.RESULT_OK)
                    getActivity().finish();
                break;
            default:
                super.onActivityResultReceived(requestCode, resultCode, data);
                break;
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
    public boolean onBackPressed() {

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
