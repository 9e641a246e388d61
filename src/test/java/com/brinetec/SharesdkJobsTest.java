package com.brinetec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import runner.Game;

/** ShareSDK shares of a web page through SharesdkAdapter, played from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class SharesdkJobsTest {

    private static final String S = "Ljava/lang/String;";

    private static Game start() {
        Game g = new Game(null).start();
        g.run("luaj.callStaticMethod('com/brinetec/SharesdkAdapter','registerHandler',{function(s) end},'(I)V')");
        return g;
    }

    /** Calls the adapter as the game's Lua does; returns "ret msg" of the one answer. */
    private static String share(Game g, String method, String... args) throws Exception {
        g.strings.clear();
        StringBuilder lua = new StringBuilder("luaj.callStaticMethod('com/brinetec/SharesdkAdapter','" + method + "',{");
        for (String a : args) {
            lua.append("'").append(a).append("',");
        }
        g.run(lua.append("},'(").append(S.repeat(args.length)).append(")V')").toString());
        assertEquals(g.strings.toString(), 1, g.strings.size());
        JSONObject o = new JSONObject(g.strings.get(0));
        return o.getInt("ret") + " " + o.getString("msg");
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Without the client: the install hint and ret 3; with it: the share goes through. */
    private static void shareWithAndWithoutClient(String method, String client, String hint, String... args) throws Exception {
        Game g = start();
        assertEquals("3 " + hint, share(g, method, args));
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        install(client);
        assertEquals("0 分享成功", share(g, method, args));
    }

    @Test
    public void shareWebPageToQzone() throws Exception {
        shareWithAndWithoutClient("shareWebPageToQzone", "com.tencent.mobileqq", "请安装QQ客户端",
                "title", "http://game.example/p", "text", "http://game.example/i.png", "game", "http://game.example");
    }

    @Test
    public void shareWebPageToQQ() throws Exception {
        shareWithAndWithoutClient("shareWebPageToQQ", "com.tencent.mobileqq", "请安装QQ客户端",
                "title", "http://game.example/p", "text", "http://game.example/i.png");
    }

    @Test
    public void shareWebPageToWechat() throws Exception {
        shareWithAndWithoutClient("shareWebPageToWechat", "com.tencent.mm", "请安装微信客户端",
                "title", "http://game.example/p", "text", "");
    }

    @Test
    public void shareWebPageToMoments() throws Exception {
        shareWithAndWithoutClient("shareWebPageToPYQ", "com.tencent.mm", "请安装微信客户端",
                "title", "http://game.example/p", "text", "");
    }

    @Test
    public void clientThatCannotTakeTheShareFails() throws Exception {
        Game g = start();
        install("com.tencent.mobileqq");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("1 分享失败", share(g, "shareWebPageToQQ", "title", "http://game.example/p", "text", ""));
    }
}
