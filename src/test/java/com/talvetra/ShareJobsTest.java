package com.talvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrotia.game.cdkn.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.talvetra.gamesdk.activity.MDKActivityWeiboShareActivity;
import com.talvetra.gamesdk.activity.MDKShareMomoActivity;
import com.talvetra.gamesdk.bean.MDKSocietyShareImageObject;
import com.talvetra.gamesdk.http.manager.AuthManager;
import com.talvetra.gamesdk.widget.HandyButton;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import runner.Game;
import stubserver.SdkServer;

/** Sharing through SdkAdapter.shareText/shareImage/shareWebPage, played from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private static final String SDK = "luaj.callStaticMethod('com/talvetra/SdkAdapter',";

    private static Game start() {
        SdkServer.reset();
        Game g = new Game(null).start();
        AuthManager.getInstance().logout();
        g.run(SDK + "'registerHandler',{function(s) end},'(I)V')");
        g.run(SDK + "'login',{},'()V')");
        until(g, () -> g.find("phone") != null);
        return g;
    }

    /** Logs in with a phone number and its SMS code, and waits for the share switches. */
    private static Game login() {
        Game g = start();
        g.type("phone", "13800000000");
        g.tap("btn_enter_game");
        until(g, () -> g.find("tv_get_code") != null);
        g.tap("tv_get_code");
        until(g, () -> SdkServer.lastSmsCode("13800000000") != null);
        g.type("code", SdkServer.lastSmsCode("13800000000"));
        g.tap("btn_enter_game");
        return loggedIn(g);
    }

    /** Logs in through the Momo web page (the Momo client is absent). */
    private static Game momoLogin() {
        Game g = start();
        HandyButton b = find(g.top().getWindow().getDecorView(), HandyButton.class, v -> v.getType() == 4);
        if (!b.isShown()) {
            g.tap("mdk_ic_right_arrow");
        }
        b.performClick();
        g.settle();
        WebView w = find(g.top().getWindow().getDecorView(), WebView.class, v -> true);
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://oauth.provider.example/cb?action=ssoLogin&code=web-1&state="
                + Uri.parse(shadowOf(w).getLastLoadedUrl()).getQueryParameter("state"));
        return loggedIn(g);
    }

    private static Game loggedIn(Game g) {
        until(g, () -> g.top() instanceof AppActivity && !g.strings.isEmpty()
                && RuntimeEnvironment.getApplication().getSharedPreferences("sharemomo", 0).contains("key_wechat_a"));
        g.strings.clear();
        return g;
    }

    private static String me() {
        return SdkServer.gameIdOf(AuthManager.getInstance().getToken());
    }

    private static void until(Game g, BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            g.waitFor(40);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Calls SdkAdapter's method with these String arguments, as the game's Lua does. */
    private static void call(Game g, String method, String... args) {
        StringBuilder lua = new StringBuilder(SDK + "'" + method + "',{");
        StringBuilder sig = new StringBuilder("(");
        for (String a : args) {
            lua.append("'").append(a).append("',");
            sig.append("Ljava/lang/String;");
        }
        g.run(lua.append("},'").append(sig).append(")V')").toString());
    }

    private static void shareText(Game g, String type, String remoteId) {
        call(g, "shareText", type, "hello", "summary", remoteId, "cb1");
    }

    private static void shareImage(Game g, String type, String path, String remoteId) {
        call(g, "shareImage", type, "title", "hello", "summary", path, remoteId, "cb1");
    }

    private static void shareWebPage(Game g, String type, String path) {
        call(g, "shareWebPage", type, "title", "hello", "summary", "about", "http://game.example/p", path, "", "cb1");
    }

    /** Every eEventShare that reached Lua. */
    private static List<JSONObject> shares(Game g) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        synchronized (g.strings) {
            for (String s : g.strings) {
                if (s.contains("\"eEventShare\"")) {
                    out.add(new JSONObject(s));
                }
            }
        }
        return out;
    }

    /** Waits for the one share event and returns "ret msg". */
    private static String result(Game g) throws Exception {
        until(g, () -> g.strings.stream().anyMatch(s -> s.contains("\"eEventShare\"")));
        g.waitFor(200);
        List<JSONObject> all = shares(g);
        assertEquals(all.toString(), 1, all.size());
        return all.get(0).getInt("ret") + " " + all.get(0).getString("msg");
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat answers the share: it starts the game's WXEntryActivity with its response. */
    private static void wechatAnswers(Game g, int code) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        Activity top = g.top();
        top.startActivity(new Intent(top, WXEntryActivity.class).putExtras(b));
        g.settle();
    }

    /** Weibo answers: it starts the share activity with its answer. */
    private static void weiboAnswers(Game g, int code) throws Exception {
        g.settle();
        Activity top = g.top();
        assertTrue(top instanceof MDKActivityWeiboShareActivity);
        BaseResponse r = new BaseResponse();
        r.errCode = code;
        Bundle b = new Bundle();
        r.toBundle(b);
        top.startActivity(new Intent(top, MDKActivityWeiboShareActivity.class).putExtras(b));
        g.settle();
    }

    /** The player leaves the game and comes back to it. */
    private static void leaveAndReturn(Game g) {
        Activity game = g.top();
        new Instrumentation().callActivityOnPause(game);
        new Instrumentation().callActivityOnResume(game);
        g.settle();
    }

    private static String image() throws Exception {
        File f = File.createTempFile("share", ".png");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** The last share panel shown. */
    private static PopupWindow panel() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The shown panel's button over that label, or null. */
    private static View panelButton(String label) {
        assertTrue(panel().isShowing());
        TextView t = find(panel().getContentView(), TextView.class, v -> label.equals(v.getText().toString()));
        return t == null ? null : ((ViewGroup) t.getParent()).getChildAt(0);
    }

    private interface Match<T> {
        boolean test(T v);
    }

    private static <T extends View> T find(View v, Class<T> type, Match<T> match) {
        if (type.isInstance(v) && match.test(type.cast(v))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- the jobs ----

    @Test
    public void shareTextToMomoFeed() throws Exception {
        Game g = login();
        shareText(g, "7", "");
        assertEquals("0 分享成功", result(g));
    }

    @Test
    public void shareTextToMomoUser() throws Exception {
        Game g = login();
        shareText(g, "5", SdkServer.addPlayer("bob", "M", null, null));
        assertEquals("0 分享成功", result(g));
    }

    @Test
    public void shareTextToMomoGroup() throws Exception {
        Game g = login();
        shareText(g, "6", SdkServer.addGroup(me(), "club"));
        assertEquals("0 分享成功", result(g));
    }

    @Test
    public void shareImageFileToMomoFeed() throws Exception {
        Game g = login();
        shareImage(g, "7", image(), "");
        assertEquals("0 分享成功", result(g));
    }

    @Test
    public void shareDefaultImageToMomoFeed() throws Exception {
        Game g = login();
        shareImage(g, "7", "", "");
        assertEquals("0 分享成功", result(g));
    }

    @Test
    public void shareTextToWechatFriend() throws Exception {
        Game g = login();
        install("com.tencent.mm");
        shareText(g, "3", "");
        wechatAnswers(g, 0);
        assertEquals("0 分享成功", result(g));
    }

    @Test
    public void shareImageFileToWechatTimeline() throws Exception {
        Game g = login();
        install("com.tencent.mm");
        shareImage(g, "4", image(), "");
        wechatAnswers(g, 0);
        assertEquals("0 分享成功", result(g));
    }

    @Test
    public void shareWebPageWithDefaultImageToWechatFriend() throws Exception {
        Game g = login();
        install("com.tencent.mm");
        shareWebPage(g, "3", "");
        wechatAnswers(g, 0);
        assertEquals("0 分享成功", result(g));
    }

    @Test
    public void shareTextToWeiboRepost() throws Exception {
        Game g = login();
        install("com.sina.weibo");
        shareText(g, "1", "");
        weiboAnswers(g, 0);
        assertEquals("0 分享成功", result(g));
    }

    @Test
    public void shareImageFileToWeiboRepost() throws Exception {
        Game g = login();
        install("com.sina.weibo");
        shareImage(g, "1", image(), "");
        weiboAnswers(g, 0);
        assertEquals("0 分享成功", result(g));
    }

    @Test
    public void imageShareKeepsItsIdsThroughAParcel() {
        MDKSocietyShareImageObject image = new MDKSocietyShareImageObject();
        image.setContent("text");
        image.setRomoteid("r1");
        image.setCallbackid("cb1");
        image.setSumm("summary");
        Parcel parcel = Parcel.obtain();
        image.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MDKSocietyShareImageObject back = MDKSocietyShareImageObject.CREATOR.createFromParcel(parcel);
        assertEquals("text r1 cb1 summary", back.getContent() + " " + back.getRomoteid() + " " + back.getCallbackid() + " " + back.getSumm());
    }

    @Test
    public void shareWebPageToWeiboRepost() throws Exception {
        Game g = login();
        install("com.sina.weibo");
        shareWebPage(g, "1", image());
        weiboAnswers(g, 0);
        assertEquals("0 分享成功", result(g));
    }

    /** Weibo's private-message screen reports back by broadcast; a cancel (2) comes back without an action. */
    private static void weiboContactAnswers(Game g, int resultCode) {
        g.settle();
        Bundle b = new Bundle();
        b.putInt("resultCode", resultCode);
        if (resultCode != 2) {
            b.putInt("actionCode", 0);
        }
        g.top().sendBroadcast(new Intent("extend_third_share_result").putExtras(b));
        g.settle();
    }

    @Test
    public void shareWebPageToWeiboContact() throws Exception {
        Game g = login();
        install("com.sina.weibo");
        shareWebPage(g, "2", image());
        weiboContactAnswers(g, 0);
        assertEquals("0 分享成功", result(g));
        assertTrue(g.top() instanceof AppActivity);
    }

    @Test
    public void sharePanelToWechatFriend() throws Exception {
        Game g = login();
        install("com.tencent.mm");
        shareWebPage(g, "100", "");
        panelButton("微信好友").performClick();
        g.settle();
        assertFalse(panel().isShowing());
        wechatAnswers(g, 0);
        assertEquals("0 分享成功", result(g));
    }

    @Test
    public void sharePanelToMomoFriend() throws Exception {
        Game g = momoLogin();
        String bob = SdkServer.addPlayer("bob", "M", null, null);
        SdkServer.makeFriends(me(), bob);
        shareText(g, "100", "");
        panelButton("陌陌好友").performClick();
        until(g, () -> g.top() instanceof MDKShareMomoActivity && g.find("fragment_share_listview") != null
                && ((ListView) g.find("fragment_share_listview")).getCount() == 1);
        ListView friends = (ListView) g.find("fragment_share_listview");
        friends.performItemClick(null, 0, 0);
        assertEquals("0 分享成功", result(g));
        assertTrue(g.top() instanceof AppActivity);
    }

    @Test
    public void sharePanelToMomoGroup() throws Exception {
        Game g = momoLogin();
        SdkServer.addGroup(me(), "club");
        shareText(g, "100", "");
        panelButton("陌陌好友").performClick();
        until(g, () -> g.top() instanceof MDKShareMomoActivity);
        g.tap("usercenter_tab_community");
        // the group page's list (both pages stay laid out side by side)
        ListView groups = (ListView) ((MDKShareMomoActivity) g.top()).fragments.get(1).getView()
                .findViewById(com.pelrotia.game.cdkn.R.id.fragment_share_listview);
        until(g, () -> groups.getCount() == 1);
        groups.performItemClick(null, 0, 0);
        assertEquals("0 分享成功", result(g));
    }

    @Test
    public void unknownTypeFails() throws Exception {
        Game g = login();
        shareText(g, "8", "");
        assertEquals("1 分享失败：错误的 shareType", result(g));
    }

    @Test
    public void missingImageFileSendsNothing() throws Exception {
        Game g = login();
        shareImage(g, "7", "/no/such/image.png", "");
        shareWebPage(g, "3", "/no/such/image.png");
        leaveAndReturn(g);
        g.waitFor(300);
        assertEquals(0, shares(g).size());
    }

    @Test
    public void absentClientShowsInstallHint() throws Exception {
        Game g = login();
        shareWebPage(g, "4", "");
        assertEquals("1 分享失败", result(g));
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        g.strings.clear();
        shareWebPage(g, "1", "");
        assertEquals("1 分享失败", result(g));
        assertEquals("请安装新浪微博客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelInWechat() throws Exception {
        Game g = login();
        install("com.tencent.mm");
        shareText(g, "4", "");
        wechatAnswers(g, -2);
        assertEquals("1 分享取消", result(g));
    }

    @Test
    public void shareStillPendingWhenGameResumes() throws Exception {
        Game g = login();
        shareText(g, "100", "");
        leaveAndReturn(g);
        assertEquals("2 分享中遇到：Activity onResume", result(g));
    }

    // ---- rules and error paths ----

    @Test
    public void unsupportedTargetsAndUnknownRecipientsFail() throws Exception {
        Game g = login();
        install("com.sina.weibo");
        String[][] cases = {{"shareWebPage", "7"}, {"shareImage", "5"}, {"shareImage", "6"}, {"shareText", "2"}, {"shareText", "6"}};
        for (String[] c : cases) {
            g.strings.clear();
            if (c[0].equals("shareWebPage")) {
                shareWebPage(g, c[1], "");
            } else if (c[0].equals("shareImage")) {
                shareImage(g, c[1], "", "10001");
            } else {
                shareText(g, c[1], "no-such-group");
            }
            assertEquals(c[0] + " " + c[1], "1 分享失败", result(g));
        }
    }

    @Test
    public void answeredShareIsNotReportedAgainOnResume() throws Exception {
        Game g = login();
        shareText(g, "8", "");
        shareWebPage(g, "3", "");
        leaveAndReturn(g);
        g.waitFor(300);
        assertEquals("[1, 1]", shares(g).stream().map(o -> o.optInt("ret")).toList().toString());
    }

    @Test
    public void wechatWithoutAnswerFailsWhenGameResumes() throws Exception {
        Game g = login();
        install("com.tencent.mm");
        shareText(g, "3", "");
        leaveAndReturn(g);
        assertEquals("1 分享失败", result(g));
    }

    @Test
    public void weiboCancelAndFailureCodes() throws Exception {
        Game g = login();
        install("com.sina.weibo");
        shareText(g, "1", "");
        weiboAnswers(g, 1);
        assertEquals("1 分享取消", result(g));
        g.strings.clear();
        shareImage(g, "1", "", "");
        weiboAnswers(g, 2);
        assertEquals("1 分享失败", result(g));
        g.strings.clear();
        shareWebPage(g, "2", "");
        weiboContactAnswers(g, 2);
        assertEquals("1 分享取消", result(g));
        assertTrue(g.top() instanceof AppActivity);
    }

    @Test
    public void panelShowsInstalledClientsAndCancelsOnTouch() throws Exception {
        Game g = login();
        install("com.sina.weibo");
        shareText(g, "100", "");
        assertNotNull(panelButton("微博"));
        assertEquals(null, panelButton("微信好友"));
        // a phone account has no Momo targets
        assertEquals(null, panelButton("陌陌动态"));
        View content = panel().getContentView();
        long now = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        g.settle();
        assertFalse(panel().isShowing());
        assertEquals("1 分享取消", result(g));
    }

    @Test
    public void backOnThePanelCancelsTheShare() throws Exception {
        Game g = login();
        shareText(g, "100", "");
        assertTrue(panel().isShowing());
        g.back();
        assertFalse(panel().isShowing());
        assertEquals("1 分享取消", result(g));
    }
}
