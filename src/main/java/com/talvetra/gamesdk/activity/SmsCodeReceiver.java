/*
 * Listens for SMS broadcasts and turns each message PDU into an SmsMessage. It scans the body for
 * the first standalone 6- or 4-digit run and passes that run to the OnCodeListener set through
 * setListener. No code is delivered until a listener is set.
 */
package com.talvetra.gamesdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.talvetra.gamesdk.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SmsCodeReceiver extends BroadcastReceiver {

    interface OnCodeListener {
        void onCodeReceived(String code);
    }

    private OnCodeListener listener;

    public SmsCodeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored, so the receiver does nothing unless it was
        // registered for this action.
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            // 获取短信内容
            Object[] objects = (Object[]) intent.getExtras().get("pdus");
            assert objects != null;
            // Each PDU is parsed and checked on its own, so the listener can be called once per
            // PDU that holds a code.
            for (Object object : objects) {
                byte[] pdu = (byte[]) object;
                // 将短信内容解析为SmsMessage对象
                SmsMessage sms = SmsMessage.createFromPdu(pdu);
                String message = sms.getDisplayMessageBody();
                String from = sms.getOriginatingAddress();
                // Messages with an empty sender address are skipped without being scanned.
                if (!StringUtils.isEmpty(from)) {
                    // 取出验证码
                    String verifyCode = extractVerifyCode(message);
                    if (listener != null && verifyCode != null) {
                        listener.onCodeReceived(verifyCode);
                    }
                }
            }
        }
    }

    /**
     * 从验证码短信中取出6位或4位验证码
     *
     * @param patternContent
     *            验证码短信内容
     * @return 取出的验证码，未找到时为null
     */
    private String extractVerifyCode(String patternContent) {
        // The lookarounds require the digit run to stand alone. In "code 12345 or 5678", "1234" is
        // rejected because a 5 follows it, and the result is "5678".
        String patternCode = "(?<!\\d)(\\d{6}|\\d{4})(?!\\d)";
        String inputCode = null;
        if (!StringUtils.isEmpty(patternCode)) {
            Pattern p = Pattern.compile(patternCode);
            Matcher m = p.matcher(patternContent);
            // Only the first match is used, and null means no code was found.
            if (m.find()) {
                inputCode = m.group();
            }
        }
        return inputCode;
    }

    public void setListener(OnCodeListener listener) {
        this.listener = listener;
    }
}
