package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import runner.Game;

/** The start's jobs: the game's Lua calls SdkAdapter as it would after AppActivity has started. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private static final String SDK = "'com/talvetra/SdkAdapter'";

    private static Game started() {
        Game g = new Game(null).start();
        g.run("luaj.callStaticMethod(" + SDK + ", 'registerHandler', {function(s) end}, '(I)V')");
        return g;
    }

    private static String call(Game g, String method, String args, String sig) {
        return g.run("local ok, r = luaj.callStaticMethod(" + SDK + ", '" + method + "', {" + args + "}, '" + sig
                + "') assert(ok, r) return tostring(r)").arg1().tojstring();
    }

    private static boolean reached(Game g, String part) {
        for (String s : g.strings) {
            if (s != null && s.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startShowsTheGameAndResumeReachesTheSdk() {
        Game g = started();
        assertTrue(g.top() instanceof AppActivity);
        // a share left pending (the SDK's share panel is open) is reported when the game comes back
        call(g, "shareText", "'100', 'hi', 'hi', '', ''",
                "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        // the player leaves the game and comes back
        Instrumentation device = new Instrumentation();
        device.callActivityOnPause(g.top());
        device.callActivityOnStop(g.top());
        device.callActivityOnRestart(g.top());
        device.callActivityOnStart(g.top());
        g.settle();
        assertFalse(reached(g, "Activity onResume"));
        device.callActivityOnResume(g.top());
        g.settle();
        assertTrue(reached(g, "\"type\":\"eEventShare\",\"ret\":2"));
    }

    @Test
    public void networkStateAndType() {
        Game g = started();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("1", call(g, "isNetworkAvailable", "", "()I"));
        assertEquals("wifi", call(g, "getNetType", "", "()Ljava/lang/String;"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("0", call(g, "isNetworkAvailable", "", "()I"));
        assertEquals("none", call(g, "getNetType", "", "()Ljava/lang/String;"));
    }

    @Test
    public void marketStringFromTheAssets() {
        Game g = started();
        assertEquals("official", call(g, "getMarketString", "", "()Ljava/lang/String;"));
        assertTrue(g.strings.contains("official"));
    }

    @Test
    public void openUrlAsksForABrowser() {
        Game g = started();
        // run through the bridge alone, so that the started intent is still there to read
        Cocos2dxLuaJavaBridge.runScript("luaj.callStaticMethod(" + SDK
                + ", 'openURL', {'http://example.com/news'}, '(Ljava/lang/String;)V')", "=game");
        Intent intent = shadowOf(g.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/news", intent.getDataString());
    }

    @Test
    public void backKeyDialogCancelAndConfirm() {
        Game g = started();
        g.back();
        g.tap("button2");
        assertFalse(reached(g, "eEventBackKey"));
        g.back();
        g.tap("button1");
        assertTrue(reached(g, "{\"type\":\"eEventBackKey\",\"ret\":1,\"msg\":\"pressed\""));
    }

    @Test
    public void exitSendsTheBackKeyEvent() {
        Game g = started();
        call(g, "Exit", "", "()V");
        assertTrue(reached(g, "{\"type\":\"eEventBackKey\",\"ret\":1"));
    }

    @Test
    public void storedCallbackId() {
        Game g = started();
        call(g, "setIntentCallbackId", "'cb-7'", "(Ljava/lang/String;)V");
        assertEquals("cb-7", call(g, "getIntentCallbackId", "", "()Ljava/lang/String;"));
    }
}
