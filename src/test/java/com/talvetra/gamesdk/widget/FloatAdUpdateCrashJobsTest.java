package com.talvetra.gamesdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrotia.game.cdkn.R;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.api.RankJobsTest;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.crash.MomoJavaCrashHandler;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import runner.Game;
import stubserver.SdkServer;

/** Floating button, ad window, update prompt and crash reports, from the start and a login. */
@RunWith(RobolectricTestRunner.class)
public class FloatAdUpdateCrashJobsTest {

    Game g;

    @Before
    public void setUp() throws Exception {
        SdkServer.reset();
        freshProcess();
        g = new Game(null).start();
    }

    @After
    public void tearDown() {
        if (g != null) {
            g.run("luaj.callStaticMethod('" + RankJobsTest.SDK + "','logout',{},'()V')");
        }
    }

    /** A new process has a new floating-button manager: forget the last test's. */
    static void freshProcess() throws Exception {
        MsgManager m = MsgManager.getDefaultMsgManager(RuntimeEnvironment.getApplication());
        for (String f : new String[] {"activity", "flowView", "windowManager"}) {
            set(m, f, null);
        }
        set(m, "canShowDropzone", true);
        set(m, "showCenter", false);
        set(m, "showFeedback", false);
        set(MDKMomo.defaultMDKMomo(), "activity", null);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static boolean shown(Game g, String id) {
        View v = g.find(id);
        return v != null && v.isShown();
    }

    FlowView button() {
        return MsgManager.getDefaultMsgManager(g.top()).getFlowView();
    }

    /** A finger dragging the button from one point of its window to another. */
    static void drag(Game g, View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        float[][] path = {{x0, y0}, {(x0 + x1) / 2, (y0 + y1) / 2}, {x1, y1}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, actions[i], path[i][0], path[i][1], 0));
        }
        g.settle();
    }

    /** The floating button once it shows, or null. */
    FlowView awaitButton() {
        for (int i = 0; i < 50 && (button() == null || !button().isShown()); i++) {
            g.waitFor(100);
        }
        return button();
    }

    @Test
    public void floatingButtonShowsDragsHidesAndOpensItsPanel() throws Exception {
        RankJobsTest.login(g, "13800000011");
        FlowView b = awaitButton();
        assertNotNull("no floating button after login", b);
        assertTrue(shown(g, "mdk_drop_imageView1"));
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) b.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type); // Android 8 refuses TYPE_PHONE
        int width = g.top().getResources().getDisplayMetrics().widthPixels;
        drag(g, b, 10, 400, width - 20, 500);
        assertFalse(b.isLeftShow());
        assertEquals(width, lp.x);
        g.waitFor(4000);
        assertTrue("not hidden at the right edge", shown(g, "mdk_dropzone_hide_right_layout"));
        g.tap("mdk_dropzone_layout");
        g.waitFor(1000);
        assertTrue("panel not open", shown(g, "mdk_drop_right"));
        g.tap("mdk_rl_right_drop_persion_center");
        assertEquals("MDKNewPersionalCenterActivity", g.top().getClass().getSimpleName());
        g.waitFor(500);
        g.tap("btn_back");
        g.waitFor(1000);
        g.tap("mdk_dropzone_layout");
        g.waitFor(1000);
        g.tap("mdk_rl_right_drop_feedbackr");
        assertEquals(60013, g.top().getIntent().getIntExtra(MDKConstant.KEY_FRAGMENT, 0));
    }

    @Test
    public void backLeavesTheUserCenterOverTheFloatingButton() throws Exception {
        RankJobsTest.login(g, "13800000017");
        assertNotNull(awaitButton());
        g.run("luaj.callStaticMethod('" + RankJobsTest.SDK + "','showUserCenter',{},'()V')");
        // first the pages' loading windows, which stay: the device's WebView loads no page
        for (int i = 0; i < 4 && !(g.top() instanceof AppActivity); i++) {
            g.back();
        }
        assertTrue(g.top() instanceof AppActivity);
    }

    @Test
    public void redPointsFollowTheDropzoneAnswer() throws Exception {
        String me = RankJobsTest.login(g, "13800000012");
        assertFalse(awaitButton().findViewById(R.id.mdk_outside_all_redpoint).isShown());
        SdkServer.replyFeedback(me);
        g.run("luaj.callStaticMethod('" + RankJobsTest.SDK + "','logout',{},'()V')");
        freshProcess();
        RankJobsTest.login(g, "13800000012");
        FlowView b = awaitButton();
        for (int i = 0; i < 50 && !b.findViewById(R.id.mdk_outside_all_redpoint).isShown(); i++) {
            g.waitFor(100);
        }
        assertTrue(b.findViewById(R.id.mdk_outside_all_redpoint).isShown());
        assertTrue(b.findViewById(R.id.mdk_feedback_redpoint_left).getVisibility() == View.VISIBLE);
    }

    /** Shows the ad of the position and returns the window it opened, or null. */
    static Dialog showAd(Game g, int pos) {
        int before = ShadowDialog.getShownDialogs().size();
        new MDKOperate().showAdWindow(g.top(), pos);
        g.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        return ShadowDialog.getShownDialogs().size() > before && d.isShowing() ? d : null;
    }

    @Test
    public void adWindowShowsForItsPosition() throws Exception {
        RankJobsTest.login(g, "13800000013");
        g.waitFor(1000);
        assertEquals(null, showAd(g, 2));
        Dialog ad = showAd(g, 1);
        assertNotNull("no ad window", ad);
        ViewGroup page = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(page.getChildAt(0) instanceof WebView);
        new MDKOperate().dissMissAdWindow(g.top());
        g.settle();
        assertFalse(ad.isShowing());
    }

    @Test
    public void adWindowNotShownOutsideItsTime() throws Exception {
        String later = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 3600000));
        SdkServer.publishAd(1, "center", later, later, 0, 0);
        RankJobsTest.login(g, "13800000014");
        g.waitFor(1000);
        assertEquals(null, showAd(g, 1));
    }

    /** Asks for a login; returns the update prompt's confirm button once it shows. */
    View updatePrompt() {
        g.run("luaj.callStaticMethod('" + RankJobsTest.SDK + "','registerHandler',{function(s) end},'(I)V')");
        g.run("luaj.callStaticMethod('" + RankJobsTest.SDK + "','login',{},'()V')");
        for (int i = 0; i < 50 && !shown(g, "id_dialog_confirm_btn"); i++) {
            g.waitFor(200);
        }
        assertTrue("no update prompt", shown(g, "id_dialog_confirm_btn"));
        return g.find("id_dialog_confirm_btn");
    }

    /** The package downloaded to the storage card, once complete. */
    File awaitPackage() {
        File apk = new File(Environment.getExternalStorageDirectory(), "game.apk");
        for (int i = 0; i < 100 && apk.length() < 600 * 1024; i++) {
            g.waitFor(100);
        }
        g.waitFor(500);
        return apk;
    }

    @Test
    public void optionalUpdateDownloadsThenGoesOnToLogin() throws Exception {
        SdkServer.publishUpdate(5, false);
        updatePrompt();
        assertTrue(shown(g, "id_dialog_cancel_btn"));
        g.tap("id_dialog_confirm_btn");
        assertEquals(600 * 1024, awaitPackage().length());
        assertEquals("MDKLoginActivity", g.top().getClass().getSimpleName());
    }

    @Test
    public void forcedUpdateShowsTheDownloadProgressAndStopsLogin() throws Exception {
        SdkServer.publishUpdate(5, true);
        updatePrompt();
        assertFalse(shown(g, "id_dialog_cancel_btn"));
        g.tap("id_dialog_confirm_btn");
        assertEquals(600 * 1024, awaitPackage().length());
        TextView progress = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            progress = progress != null ? progress : (TextView) d.findViewById(R.id.update_dialog_progresstv);
        }
        assertNotNull("no progress dialog", progress);
        assertEquals("100%", progress.getText().toString());
        assertEquals("content", installIntent(g).getData().getScheme()); // no file:// address leaves the app
        assertTrue(g.strings.toString(), g.strings.toString().contains("\"type\":\"eEventLogin\",\"ret\":1"));
        assertEquals("AppActivity", g.top().getClass().getSimpleName());
    }

    /** The package installer's intent, once the app starts it. */
    public static Intent installIntent(Game g) {
        for (int t = 0; t < 50; t++, g.waitFor(100)) {
            for (Intent i : g.unanswered) {
                if ("application/vnd.android.package-archive".equals(i.getType())) {
                    assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
                    return i;
                }
            }
        }
        throw new AssertionError("no installer started");
    }

    /** A crash of the game's thread; returns its log file. */
    static File crash() throws Exception {
        Thread game = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("game crashed here");
            }
        });
        game.start();
        game.join();
        File[] logs = new File(MomoJavaCrashHandler.getInstance().getCrashFilePath()).listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("game crashed here"));
        return logs[0];
    }

    @Test
    public void javaCrashIsWrittenAndUploadedAtTheNextLogin() throws Exception {
        File log = crash();
        // the last upload was two days ago, and the device is on wifi
        SharedPreferencesUtil.saveValueTOFile(g.top(), MomoJavaCrashHandler.SP_KEY_CRASH_LOG_FILE,
                "" + (System.currentTimeMillis() - 2 * 86400000L), MomoJavaCrashHandler.SP_NAME_CRASH_LOG);
        shadowOf((ConnectivityManager) g.top().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RankJobsTest.login(g, "13800000015");
        for (int i = 0; i < 50 && log.exists(); i++) {
            g.waitFor(100);
        }
        assertFalse(log.exists());
        assertTrue(SdkServer.logs().toString().contains("game crashed here"));
    }

    @Test
    public void crashLogWaitsADayAfterTheLastUpload() throws Exception {
        File log = crash();
        RankJobsTest.login(g, "13800000018");
        g.waitFor(2000);
        assertTrue(log.exists());
    }

    @Test
    public void adWithAFrequencyShowsOnlyEveryFewCalls() throws Exception {
        RankJobsTest.login(g, "13800000016");
        g.waitFor(1000);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            Dialog ad = showAd(g, 1);
            shown.append(ad != null ? 'y' : 'n');
            new MDKOperate().dissMissAdWindow(g.top());
            g.settle();
        }
        assertEquals("ynnny", shown.toString());
    }

    @Test
    public void updateLaterGoesOnToLoginWithoutDownloading() throws Exception {
        SdkServer.publishUpdate(5, false);
        updatePrompt();
        g.tap("id_dialog_cancel_btn");
        g.waitFor(1000);
        assertEquals("MDKLoginActivity", g.top().getClass().getSimpleName());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "game.apk").exists());
    }
}
