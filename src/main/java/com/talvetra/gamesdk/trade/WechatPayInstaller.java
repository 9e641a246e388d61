/*
 * Makes sure the external pay plugin package is installed and current, then hands the stored
 * Payment to startPayment. dispatchPay keeps the payment and asks the server for a download URL,
 * sending the installed plugin's version code. A non-empty reply prompts an update. An empty reply
 * or a failed request falls through to installPayPlugin, which either installs the APK bundled in
 * assets or starts payment at once. Each install or update path first registers a package
 * broadcast receiver, and installState resumes payment once it reports success. The plugin's own
 * result arrives through onActivityResult.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.DownLoadAPKHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.receiver.AppInstallReceiver;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MAlertDialog;

class WechatPayInstaller extends TradeBase implements AppInstallReceiver.OnInstallState {

    /**
     * Keeps registerInstallReceiver from registering twice and unregisterInstallReceiver from
     * unregistering a receiver that was never registered.
     */
    private boolean receiverRegistered = false;

    private AppInstallReceiver installReceiver;

    /**
     * Set by dispatchPay. onActivityResult ignores results while it is null, and installPayPlugin
     * and installState pass it to startPayment.
     */
    private Payment payment;

    public WechatPayInstaller(Activity activity) {
        super(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with WechatPluginPayment.REQUEST_CODE and result code 1088 is handled. The
        // wechat_pay_result extra is compared as text: 0 means success, -1 means failure and -2
        // means cancel. Any other value, or a missing one, produces no callback.
        if (requestCode == WechatPluginPayment.REQUEST_CODE && resultCode == 1088 && payment != null) {
            MoMoLog.i("微信支付回调成功。");
            if (data == null) {
                payment.onPayFailed("微信支付返回数据为空");
                return;
            }
            String wechatPayResult = null;
            Bundle bundle = data.getExtras();
            wechatPayResult = bundle.getString("wechat_pay_result");
            MoMoLog.i("微信支付返回的结果为 = " + wechatPayResult);
            if (wechatPayResult != null) {
                if (wechatPayResult.equalsIgnoreCase("0")) {
                    payment.onPaySuccess();
                } else if (wechatPayResult.equalsIgnoreCase("-1")) {
                    payment.onPayFailed("微信支付失败");
                } else if (wechatPayResult.equalsIgnoreCase("-2")) {
                    // A cancel goes straight to the dispatcher with a null payment and product,
                    // not through payment.
                    TradeResultDispatcher.getInstance().notifyPayCancel(activity,null,null);
                }
            }
        }
    }

    public void dispatchPay(Payment payMethod) {
        payment = payMethod;
        checkPayPluginVersion();
    }

    HttpCallBack<Object> updateCallback = new HttpCallBack<Object>() {

        @Override
        public void doSucess(Object obj, String... string) {
            // string[0] carries the update path. When it is non-empty, only the part before the
            // first | is used as the URL, so "a|b" yields "a".
            String newPath = string[0];
            if (!StringUtils.isEmpty(newPath)) {
                promptPluginUpdate(newPath.split("\\|")[0]);
            } else {
                MoMoLog.i("不需要更新支付APK");
				/* 直接安装插件，启动支付 */
                installPayPlugin();
            }
        }

        @Override
        public void doFailure(Exception e, int errcode) {
            // A failed version check does not stop the trade; it carries on with the installed or
            // bundled plugin.
            installPayPlugin();
        }

        @Override
        public void doCancel() {
            TradeResultDispatcher.getInstance().notifyPayCancel(activity, null, null);
        }
    };

    private void checkPayPluginVersion() {
        // Reads the version code of the plugin package installed on this device and sends it as a
        // string, leaving the update decision to the server.
        int remoteLatestCode = PackageUtils.getAppVersionCode(activity, "com.talvetra.gamesdk.wechat.pay");
        new DownLoadAPKHttpManager().getDownloadUrl(activity, remoteLatestCode + "", updateCallback, true);
    }

    /**
     * 1.如果当前环境中没有安装支付APK，则安装
     * 2.否则，直接启动
     */
    private void installPayPlugin() {
        if (!PackageUtils.isPkgInstalled(activity, "com.talvetra.gamesdk.wechat.pay")) {
            // The bundled APK is copied out of assets to the save path because installation works
            // from that file. If the copy fails, the payment fails.
            if (FileUtils.copyApkFromAssets(activity, "WechatPay.apk", Configs.WECHAT_APK_SAVE_PATH)) {
                // Registered before installation begins so the package broadcast reaches
                // installState, which then continues the payment.
                registerInstallReceiver();
                PackageUtils.installNormal(activity, Configs.WECHAT_APK_SAVE_PATH + "/WechatPay.apk");
            } else {
                MoMoLog.w("支付APK未找到");
                payment.onPayFailed("微信支付插件未找到");
            }
        } else {
            MoMoLog.i("WechatPay.apk 已安装。");
            startPayment(payment);
        }
    }

    /**
     * 弹出对话框：提示更新支付插件，并提供更新按钮
     */
    private void promptPluginUpdate(final String downloadUrl) {
        MAlertDialog mAlertDialog = new MAlertDialog(activity);
        // The dialog cannot be dismissed without a choice; the user has to confirm the update or
        // cancel it.
        mAlertDialog.setCancelable(false);
        mAlertDialog.customViewDialog("陌陌微信支付插件需要更新，大约400kb，请及时更新。");
        mAlertDialog.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {
            @Override
            public void onConfirmListener() {
                registerInstallReceiver();
                String downloadPath = Configs.WECHAT_APK_SAVE_PATH + "/WechatPay.apk";
                // An APK already at the save path is installed directly instead of being
                // downloaded again.
                if (FileUtils.fileIsExists(downloadPath)) {
                    PackageUtils.installNormal(activity, downloadPath);
                } else {
                    new DownLoadAPKHttpManager().downloadApk(activity, downloadUrl,Configs.WECHAT_APK_SAVE_PATH, true);
                }
            }
        });
        mAlertDialog.setOnCancelButtonListener(new MAlertDialog.OnCancelButtonListener() {
            @Override
            public void onCancelListener() {
                Intent data = new Intent();
                // Declining the update ends the trade as failed with code 3, with the message
                // under trade_error_msg.
                data.putExtra("trade_error_msg", "微信支付APK没有更新，支付失败");
                TradeResultDispatcher.getInstance().notifyPayFailed(3, data, activity);
            }
        });
    }

    @Override
    public void installState(boolean state) {
        // Called back by AppInstallReceiver. On success the receiver is unregistered before
        // payment starts. On failure it stays registered and payment does not continue.
        if (state) {
            unregisterInstallReceiver();
            startPayment(payment);
        } else {
            MoMoLog.w("获取支付信息失败!");
        }
    }

    private void registerInstallReceiver() {
        if (!receiverRegistered) {
            installReceiver = new AppInstallReceiver();
            installReceiver.setOnInstallStateListener(this);
            // Covers added, replaced, removed and changed package actions. The package data scheme
            // is needed because these broadcasts carry a package URI.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addAction("android.intent.action.PACKAGE_CHANGE");
            intentFilter.addDataScheme("package");
            activity.registerReceiver(installReceiver, intentFilter);
            receiverRegistered = true;
            MoMoLog.i("注册广播成功");
        }
    }

    private void unregisterInstallReceiver() {
        if (receiverRegistered) {
            // When the flag is set but the receiver is null, nothing is unregistered and the flag
            // stays set.
            if (installReceiver != null) {
                activity.unregisterReceiver(installReceiver);
                receiverRegistered = false;
                MoMoLog.i("注销广播成功");
            } else {
                MoMoLog.w("广播为null");
            }
        } else {
            MoMoLog.i("广播未注册，不需要注销");
        }
    }

    /**
     * The TradeBase page callbacks have no effect in this class.
     */
    @Override
    public void closePage() {
    }

    @Override
    public void gotoBindAccount() {
    }

    @Override
    public void finishPayPage() {
    }

    @Override
    public void showGuestPayBind() {
    }

}
