/*
 * Registers an SmsCodeReceiver on an activity and writes each received code into the given
 * EditText. The registered flag makes startListening a no-op while a receiver is active and lets
 * stopListening unregister only once, so the calls must pair up on the same activity.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

class TextInputHelper {
    //标识是否已经注册接收短信监听广播
    private boolean registered = false;

    private SmsCodeReceiver receiver;

    private TextView changeView;

    public void startListening(final EditText editText, TextView tvChange, final Activity activity) {
        // The TextView is stored before the early return, so a repeat call still updates the view
        // the existing listener reads.
        changeView = tvChange;
        if (registered) return;
        // 实例化短信监听广播
        receiver = new SmsCodeReceiver();
        // 设置接收广播的类型
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // 接收sim卡短信监听广播
        activity.registerReceiver(receiver, intentFilter);
        // 设置接收短信广播的监听者
        receiver.setListener(new SmsCodeReceiver.OnCodeListener() {
            @Override
            public void onCodeReceived(String code) {
                // The listener reads the changeView field each time a code arrives, not the
                // tvChange argument from registration.
                if (changeView != null && changeView.getText().toString().equals(activity.getString(MResource.getIdByName(activity, "string", "mdk_pwd_login")))) {
                    editText.setText(code);
                } else {
                    editText.setText(code);
                }
            }
        });
        registered = true;
    }

    public void stopListening(Activity activity) {
        if (registered && receiver != null) {
            // 重置 防止第二次不注册
            activity.unregisterReceiver(receiver);
            // Clearing the flag lets a later startListening register a new receiver.
            registered = false;
        }
    }

}
