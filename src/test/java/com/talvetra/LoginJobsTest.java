package com.talvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.talvetra.gamesdk.activity.FragmentPersionCenter;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.widget.HandyButton;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import runner.Game;
import stubserver.SdkServer;

/** Login, logout and account binding, played from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static final String SDK = "luaj.callStaticMethod('com/talvetra/SdkAdapter',";

    /** The game started with its SDK handler registered and no login left from an earlier test in this VM. */
    private static Game start() {
        Game g = new Game(null).start();
        SdkServer.reset();
        AuthManager.getInstance().logout();
        g.run(SDK + "'registerHandler',{function(s) end},'(I)V')");
        return g;
    }

    private static void until(Game g, BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            g.waitFor(40);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The last event of that type that reached Lua, waiting for it; null data stays "". */
    private static JSONObject event(Game g, String type) throws Exception {
        until(g, () -> last(g, type) != null);
        return last(g, type);
    }

    private static JSONObject last(Game g, String type) {
        synchronized (g.strings) {
            for (int i = g.strings.size() - 1; i >= 0; i--) {
                try {
                    JSONObject o = new JSONObject(g.strings.get(i));
                    if (type.equals(o.optString("type"))) {
                        return o;
                    }
                } catch (Exception notJson) {
                    // a plain string
                }
            }
        }
        return null;
    }

    private static void openLogin(Game g) {
        g.run(SDK + "'login',{},'()V')");
        until(g, () -> g.find("phone") != null || g.find("btn_enter_game") != null);
    }

    /** Phone screen: the number, next, then the code page. */
    private static void enterPhone(Game g, String phone) {
        openLogin(g);
        g.type("phone", phone);
        g.tap("btn_enter_game");
        until(g, () -> "MDKLoginCodeAndPasswordActivity".equals(g.top().getClass().getSimpleName()));
    }

    private static String top(Game g) {
        return g.top().getClass().getSimpleName();
    }

    private static int callInt(Game g, String method) {
        return g.run("return " + SDK + "'" + method + "',{},'()I')").arg(2).toint();
    }

    /** Installs a client app on the device (the code looks for it through the package manager). */
    private static void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Taps the login-method icon of that type, showing the second row first when it is there. */
    private static void tapLoginType(Game g, int type) {
        HandyButton b = loginButton(g.top().getWindow().getDecorView(), type);
        if (!b.isShown()) {
            g.tap("mdk_ic_right_arrow");
        }
        b.performClick();
        g.settle();
    }

    private static HandyButton loginButton(View v, int type) {
        if (v instanceof HandyButton && ((HandyButton) v).getType() == type) {
            return (HandyButton) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                HandyButton b = loginButton(((ViewGroup) v).getChildAt(i), type);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** A request straight to the server stand-in, as another device of the player would make it. */
    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sdk.server") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write((form + "&appID=YOUR_APP_ID").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A phone account with a password, made on the server as another device would. */
    private static void phoneAccount(String phone, String password) throws Exception {
        post("/smscode", "mobile=" + phone);
        post("/login", "type=6&mobile=" + phone + "&code=" + SdkServer.lastSmsCode(phone));
        post("/smscode", "mobile=" + phone);
        post("/resetpwd", "mobile=" + phone + "&code=" + SdkServer.lastSmsCode(phone) + "&password=" + password);
    }

    /** Logs in as a guest from the login screen. */
    private static void guestLogin(Game g) throws Exception {
        openLogin(g);
        tapLoginType(g, 3);
        g.tap("btn_enter_game");
        assertEquals(0, event(g, "eEventLogin").getInt("ret"));
    }

    /** A client app's answer to the request that the login screen started it with. */
    private static void answer(Game g, Intent request, int result, Intent data) {
        shadowOf(g.top()).receiveResult(request, result, data);
        g.settle();
    }

    @Test
    public void loginByPhoneWithSmsCode() throws Exception {
        Game g = start();
        enterPhone(g, "13800000001");
        g.tap("tv_get_code");
        until(g, () -> SdkServer.lastSmsCode("13800000001") != null);
        g.type("code", SdkServer.lastSmsCode("13800000001"));
        g.tap("btn_enter_game");
        JSONObject e = event(g, "eEventLogin");
        assertEquals(0, e.getInt("ret"));
        JSONObject data = e.getJSONObject("data");
        assertEquals(SdkServer.gameIdOf(AuthManager.getInstance().getToken()), data.getString("userID"));
        assertTrue(data.getString("loginCode").length() > 0);
        assertEquals("official", data.getString("marketStr"));
        assertTrue(data.has("os") && data.has("device"));
        until(g, () -> "AppActivity".equals(g.top().getClass().getSimpleName()));
    }

    @Test
    public void loginByPhoneWithPassword() throws Exception {
        Game g = start();
        phoneAccount("13800000002", "secret123");
        enterPhone(g, "13800000002");
        typePassword(g, "secret123");
        JSONObject e = event(g, "eEventLogin");
        assertEquals(0, e.getInt("ret"));
        assertEquals(6, e.getJSONObject("data").getInt("userType"));
        until(g, () -> "AppActivity".equals(top(g)));
    }

    @Test
    public void loginAsGuest() throws Exception {
        Game g = start();
        guestLogin(g);
        assertEquals(3, event(g, "eEventLogin").getJSONObject("data").getInt("userType"));
        assertEquals(1, callInt(g, "isGuest"));
        assertEquals(0, callInt(g, "isBindMomo"));
    }

    @Test
    public void loginWithMomoWebWhenClientAbsent() throws Exception {
        Game g = start();
        openLogin(g);
        tapLoginType(g, 4);
        assertEquals("MDKActivityMomowebLogin", top(g));
        // the player signs in on the web page, which redirects with the code
        WebView w = findWeb(g.top().getWindow().getDecorView());
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://oauth.provider.example/cb?action=ssoLogin&code=web-1&state="
                + Uri.parse(shadowOf(w).getLastLoadedUrl()).getQueryParameter("state"));
        g.settle();
        JSONObject e = event(g, "eEventLogin");
        assertEquals(0, e.getInt("ret"));
        assertEquals(4, e.getJSONObject("data").getInt("userType"));
    }

    /** The JavaScript bridge of the user center's own page, once it is loaded. */
    private static Object centerPage(Game g) {
        if (!(g.top() instanceof FragmentActivity)) {
            return null;
        }
        for (Fragment f : ((FragmentActivity) g.top()).getSupportFragmentManager().getFragments()) {
            WebView w = f instanceof FragmentPersionCenter && f.getView() != null ? findWeb(f.getView()) : null;
            if (w != null && shadowOf(w).getJavascriptInterface("aobj") != null) {
                return shadowOf(w).getJavascriptInterface("aobj");
            }
        }
        return null;
    }

    private static WebView findWeb(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void loginWithMomoClient() throws Exception {
        Game g = start();
        install("com.talvetra.momo", 80);
        openLogin(g);
        tapLoginType(g, 4);
        Intent request = new Intent("com.talvetra.momo.action.AUTHORIZE").setPackage("com.talvetra.momo");
        assertEquals("MDKLoginActivity", top(g));
        answer(g, request, Activity.RESULT_OK, new Intent().putExtra("token", "momo-token-1"));
        JSONObject e = event(g, "eEventLogin");
        assertEquals(0, e.getInt("ret"));
        assertEquals(4, e.getJSONObject("data").getInt("userType"));
    }

    @Test
    public void loginWithWeibo() throws Exception {
        Game g = start();
        install("com.sina.weibo", 1);
        openLogin(g);
        tapLoginType(g, 1);
        Intent request = new Intent("com.sina.weibo.sdk.action.SSO_AUTHORIZE").setPackage("com.sina.weibo");
        answer(g, request, Activity.RESULT_OK, new Intent().putExtra("uid", "wb-1")
                .putExtra("access_token", "wb-token").putExtra("expires_in", "3600"));
        JSONObject e = event(g, "eEventLogin");
        assertEquals(0, e.getInt("ret"));
        assertEquals(1, e.getJSONObject("data").getInt("userType"));
    }

    @Test
    public void loginWithWechat() throws Exception {
        Game g = start();
        install("com.tencent.mm", 1);
        openLogin(g);
        tapLoginType(g, 8);
        // WeChat answers through the game's WXEntryActivity
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        Bundle b = new Bundle();
        resp.toBundle(b);
        g.top().startActivity(new Intent().setClassName(g.top(), "com.pelrotia.game.cdkn.wxapi.WXEntryActivity").putExtras(b));
        g.settle();
        JSONObject e = event(g, "eEventLogin");
        assertEquals(0, e.getInt("ret"));
        assertEquals(8, e.getJSONObject("data").getInt("userType"));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        Game g = start();
        enterPhone(g, "13800000003");
        g.tap("tv_get_code");
        until(g, () -> SdkServer.lastSmsCode("13800000003") != null);
        String wrong = SdkServer.lastSmsCode("13800000003").equals("000000") ? "111111" : "000000";
        g.type("code", wrong);
        g.tap("btn_enter_game");
        until(g, () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("40302"));
        assertNull(last(g, "eEventLogin"));
        assertEquals("MDKLoginCodeAndPasswordActivity", top(g));
    }

    @Test
    public void emptyOrInvalidPhoneDoesNotGoOn() throws Exception {
        Game g = start();
        openLogin(g);
        assertTrue(!g.find("btn_enter_game").isEnabled());
        g.tap("btn_enter_game");
        g.waitFor(300);
        assertEquals("MDKLoginActivity", top(g));
        // eleven digits that are no mobile number: the tip shows and the screen stays
        g.type("phone", "23800000000");
        g.tap("btn_enter_game");
        g.waitFor(300);
        assertTrue(g.find("tv_tips").isShown());
        assertEquals("MDKLoginActivity", top(g));
    }

    @Test
    public void cancelLogin() throws Exception {
        Game g = start();
        openLogin(g);
        g.back();
        assertEquals(2, event(g, "eEventLogin").getInt("ret"));
        assertEquals("AppActivity", top(g));
    }

    @Test
    public void logoutReachesLua() throws Exception {
        Game g = start();
        guestLogin(g);
        g.run(SDK + "'logout',{},'()V')");
        assertEquals(1, event(g, "eEventLogout").getInt("ret"));
        assertTrue(!AuthManager.getInstance().isAuth());
    }

    @Test
    public void switchAccountFromUserCenterReachesLuaAsLogout() throws Exception {
        Game g = start();
        guestLogin(g);
        g.run(SDK + "'showUserCenter',{},'()V')");
        until(g, () -> centerPage(g) != null);
        Object page = centerPage(g);
        // the user center page's "switch account" link
        page.getClass().getMethod("switchAccount").invoke(page);
        g.settle();
        g.tap("id_dialog_confirm_btn");
        assertEquals(1, event(g, "eEventLogout").getInt("ret"));
        assertEquals("AppActivity", top(g));
    }

    @Test
    public void switchToTheWechatAccountOfThePhoneInTheUserCenter() throws Exception {
        Game g = start();
        enterPhone(g, "13800000011");
        g.tap("tv_get_code");
        until(g, () -> SdkServer.lastSmsCode("13800000011") != null);
        g.type("code", SdkServer.lastSmsCode("13800000011"));
        g.tap("btn_enter_game");
        event(g, "eEventLogin");
        // on another device the player's WeChat account binds the same phone
        String wechat = post("/login", "type=8&code=wx-code-11").getString("token");
        post("/smscode", "mobile=13800000011");
        post("/user/bind", "token=" + wechat + "&mobile=13800000011&code=" + SdkServer.lastSmsCode("13800000011"));
        g.run(SDK + "'showUserCenter',{},'()V')");
        until(g, () -> centerPage(g) != null);
        g.tap("usercenter_tab_persional");
        g.js("center_webview_layout", "aobj.switchAccount", "8");
        g.tap("id_dialog_confirm_btn");
        event(g, "eEventLogout");
        // the game logs in again, as the WeChat account
        g.strings.clear();
        g.run(SDK + "'login',{},'()V')");
        assertEquals(SdkServer.gameIdOf(wechat), event(g, "eEventLogin").getJSONObject("data").getString("userID"));
    }

    @Test
    public void bindGuestToPhone() throws Exception {
        Game g = start();
        guestLogin(g);
        g.run(SDK + "'bindMomo',{'s'},'(Ljava/lang/String;)V')");
        assertEquals("MDKActivitySecurityCenter", top(g));
        g.type("phone", "13800000004");
        g.tap("tv_get_code");
        until(g, () -> SdkServer.lastSmsCode("13800000004") != null);
        g.type("pwd", SdkServer.lastSmsCode("13800000004"));
        g.tap("btn_ok");
        assertEquals(1, event(g, "eEventBind").getInt("ret"));
        assertEquals(0, callInt(g, "isGuest"));
        assertEquals(1, callInt(g, "isBindMomo"));
    }

    @Test
    public void tokenExpiredReachesLua() throws Exception {
        Game g = start();
        g.top().sendBroadcast(new Intent(g.top().getPackageName() + ".com.talvetra.com.TOKEN"));
        assertEquals(0, event(g, "eEventToken").getInt("ret"));
    }

    // ---- rules, branches and error paths the jobs rest on ----

    /** Types the password on the password tab and taps its enter button: the views of the page on screen. */
    private static void typePassword(Game g, String password) {
        g.tap("rl_title_two");
        g.type("code", password);
        g.tap("btn_enter_game");
    }

    @Test
    public void wrongPasswordGoesOnToSmsVerificationThenClosesEveryLoginScreen() throws Exception {
        Game g = start();
        phoneAccount("13800000005", "secret123");
        enterPhone(g, "13800000005");
        typePassword(g, "wrongpass");
        until(g, () -> "MDKActivityLoginOther".equals(top(g)));
        assertNull(last(g, "eEventLogin"));
        g.tap("tv_get_code");
        until(g, () -> SdkServer.lastSmsCode("13800000005") != null);
        g.type("code", SdkServer.lastSmsCode("13800000005"));
        g.tap("btn_enter_game");
        assertEquals(0, event(g, "eEventLogin").getInt("ret"));
        until(g, () -> "AppActivity".equals(top(g)));
    }

    @Test
    public void loggedInPlayerIsLoggedInAgainWithoutAScreen() throws Exception {
        Game g = start();
        phoneAccount("13800000006", "secret123");
        enterPhone(g, "13800000006");
        typePassword(g, "secret123");
        String id = event(g, "eEventLogin").getJSONObject("data").getString("userID");
        until(g, () -> "AppActivity".equals(top(g)));
        g.strings.clear();
        g.run(SDK + "'login',{},'()V')");
        assertEquals(id, event(g, "eEventLogin").getJSONObject("data").getString("userID"));
        assertEquals("AppActivity", top(g));
    }

    @Test
    public void endedLoginLogsThePlayerOut() throws Exception {
        Game g = start();
        phoneAccount("13800000010", "secret123");
        enterPhone(g, "13800000010");
        typePassword(g, "secret123");
        SdkServer.endLogins(event(g, "eEventLogin").getJSONObject("data").getString("userID"));
        until(g, () -> "AppActivity".equals(top(g)));
        // the next request with the ended token (the SDK's own, or the login's check) logs out
        g.run(SDK + "'login',{},'()V')");
        assertEquals(1, event(g, "eEventLogout").getInt("ret"));
        assertTrue(!AuthManager.getInstance().isAuth());
    }

    @Test
    public void loggedInGuestBindsAPhoneFromTheGuestScreen() throws Exception {
        Game g = start();
        guestLogin(g);
        String id = event(g, "eEventLogin").getJSONObject("data").getString("userID");
        g.strings.clear();
        g.run(SDK + "'login',{},'()V')");
        until(g, () -> g.find("btn_bind") != null);
        g.tap("btn_bind");
        assertEquals("MDKActivityBind", top(g));
        g.type("phone", "13800000007");
        g.tap("tv_get_code");
        until(g, () -> SdkServer.lastSmsCode("13800000007") != null);
        g.type("pwd", SdkServer.lastSmsCode("13800000007"));
        g.tap("btn_enter_game");
        JSONObject e = event(g, "eEventLogin");
        assertEquals(id, e.getJSONObject("data").getString("userID"));
        assertEquals(6, e.getJSONObject("data").getInt("userType"));
        until(g, () -> "AppActivity".equals(top(g)));
        assertEquals(1, callInt(g, "isBindMomo"));
        // a bound player is offered no guest login any more
        g.run(SDK + "'logout',{},'()V')");
        openLogin(g);
        assertNull(loginButton(g.top().getWindow().getDecorView(), 3));
    }

    @Test
    public void thirdPartyClientsAbsentOrRefusingLogNobodyIn() throws Exception {
        Game g = start();
        openLogin(g);
        assertNull(loginButton(g.top().getWindow().getDecorView(), 8));
        // Weibo absent: its sign-in fails on the login screen
        tapLoginType(g, 1);
        assertEquals("MDKLoginActivity", top(g));
        // WeChat present, but the player refuses
        install("com.tencent.mm", 1);
        g.back();
        openLogin(g);
        tapLoginType(g, 8);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = -2;
        Bundle b = new Bundle();
        resp.toBundle(b);
        g.top().startActivity(new Intent().setClassName(g.top(), "com.pelrotia.game.cdkn.wxapi.WXEntryActivity").putExtras(b));
        g.waitFor(500);
        assertEquals("MDKLoginActivity", top(g));
        assertEquals(2, event(g, "eEventLogin").getInt("ret"));
        assertTrue(g.strings.stream().noneMatch(x -> x.contains("\"ret\":0")));
    }

    @Test
    public void bindingAPhoneOfAnotherAccountIsRefused() throws Exception {
        Game g = start();
        phoneAccount("13800000008", "secret123");
        guestLogin(g);
        g.run(SDK + "'bindMomo',{'s'},'(Ljava/lang/String;)V')");
        g.type("phone", "13800000008");
        g.tap("tv_get_code");
        until(g, () -> SdkServer.lastSmsCode("13800000008") != null);
        g.type("pwd", SdkServer.lastSmsCode("13800000008"));
        g.tap("btn_ok");
        until(g, () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("已绑定其他帐号"));
        assertNull(last(g, "eEventBind"));
        assertEquals(1, callInt(g, "isGuest"));
    }

    @Test
    public void boundPlayerIsNotOfferedBinding() throws Exception {
        Game g = start();
        enterPhone(g, "13800000009");
        g.tap("tv_get_code");
        until(g, () -> SdkServer.lastSmsCode("13800000009") != null);
        g.type("code", SdkServer.lastSmsCode("13800000009"));
        g.tap("btn_enter_game");
        event(g, "eEventLogin");
        until(g, () -> "AppActivity".equals(top(g)));
        assertEquals(0, callInt(g, "isGuest"));
        g.run(SDK + "'bindMomo',{'s'},'(Ljava/lang/String;)V')");
        assertEquals("AppActivity", top(g));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("绑定失败"));
    }

    @Test
    public void titleBackCancelsLogin() throws Exception {
        Game g = start();
        openLogin(g);
        g.tap("btn_back");
        assertEquals(2, event(g, "eEventLogin").getInt("ret"));
        until(g, () -> "AppActivity".equals(top(g)));
        // and the game may ask again
        openLogin(g);
        assertEquals("MDKLoginActivity", top(g));
    }

    @Test
    public void announcementComesBeforeTheLoginScreen() throws Exception {
        Game g = start();
        SdkServer.setNotice("tip");
        g.run(SDK + "'login',{},'()V')");
        until(g, () -> "MDKActivityAnnoucement".equals(top(g)));
        // the page's close button
        Object page = shadowOf(findWeb(g.top().getWindow().getDecorView())).getJavascriptInterface("aobj");
        java.lang.reflect.Method close = page.getClass().getMethod("onWindowClose", String.class);
        close.setAccessible(true);
        close.invoke(page, "");
        g.settle();
        until(g, () -> "MDKLoginActivity".equals(top(g)));
        assertNull(last(g, "eEventLogin"));
    }

    @Test
    public void backOnTheAnnouncementGoesOnToTheLoginScreen() throws Exception {
        Game g = start();
        SdkServer.setNotice("tip");
        g.run(SDK + "'login',{},'()V')");
        until(g, () -> "MDKActivityAnnoucement".equals(top(g)));
        g.back();
        assertEquals("MDKLoginActivity", top(g));
        g.back();
        assertEquals("AppActivity", top(g));
    }

    @Test
    public void forcedAnnouncementRefusesLogin() throws Exception {
        Game g = start();
        SdkServer.setNotice("stop");
        g.run(SDK + "'login',{},'()V')");
        assertEquals(1, event(g, "eEventLogin").getInt("ret"));
    }

    @Test
    public void comingBackFromWechatWithoutAnAnswerClosesTheLoginProgress() throws Exception {
        Game g = start();
        install("com.tencent.mm", 1);
        openLogin(g);
        tapLoginType(g, 8);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the player leaves for WeChat and switches back to the game without signing in
        Activity login = g.top();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(login);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(login);
        g.settle();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("MDKLoginActivity", top(g));
    }

    /** An SMS-DELIVER PDU in UCS2, as the phone's radio hands it over. */
    private static byte[] smsPdu(String from, String text) throws Exception {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        o.write(new byte[] {0, 4, (byte) from.length(), (byte) 0x81});
        String d = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < d.length(); i += 2) {
            o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
        }
        o.write(new byte[] {0, 8, 0x62, 0x21, 0x61, 0x02, 0, 0, 0});
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        o.write(ud.length);
        o.write(ud);
        return o.toByteArray();
    }

    @Test
    public void smsCodeFillsTheCodeField() throws Exception {
        Game g = start();
        enterPhone(g, "13800000011");
        g.tap("tv_get_code");
        until(g, () -> SdkServer.lastSmsCode("13800000011") != null);
        String code = SdkServer.lastSmsCode("13800000011");
        g.top().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsPdu("10690001", "您的验证码是" + code + "，5分钟内有效")}));
        g.settle();
        assertEquals(code, ((EditText) g.find("code")).getText().toString());
        // digits of a longer number in the text are not the code
        g.top().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsPdu("10690001", "订单20261217的验证码是" + code)}));
        g.settle();
        assertEquals(code, ((EditText) g.find("code")).getText().toString());
        g.tap("btn_enter_game");
        assertEquals(0, event(g, "eEventLogin").getInt("ret"));
    }

    @Test
    public void agreementLinkOpensTheAgreementAndItsBackReturns() throws Exception {
        Game g = start();
        openLogin(g);
        android.widget.TextView link = (android.widget.TextView) g.find("tv_user_protocel");
        android.text.Spanned text = (android.text.Spanned) link.getText();
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(link);
        g.settle();
        assertEquals("MDKActivityUserprotol", top(g));
        g.tap("btn_back");
        assertEquals("MDKLoginActivity", top(g));
    }

    @Test
    public void playerWhoCannotLogInSendsAnAccountAppeal() throws Exception {
        Game g = start();
        enterPhone(g, "13800000012");
        g.tap("tv_meet_questions");
        assertEquals("MDKActivityLoginOther", top(g));
        g.tap("tv_account_appeal");
        // the form is added over the help page, which must not show through
        assertEquals(android.graphics.PixelFormat.OPAQUE, ((View) g.find("et_account_dedcription").getParent()).getBackground().getOpacity());
        g.type("et_account_dedcription", "收不到验证码");
        g.type("et_contact_information_dedcription", "qq 12345");
        g.tap("btn_submmit");
        until(g, () -> !SdkServer.feedback().isEmpty());
        assertEquals("收不到验证码qq 12345", SdkServer.feedback().get(0).get("desc"));
        assertEquals("4", SdkServer.feedback().get(0).get("type"));
        until(g, () -> g.find("tv_account_appeal") != null && g.find("tv_account_appeal").isShown());
    }
}
