package com.talvetra.gamesdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talvetra.gamesdk.bean.DropzoneInfo;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.widget.HandyButton;
import com.talvetra.gamesdk.widget.listview.PullUpLoadMoreListView;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import runner.Game;
import stubserver.SdkServer;

/** The personal center, security center, customer service and community screens, from the game's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CenterJobsTest.PostingWebView.class)
public class CenterJobsTest {

    /** Records each page a WebView posts to, with its form data (WebView.postUrl has no Robolectric shadow). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static final List<String[]> posts = new ArrayList<String[]>();

        @Implementation
        protected void postUrl(String url, byte[] data) {
            posts.add(new String[] {url, new String(data, StandardCharsets.UTF_8)});
        }
    }

    static final String SDK = "luaj.callStaticMethod('com/talvetra/SdkAdapter',";
    static final String PHONE = "13800000000";

    /** Lets time pass until the condition holds (at most 5 s), as a player waits for a screen. */
    static void until(Game g, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            g.waitFor(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the game with a fresh server and logs in with a phone number and its SMS code. */
    static Game login() {
        SdkServer.reset();
        PostingWebView.posts.clear();
        Game g = new Game(null).start();
        g.run(SDK + "'registerHandler',{function(s) end},'(I)V')");
        g.run(SDK + "'logout',{},'()V')");
        g.run(SDK + "'login',{},'()V')");
        until(g, () -> g.find("phone") != null);
        g.type("phone", PHONE);
        g.tap("btn_enter_game");
        until(g, () -> g.find("tv_get_code") != null);
        g.tap("tv_get_code");
        until(g, () -> SdkServer.lastSmsCode(PHONE) != null);
        g.type("code", SdkServer.lastSmsCode(PHONE));
        g.tap("btn_enter_game");
        until(g, () -> last(g).contains("登录成功") && g.top() instanceof AppActivity);
        return g;
    }

    /** Opens the user center once its page is set up. */
    static WebViewInterface userCenter(Game g) {
        g.run(SDK + "'showUserCenter',{},'()V')");
        until(g, () -> aobj(g, "center_webview_layout") != null);
        return aobj(g, "center_webview_layout");
    }

    static String last(Game g) {
        return g.strings.get(g.strings.size() - 1);
    }

    /** The form data of the last post to a page whose address starts so, or null. */
    static String posted(String url) {
        for (int i = PostingWebView.posts.size() - 1; i >= 0; i--) {
            if (PostingWebView.posts.get(i)[0].startsWith(url)) {
                return PostingWebView.posts.get(i)[1];
            }
        }
        return null;
    }

    /** The page's "aobj" bridge: a page calls its methods as a test does here. */
    static WebViewInterface aobj(Game g, String webViewId) {
        WebView page = (WebView) g.find(webViewId);
        return page == null ? null : (WebViewInterface) shadowOf(page).getJavascriptInterface("aobj");
    }

    /** Whether the page of that WebView keeps a link to this address away from itself (and its bridge). */
    static boolean sendsOut(Game g, String webViewId, String url) {
        WebView page = (WebView) g.find(webViewId);
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /** Opens the user center and has its page ask for the SDK page of this fly type. */
    static Game centerPage(String type) {
        return centerPage(login(), type);
    }

    static Game centerPage(Game g, String type) {
        userCenter(g).goToMomoClient("{\"type\":\"" + type + "\"}");
        until(g, () -> g.top() instanceof MDKActivitySecurityCenter);
        return g;
    }

    static <T> T fragment(Game g, Class<T> cls) {
        for (Fragment f : ((FragmentActivity) g.top()).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    static String text(Game g, String id) {
        return ((TextView) g.find(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs a page's call and what it posts, and returns the activity it started (the runner starts none here). */
    static Intent startedBy(Runnable call) {
        call.run();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** A form post to the server stand-in with the player's token, to read or prepare what the server holds. */
    static JSONObject server(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sdk.server") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write((form + "&appID=" + AuthManager.getInstance().getAppid() + "&token="
                + AuthManager.getInstance().getToken()).getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    // ---- one test a job ----

    @Test public void userCenterOpensFromTheGame() {
        Game g = login();
        userCenter(g);
        assertTrue(g.top() instanceof MDKNewPersionalCenterActivity);
        String page = posted("https://game.example/sdk/usercenter/index");
        assertTrue(page.contains("&token=" + AuthManager.getInstance().getToken() + "&"));
        assertTrue(page.contains("&userType=6&"));
    }

    @Test public void communityOpensFromTheGame() {
        Game g = login();
        g.run(SDK + "'lunchToTieBar',{},'()I')");
        assertTrue(g.top() instanceof MDKNewPersionalCenterActivity);
        assertTrue(g.find("usercenter_tab_community").isSelected());
        assertTrue(posted("https://game.example/sdk/community/index").contains("&token=" + AuthManager.getInstance().getToken() + "&"));
    }

    @Test public void feedbackOpensWithTheFaqAndItsDetail() {
        Game g = login();
        g.run(SDK + "'openFeedBack',{},'()V')");
        assertTrue(g.find("usercenter_tab_feedback").isSelected());
        ListView list = (ListView) g.find("common_question_listView");
        until(g, () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(list.getChildAt(1), 1, 1);
        g.settle();
        assertTrue(g.top() instanceof MDKWebQuestionDetailActivity);
        assertTrue(posted("https://www.talvetra.com/feedback/list/?action=gameFaqDetail").contains("issue_id=2&"));
    }

    @Test public void submitQuestionPage() {
        Game g = login();
        g.run(SDK + "'openFeedBack',{},'()V')");
        g.tap("submit_question_layout");
        assertTrue(g.top() instanceof MDKWebFeedbackActivity);
        assertTrue(posted(FeedbackUrls.SHOW_FIRST_PAGE_URL).contains("token=" + AuthManager.getInstance().getToken() + "&"));
    }

    @Test public void myQuestionsPage() {
        Game g = login();
        g.run(SDK + "'openFeedBack',{},'()V')");
        g.tap("my_question_layout");
        assertTrue(g.top() instanceof MDKWebMyQuestionsActivity);
        assertTrue(posted("https://www.gamesdk.example/feedback/list/?action=indexForGame").contains("&momoid=10001&"));
    }

    @Test public void editNameAgeAndSexAndSave() throws Exception {
        Game g = centerPage("5");
        g.tap("user_info_sweety_name_layout");
        g.type("input_sweety_name_edit", "小明");
        g.back();
        g.tap("user_info_age_layout");
        assertEquals(text(g, "user_info_age_name_tv") + "岁", text(g, "userinfo_age"));
        // a tap low on the year wheel turns it two years on
        View year = g.find("year");
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            year.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, year.getWidth() / 2f, year.getHeight() - 1, 0));
        }
        View screen = year.getRootView(); // the wheel turns as frames are drawn
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            g.waitFor(20);
            screen.draw(frame);
        }
        g.back();
        g.tap("user_info_sex_layout");
        g.tap("weman_sex_layout");
        g.back();
        assertEquals("小明", text(g, "user_info_sweety_name_tv"));
        assertEquals("女", text(g, "user_info_sex_name_tv"));
        g.tap("mdk_save_widget");
        until(g, () -> g.find("id_dialog_confirm_btn") != null);
        PostingWebView.posts.clear();
        g.tap("id_dialog_confirm_btn");
        JSONObject me = server("/sdk/profile/me", "");
        assertEquals("小明", me.getString("name"));
        assertEquals("F", me.getString("gender"));
        assertEquals("2002-1-1", me.getString("birthday"));
        // back in the user center, its page is loaded again
        assertTrue(g.top() instanceof MDKNewPersionalCenterActivity);
        assertNotNull(posted("https://game.example/sdk/usercenter/index"));
    }

    @Test public void loginVerifyAndPasswordInTheSecurityCenter() throws Exception {
        Game g = centerPage("1003");
        assertEquals("138****0000", text(g, "tv_is_binded"));
        g.tap("tb_verify");
        until(g, () -> "设置成功".equals(toast()));
        assertEquals(2, server("/sdk/profile/mobile", "").getInt("chg_device_sms"));
        g.tap("rl_change_phone");
        g.tap("tv_get_code");
        until(g, () -> SdkServer.lastSmsCode(PHONE) != null);
        g.type("pwd", "secret123");
        g.type("code", SdkServer.lastSmsCode(PHONE));
        g.tap("btn_ok");
        until(g, () -> fragment(g, FragmentSecurityChangePwd.class) == null);
        assertTrue(server("/login", "type=6&mobile=" + PHONE + "&password=secret123").has("token"));
        g.tap("rl_bind_phone");
        assertEquals("138****0000", text(g, "tv_phone_binded"));
    }

    // ---- rules and error paths the jobs rest on ----

    @Test public void ageEditorOpensWithoutABirthday() {
        Game g = centerPage("5");
        AuthManager.getInstance().getPersional().setBirthday("");
        g.tap("user_info_age_layout");
        assertNotNull(g.find("year"));
    }

    @Test public void discardedProfileEditsAreTakenBack() {
        Game g = centerPage("5");
        g.tap("user_info_sweety_name_layout");
        g.type("input_sweety_name_edit", "小明");
        g.back();
        g.tap("user_info_sex_layout");
        g.tap("weman_sex_layout");
        g.back();
        g.tap("titlebar_back_btn");
        g.tap("id_dialog_confirm_btn");
        assertEquals("玩家10001", AuthManager.getInstance().getPersional().getName());
        assertEquals(MDKSexType.Unknown, AuthManager.getInstance().getPersional().getSexType());
    }

    @Test public void anEmptyNameKeepsTheOldName() throws Exception {
        Game g = centerPage("5");
        g.tap("user_info_sweety_name_layout");
        g.type("input_sweety_name_edit", "小明");
        g.tap("clear_text_img");
        g.back();
        assertEquals("玩家10001", text(g, "user_info_sweety_name_tv"));
        g.tap("mdk_save_widget");
        until(g, () -> g.find("id_dialog_confirm_btn") != null);
        assertEquals("玩家10001", server("/sdk/profile/me", "").getString("name"));
    }

    @Test public void backFromTheSexEditorWithoutAChoiceKeepsTheSex() {
        Game g = centerPage("5"); // a new player's sex is unknown
        g.tap("user_info_sex_layout");
        assertEquals(View.GONE, g.find("man_sex_check_img").getVisibility());
        assertEquals(View.GONE, g.find("weman_sex_check_img").getVisibility());
        g.tap("titlebar_back_btn");
        assertNull(fragment(g, FragmentUserSex.class));
        assertEquals("男", text(g, "user_info_sex_name_tv"));
        assertEquals(MDKSexType.Unknown, AuthManager.getInstance().getPersional().getSexType());
    }

    @Test public void changePasswordNeedsAllFieldsAndTheRightCode() {
        Game g = centerPage("1003");
        g.tap("rl_change_phone");
        g.type("pwd", "secret123");
        g.tap("btn_ok");
        assertEquals("请填写完整信息", toast());
        g.type("code", "000000");
        g.tap("btn_ok");
        until(g, () -> String.valueOf(toast()).contains("验证码错误"));
        assertNotNull(fragment(g, FragmentSecurityChangePwd.class));
    }

    static void tapGuestButton(View v) {
        if (v instanceof HandyButton && ((HandyButton) v).getType() == 3) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                tapGuestButton(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    @Test public void guestBindsAPhoneInTheSecurityCenter() throws Exception {
        SdkServer.reset();
        Game g = new Game(null).start();
        g.run(SDK + "'registerHandler',{function(s) end},'(I)V')");
        g.run(SDK + "'logout',{},'()V')");
        g.run(SDK + "'login',{},'()V')");
        until(g, () -> g.find("phone") != null);
        tapGuestButton(g.top().getWindow().getDecorView());
        g.tap("btn_enter_game");
        until(g, () -> last(g).contains("\"userType\":3") && g.top() instanceof AppActivity);
        userCenter(g).goToMomoClient("{\"type\":\"1003\"}");
        until(g, () -> g.find("rl_bind_phone") != null);
        // without a phone the server refuses login verification: the switch goes back
        g.tap("tb_verify");
        until(g, () -> "设置失败".equals(toast()));
        assertFalse(((ToggleButton) g.find("tb_verify")).isChecked());
        g.tap("rl_bind_phone");
        g.type("phone", "13900000001");
        g.tap("tv_get_code");
        until(g, () -> SdkServer.lastSmsCode("13900000001") != null);
        g.type("pwd", SdkServer.lastSmsCode("13900000001"));
        g.tap("btn_ok");
        until(g, () -> fragment(g, FragmentSecurityBindSuccess.class) != null);
        assertEquals("13900000001", server("/sdk/profile/mobile", "").getString("result"));
        // then a password, with the code of the binding
        g.type("pwd", "secret123");
        g.tap("btn_ok");
        until(g, () -> "设置密码成功".equals(toast()));
        assertTrue(server("/login", "type=6&mobile=13900000001&password=secret123").has("token"));
    }

    @Test public void tradeRecordsPageByPageWithFeedback() throws Exception {
        Game g = login();
        for (int i = 0; i < 24; i++) {
            server("/sdk/product/info", "productID=1001");
        }
        String paid = server("/sdk/product/info", "productID=1003").getString("trade_no");
        server("/sdk/product/sign", "trade_no=" + paid + "&channel=hpay");
        SdkServer.setCarrierPays(true);
        server("/sdk/product/pay", "trade_no=" + paid + "&code=" + SdkServer.lastSmsCode(PHONE));
        SdkServer.setCarrierPays(false);
        userCenter(g).goToMomoClient("{\"type\":\"4\"}");
        until(g, () -> g.find("trade_record_listView") != null && ((ListView) g.find("trade_record_listView")).getFooterViewsCount() > 0);
        PullUpLoadMoreListView list = (PullUpLoadMoreListView) g.find("trade_record_listView");
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        // the player scrolls to the end of the list: the next page is added
        list.onScroll(list, 0, list.getCount(), list.getCount());
        list.onScrollStateChanged(list, PullUpLoadMoreListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(g, () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 25);
        list.performItemClick(null, 0, 0);
        g.settle();
        assertEquals("月卡", text(g, "product_name_tv"));
        assertEquals("已成功", text(g, "trade_state_tv"));
        g.tap("trade_feedback_btn");
        g.tap("trade_feedback_btn");
        assertEquals("请输入问题描述", toast());
        assertTrue(SdkServer.feedback().isEmpty());
        g.type("trade_feedback_msg_edit", "没到账");
        g.tap("trade_feedback_btn");
        until(g, () -> "反馈成功，我们会尽快处理您的问题".equals(toast()));
        String desc = SdkServer.feedback().get(0).get("desc");
        assertTrue(desc, desc.startsWith("没到账\n / 月卡 / 25.0元 / 已成功 / ") && desc.endsWith(" / " + paid));
    }

    @Test public void messageCenterPageAndItsCalls() {
        Game g = centerPage("3");
        assertNotNull(fragment(g, FragmentMsgCenter.class));
        assertTrue(posted("https://game.example/sdk/forum/message").startsWith("userid=10001&"));
        WebViewInterface page = aobj(g, "mdk_msgcenter_webview");
        Intent browser = startedBy(() -> page.gotoBro("{\"url\":\"https://game.example/news/1\"}"));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://game.example/news/1", browser.getDataString());
        g.settle();
        PostingWebView.posts.clear();
        page.reload();
        g.settle();
        assertNotNull(posted("https://game.example/sdk/forum/message"));
        page.processGoto("{\"param\":\"[goto|updatePwd|请修改密码|" + PHONE + "]\"}");
        g.settle();
        assertNotNull(fragment(g, FragmentSecurityChangePwd.class));
        assertTrue(text(g, "tv_tps").contains("请修改密码"));
        g.back();
        page.goToSDKClient("{\"type\":\"1\",\"url\":\"https://game.example/fly\"}");
        g.settle();
        assertNotNull(fragment(g, FragmentCenterTips.class));
    }

    @Test public void communityPostDetailAndItsCalls() {
        Game g = login();
        g.run(SDK + "'lunchToTieBar',{},'()I')");
        WebViewInterface community = aobj(g, "webview");
        PostingWebView.posts.clear();
        community.reload();
        g.settle();
        assertNotNull(posted("https://game.example/sdk/community/index"));
        community.directGoto("{\"param\":\"[post|https://game.example/forum/post/8]\"}");
        g.settle();
        assertNotNull(fragment(g, FragmentTiebaDetail.class));
        assertTrue(posted("https://game.example/forum/post/8").contains("&token=" + AuthManager.getInstance().getToken() + "&"));
        assertFalse(sendsOut(g, "webview", "https://game.example/forum/post/7"));
        assertTrue(sendsOut(g, "webview", "https://elsewhere.example/post/8"));
        aobj(g, "webview").directGoto("{\"param\":\"[post|https://game.example/forum/post/9]\"}");
        g.settle();
        assertTrue(g.top() instanceof MDKActivityDirectGoto);
        assertNotNull(posted("https://game.example/forum/post/9"));
        g.back();
        g.back();
        community.goToSDKClient("{\"type\":\"1003\"}");
        g.settle();
        assertNotNull(fragment(g, FragmentSecurityCenter.class));
    }

    @Test public void myPostsPageAndAPost() {
        Game g = centerPage("1004");
        assertNotNull(fragment(g, FragmentMyTieba.class));
        assertTrue(posted("https://game.example/sdk/forum/mypost").contains("&token=" + AuthManager.getInstance().getToken() + "&"));
        aobj(g, "center_webview_layout").directGoto("{\"param\":\"[post|https://game.example/forum/post/10]\"}");
        g.settle();
        assertNotNull(fragment(g, FragmentTiebaDetail.class));
        assertNotNull(posted("https://game.example/forum/post/10"));
    }

    @Test public void userCenterPageCallsAndLogout() {
        Game g = login();
        WebViewInterface page = userCenter(g);
        PostingWebView.posts.clear();
        page.reload();
        g.settle();
        assertNotNull(posted("https://game.example/sdk/usercenter/index"));
        page.directGoto("{\"param\":\"[post|https://game.example/forum/post/11]\"}");
        g.settle();
        assertTrue(g.top() instanceof MDKActivityDirectGoto);
        assertNotNull(posted("https://game.example/forum/post/11"));
        assertFalse(sendsOut(g, "webview", "https://game.example/forum/post/12"));
        assertTrue(sendsOut(g, "webview", "https://elsewhere.example/"));
        g.back();
        page.directGoto("{\"param\":\"[post\"}");
        g.settle();
        assertTrue(g.top() instanceof MDKNewPersionalCenterActivity);
        page.switchAccount();
        g.tap("id_dialog_confirm_btn");
        assertTrue(g.top() instanceof AppActivity);
        assertTrue(last(g).contains("eEventLogout"));
    }

    static int floatingSwitch(Game g) {
        return ((DropzoneInfo) SharedPreferencesUtil.getObject(g.top(), "dropzone_info_key", "dropzone_info_filename")).getDropzoneSwitch();
    }

    @Test public void settingsFloatingWindowSwitch() {
        Game g = login();
        // the floating window's switch arrives from the server after the login
        until(g, () -> SharedPreferencesUtil.getObject(g.top(), "dropzone_info_key", "dropzone_info_filename") != null);
        centerPage(g, "1005");
        ToggleButton floating = (ToggleButton) g.find("tb_popwindow");
        // checked is "floating window off" (1), unchecked "on" (2); turning it off asks first
        assertEquals(floatingSwitch(g) == 1, floating.isChecked());
        for (int i = 0; i < 2; i++) {
            g.tap("tb_popwindow");
            if (floating.isChecked()) {
                g.tap("id_dialog_confirm_btn");
            }
            assertEquals(floating.isChecked() ? 1 : 2, floatingSwitch(g));
        }
    }

    @Test public void tipsPageOffersTheClient() {
        Game g = login();
        userCenter(g).goToMomoClient("{\"type\":\"1\",\"url\":\"https://game.example/fly\"}");
        g.settle();
        assertNotNull(fragment(g, FragmentCenterTips.class));
        assertEquals("安装陌陌客户端即可:", text(g, "textView1"));
        Intent download = startedBy(() -> g.find("mdk_tips_button").performClick());
        assertEquals(Intent.ACTION_VIEW, download.getAction());
    }
}
