/*
 * Watches package broadcasts for one fixed package name. When that package is added or replaced,
 * it deletes the saved installer APK under the configured save path and tells any registered
 * listener that the install happened.
 */
package com.talvetra.gamesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.utils.FileUtils;

public class AppInstallReceiver extends BroadcastReceiver {
    private OnInstallState listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // For package broadcasts the data URI has the form package:<name>, so the scheme-specific
        // part is the package name being compared.
        if (intent.getData().getSchemeSpecificPart()
                .equals("com.talvetra.gamesdk.wechat.pay")) {
            // Added and replaced are handled the same way: once the package is installed the
            // downloaded APK is deleted, and the listener always receives true.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
               FileUtils.deleteFile(Configs.WECHAT_APK_SAVE_PATH + "/WechatPay.apk");
                if (listener != null) {
                    listener.installState(true);
                }
            }
            if (intent.getAction().equals(
                    "android.intent.action.PACKAGE_REPLACED")) {
                FileUtils.deleteFile(Configs.WECHAT_APK_SAVE_PATH + "/WechatPay.apk");
                if (listener != null) {
                    listener.installState(true);
                }
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null stops
     * notification.
     */
    public void setOnInstallStateListener(OnInstallState l){
        listener = l;
    }

    public interface OnInstallState{
        void installState(boolean isInstall);
    }
}
