// Stand-in for the Weibo SDK's client sign-in (com.sina.weibo.sdk.auth.sso.SsoHandler): asks the Weibo app (com.sina.weibo) for a token and reads its activity result.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SSO = "com.sina.weibo.sdk.action.SSO_AUTHORIZE";
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    /** Starts the Weibo client's sign-in; without the client the listener gets a WeiboException. */
    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onWeiboException(new WeiboException("Weibo client is not installed"));
            return;
        }
        Intent intent = new Intent(ACTION_SSO);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra("appKey", authInfo.getAppKey());
        intent.putExtra("redirectUri", authInfo.getRedirectUrl());
        intent.putExtra("scope", authInfo.getScope());
        intent.putExtra("packagename", authInfo.getPackageName());
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
        } catch (ActivityNotFoundException e) {
            listener.onWeiboException(new WeiboException("Weibo client cannot sign in"));
        }
    }

    /** The Weibo client's answer: OK with the token extras, an "error" extra, or cancelled. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            String error = data.getStringExtra("error");
            if (error == null) {
                error = data.getStringExtra("error_type");
            }
            if (error != null) {
                if ("access_denied".equals(error) || "OAuthAccessDeniedException".equals(error)) {
                    listener.onCancel();
                } else {
                    listener.onWeiboException(new WeiboException(error));
                }
            } else {
                listener.onComplete(data.getExtras());
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onWeiboException(new WeiboException("Weibo sign-in failed, result " + resultCode));
        }
    }
}
