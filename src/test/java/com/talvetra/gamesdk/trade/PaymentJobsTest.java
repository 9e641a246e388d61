package com.talvetra.gamesdk.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.widget.FloatAdUpdateCrashJobsTest;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.widget.HandyButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSmsManager;

import runner.Game;
import stubserver.SdkServer;

/** Payment jobs: SdkAdapter.buyProduct from the game's Lua, the cashier's channels and their results in Lua. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    private Game g;

    @After
    public void unpaid() {
        com.alipay.sdk.app.PayTask.setTestPaid(false);
        com.unionpay.UPPayAssistEx.setTestPaid(false);
        com.arcsoft.hpay100.HPaySdkAPI.setTestPaid(false);
        SdkServer.setCarrierPays(false);
    }

    /** Starts the game and logs in as a guest through the SDK's login screen (its guest button, then enter). */
    private Game loggedIn() {
        SdkServer.reset();
        g = new Game(null).start();
        AuthManager.getInstance().logout();
        g.run("luaj.callStaticMethod('com/talvetra/SdkAdapter','registerHandler',{function(s) end},'(I)V')");
        g.run("luaj.callStaticMethod('com/talvetra/SdkAdapter','login',{},'()V')");
        until(() -> g.find("btn_enter_game") != null);
        button(g.top().getWindow().getDecorView(), 3).performClick();
        g.tap("btn_enter_game");
        until(() -> g.strings.stream().anyMatch(s -> s.contains("eEventLogin")));
        until(() -> g.top() instanceof AppActivity);
        return g;
    }

    private void until(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            g.waitFor(40);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static HandyButton button(View v, int type) {
        if (v instanceof HandyButton && ((HandyButton) v).getType() == type) {
            return (HandyButton) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            HandyButton b = button(((ViewGroup) v).getChildAt(i), type);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    private void buy(String productId, String tradeNo, String type) {
        g.run("luaj.callStaticMethod('com/talvetra/SdkAdapter','buyProduct',{'" + productId + "','" + tradeNo + "','" + type
                + "'},'(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V')");
        g.waitFor(300);
    }

    /** The cashier: select the channel's row and confirm. */
    private void cashier(String row) {
        buy("1001", "G1", "COM");
        assertEquals("MDKTradeActivity", g.top().getClass().getSimpleName());
        g.tap(row);
        g.tap("tv_confirmpay_mdk_fragment_pay");
        g.waitFor(300);
    }

    /** The last eEventAppPay that reached Lua. */
    private JSONObject payEvent() throws Exception {
        until(() -> g.strings.stream().anyMatch(s -> s.contains("eEventAppPay")));
        for (int i = g.strings.size() - 1; i >= 0; i--) {
            String s = g.strings.get(i);
            if (s.contains("eEventAppPay")) {
                return new JSONObject(s);
            }
        }
        throw new AssertionError("no pay event in " + g.strings);
    }

    private void assertPayEvent(int ret, String tradeNo) throws Exception {
        JSONObject e = payEvent();
        assertEquals(e.toString(), ret, e.getInt("ret"));
        assertEquals(tradeNo, e.getJSONObject("data").getString("tradeNum"));
    }

    /** A SIM of that operator is ready. */
    private static void sim(String operator) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator(operator);
    }

    // ---- one test a job ----

    @Test
    public void quickTradeWithSimPaysByRecommendedAlipayUnpaid() throws Exception {
        loggedIn();
        sim("46000");
        buy("1001", "G1", "H5");
        assertPayEvent(1, "G1");
        assertTrue(payEvent().getString("msg").contains("6001"));
        until(() -> g.top() instanceof AppActivity);
    }

    @Test
    public void cashierWebPaySucceedsThroughPageCallback() throws Exception {
        loggedIn();
        cashier("mdk_trade_AliWeb");
        assertTrue(g.top() instanceof MDKWebPayActivity);
        WebView web = (WebView) g.find("webview_pay");
        ((MDKWebPayActivity.WebViewInterface) shadowOf(web).getJavascriptInterface("aobj")).momoSdkAlipayCallback("{\"result\":\"success\"}");
        g.waitFor(3200);
        assertPayEvent(0, "G1");
    }

    @Test
    public void cashierAlipayUnpaid() throws Exception {
        loggedIn();
        cashier("mdk_trade_ali");
        assertPayEvent(1, "G1");
        until(() -> g.top() instanceof AppActivity);
    }

    @Test
    public void cashierUnionPayUnpaid() throws Exception {
        loggedIn();
        cashier("mdk_trade_upp");
        assertPayEvent(1, "G1");
    }

    @Test
    public void cashierHPayUnpaid() throws Exception {
        loggedIn();
        SdkServer.addProduct("2001", "话费礼包", 2.0, 31030);
        buy("2001", "G3", "COM");
        g.tap("mdk_trade_sms");
        assertEquals("¥ 2.0", ((TextView) g.find("tv_pay_numbre_mdk_fragment_pay")).getText().toString());
        g.tap("tv_confirmpay_mdk_fragment_pay");
        assertPayEvent(1, "G3");
        assertEquals("话费支付未完成", payEvent().getString("msg"));
    }

    @Test
    public void cashierHPayPaysHalfAYuanInFen() throws Exception {
        loggedIn();
        com.arcsoft.hpay100.HPaySdkAPI.setTestPaid(true);
        SdkServer.addProduct("2002", "话费小礼包", 0.5, 31030);
        buy("2002", "G4", "COM");
        g.tap("mdk_trade_sms");
        g.tap("tv_confirmpay_mdk_fragment_pay");
        assertPayEvent(0, "G4");
    }

    @Test
    public void cashierYoyiSmsWithCodeUnpaid() throws Exception {
        loggedIn();
        cashier("mdk_trade_sms");
        smsPayPhone("13800000002");
        until(() -> SdkServer.lastSmsCode("13800000002") != null);
        g.type("verifyCode_edit", SdkServer.lastSmsCode("13800000002"));
        g.tap("btn_sure");
        assertPayEvent(1, "G1");
        assertTrue(payEvent().getString("msg").endsWith("支付未完成"));
    }

    @Test
    public void cashierWechatWithoutPluginFails() throws Exception {
        loggedIn();
        cashier("mdk_trade_weichat");
        assertPayEvent(1, "G1");
    }

    @Test
    public void cashierWechatFriendFails() throws Exception {
        loggedIn();
        cashier("mdk_trade_wechat_friend");
        assertPayEvent(1, "G1");
    }

    @Test
    public void cashierBackCancels() throws Exception {
        loggedIn();
        buy("1001", "G1", "COM");
        g.back();
        assertPayEvent(2, "G1");
        assertTrue(g.top() instanceof AppActivity);
    }

    @Test
    public void quickTradeServerErrorFails() throws Exception {
        loggedIn();
        buy("9999", "G2", "H5");
        assertPayEvent(1, "G2");
        assertEquals("快捷支付跳转失败", payEvent().getString("msg"));
    }

    @Test
    public void guestWhoPaidIsAskedToBind() throws Exception {
        loggedIn();
        com.alipay.sdk.app.PayTask.setTestPaid(true);
        cashier("mdk_trade_ali");
        assertPayEvent(0, "G1");
        g.tap("bind_account_btn");
        until(() -> g.top().getClass().getSimpleName().equals("MDKActivitySecurityCenter"));
    }

    @Test
    public void buyVipOpensMomoClient() throws Exception {
        loggedIn();
        install("com.talvetra.momo", 77);
        MDKTrade.getInstance().gotoBuyVIP(g.top(), "app1");
        Intent vip = shadowOf(g.top()).getNextStartedActivity();
        assertEquals("com.talvetra.momo", vip.getPackage());
        assertTrue(vip.getDataString().contains("[app1|goto_vipbuy||gameBuyVip]"));
    }

    /** The system installs the package, as its installer would. */
    private static ShadowPackageManager install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        return pm;
    }

    @Test
    public void cashierWechatInstallsThePluginThenPaysThroughIt() throws Exception {
        loggedIn();
        SdkServer.publishWechatPlugin(3);
        cashier("mdk_trade_weichat");
        g.tap("id_dialog_confirm_btn");
        File apk = new File(Configs.WECHAT_APK_SAVE_PATH, "WechatPay.apk");
        until(apk::exists);
        assertEquals("content", FloatAdUpdateCrashJobsTest.installIntent(g).getData().getScheme());
        String plugin = "com.talvetra.gamesdk.wechat.pay";
        ComponentName main = new ComponentName(plugin, plugin + ".PayActivity");
        ShadowPackageManager pm = install(plugin, 3);
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        g.top().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", plugin, null)));
        g.waitFor(200);
        assertFalse(apk.exists());
        Intent request = g.top().getPackageManager().getLaunchIntentForPackage(plugin);
        shadowOf(g.top()).receiveResult(request, 1088, new Intent().putExtra("wechat_pay_result", "0"));
        assertPayEvent(0, "G1");
    }

    /** The device's SMS service: the short pay text is one part. */
    @Implements(SmsManager.class)
    public static class ShadowSms extends ShadowSmsManager {
        @Implementation
        protected static ArrayList<String> divideMessage(String text) {
            return new ArrayList<String>(Collections.singletonList(text));
        }
    }

    @Test
    @Config(shadows = ShadowSms.class)
    public void yoyiSmsWithTelecomSimPaysByText() throws Exception {
        loggedIn();
        sim("46003");
        cashier("mdk_trade_sms");
        smsPayPhone("13300000001");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10690000", sms.getDestinationAddress());
        assertTrue(sms.getText().startsWith("PAY "));
        sms.getSentIntent().send(Activity.RESULT_OK);
        g.settle();
        sms.getDeliveryIntent().send(Activity.RESULT_OK);
        assertPayEvent(0, "G1");
    }

    // ---- the rules, branches and error paths the jobs rest on ----

    /** The SMS pay dialogs: the payer's phone number, then the price confirmed. */
    private void smsPayPhone(String phone) {
        g.type("et_inputphone", phone);
        g.tap("inputphone_next");
        g.tap("pay_btn_ok");
        g.waitFor(300);
    }

    /** smsPayPhone, then the code the server sent to that number. */
    private String smsPayDialogs(String phone) {
        smsPayPhone(phone);
        until(() -> SdkServer.lastSmsCode(phone) != null && g.find("verifyCode_edit") != null);
        return SdkServer.lastSmsCode(phone);
    }

    @Test
    public void quickTradeWithoutSimOpensTheCashier() throws Exception {
        loggedIn();
        buy("1001", "G1", "H5");
        assertTrue(g.top() instanceof MDKTradeActivity);
    }

    @Test
    public void cashierLoadErrorPageLoadsAgainOnTap() throws Exception {
        loggedIn();
        buy("2002", "G4", "COM");
        assertTrue(g.find("mdk_trade_ali") == null);
        SdkServer.addProduct("2002", "新礼包", 1.0);
        g.tap("ll_payfragment_msk_activity_trade");
        until(() -> g.find("mdk_trade_ali") != null && g.find("mdk_trade_ali").isShown());
    }

    @Test
    public void webPayBackWithoutCallbackFailsAsWebPay() throws Exception {
        loggedIn();
        cashier("mdk_trade_AliWeb");
        g.back();
        assertPayEvent(1, "G1");
        assertEquals("网页支付失败", payEvent().getString("msg"));
    }

    @Test
    public void webPaySuccessThenBackReachesLuaOnce() throws Exception {
        loggedIn();
        cashier("mdk_trade_AliWeb");
        WebView web = (WebView) g.find("webview_pay");
        ((MDKWebPayActivity.WebViewInterface) shadowOf(web).getJavascriptInterface("aobj")).momoSdkAlipayCallback("{\"result\":\"success\"}");
        g.back();
        g.waitFor(3500);
        assertPayEvent(0, "G1");
        assertEquals(1, g.strings.stream().filter(s -> s.contains("eEventAppPay")).count());
    }

    @Test
    public void yoyiSmsWrongCodeFailsWithServerMessage() throws Exception {
        loggedIn();
        cashier("mdk_trade_sms");
        String code = smsPayDialogs("13800000003");
        g.type("verifyCode_edit", code.equals("000000") ? "111111" : "000000");
        g.tap("btn_sure");
        assertPayEvent(1, "G1");
        assertTrue(payEvent().getString("msg").contains("验证码错误"));
    }

    @Test
    public void yoyiSmsCancelInCodeDialogCancels() throws Exception {
        loggedIn();
        cashier("mdk_trade_sms");
        smsPayDialogs("13800000003");
        g.tap("btn_cancel");
        assertPayEvent(2, "G1");
        until(() -> g.top() instanceof AppActivity);
    }

    @Test
    public void paidByCarrierWhenServerSaysSo() throws Exception {
        loggedIn();
        SdkServer.setCarrierPays(true);
        cashier("mdk_trade_sms");
        g.type("verifyCode_edit", smsPayDialogs("13800000004"));
        g.tap("btn_sure");
        assertPayEvent(0, "G1");
    }

    @Test
    public void unionPayPaidResultComesBackToTheCashier() throws Exception {
        loggedIn();
        com.unionpay.UPPayAssistEx.setTestPaid(true);
        cashier("mdk_trade_upp");
        assertPayEvent(0, "G1");
    }

    @Test
    public void nextTradeGetsItsOwnResult() throws Exception {
        loggedIn();
        buy("1001", "G1", "COM");
        g.back();
        buy("1002", "G2", "COM");
        g.back();
        assertPayEvent(2, "G2");
        assertEquals(2, g.strings.stream().filter(s -> s.contains("eEventAppPay")).count());
    }

    @Test
    public void phoneUserWhoPaidIsNotAskedToBind() throws Exception {
        loggedIn();
        AuthManager.getInstance().logout();
        g.run("luaj.callStaticMethod('com/talvetra/SdkAdapter','login',{},'()V')");
        until(() -> g.find("phone") != null);
        g.type("phone", "13800000005");
        g.tap("btn_enter_game");
        until(() -> g.find("tv_get_code") != null);
        g.tap("tv_get_code");
        until(() -> SdkServer.lastSmsCode("13800000005") != null);
        g.type("code", SdkServer.lastSmsCode("13800000005"));
        g.tap("btn_enter_game");
        until(() -> g.top() instanceof AppActivity);
        com.alipay.sdk.app.PayTask.setTestPaid(true);
        cashier("mdk_trade_ali");
        assertPayEvent(0, "G1");
        until(() -> g.top() instanceof AppActivity);
        assertTrue(g.find("bind_account_btn") == null);
    }
}
