package com.obsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import runner.Game;

/** Push: the game's Lua calls JPushAdapter; JPush's broadcasts reach Lua through the game's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private static final String PUSH = "'com/obsalor/JPushAdapter'";
    private static final String ADD = "'(IIIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V'";

    private static Game started(boolean withReceiver) {
        Game g = new Game(null).start();
        if (withReceiver) {
            run(g, "registerReceiver", "function(s) end", "'(I)V'");
        }
        return g;
    }

    private static String run(Game g, String method, String args, String sig) {
        return g.run("local ok, r = luaj.callStaticMethod(" + PUSH + ", '" + method + "', {" + args + "}, " + sig
                + ") assert(ok, r) return tostring(r)").arg1().tojstring();
    }

    private static void add(Game g, int id, int seconds, String ext) {
        run(g, "addLocalPush", id + ", 1, " + seconds + ", 0, 'title " + id + "', 'content " + id + "', '" + ext + "'", ADD);
    }

    private static ShadowNotificationManager shown() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void sendMessage(String extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.setPackage(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, "message");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app.sendBroadcast(intent);
    }

    @Test
    public void stopAndResume() {
        Game g = started(false);
        run(g, "stopPush", "", "'()V'");
        add(g, 1, 0, "{}");
        assertEquals(0, shown().size());
        run(g, "resumePush", "", "'()V'");
        add(g, 2, 0, "{}");
        assertNotNull(shown().getNotification(2));
    }

    @Test
    public void pushMessageReachesLua() {
        Game g = started(true);
        sendMessage("{\"gift\":7}");
        g.settle();
        assertTrue(g.strings.contains("{\"gift\":7}"));
    }

    @Test
    public void localNotificationsAddClearAndRemove() {
        Game g = started(true);
        add(g, 1, 0, "{\"n\":1}");
        add(g, 2, 0, "{\"n\":2}");
        add(g, 3, 60, "{\"n\":3}");
        assertEquals(2, shown().size());
        assertTrue(g.strings.contains("{\"n\":1}"));
        run(g, "clearLocalNotificationById", "1", "'(I)V'");
        assertNull(shown().getNotification(1));
        assertNotNull(shown().getNotification(2));
        run(g, "clearAllNotifications", "", "'()V'");
        assertEquals(0, shown().size());
        run(g, "removeLocalNoticicationById", "3", "'(I)V'");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(shown().getNotification(3));
        assertFalse(g.strings.contains("{\"n\":3}"));
    }

    @Test
    public void initGivesARegistrationId() {
        Game g = started(false);
        String id = run(g, "getRegistrationID", "", "'()Ljava/lang/String;'");
        assertFalse(id.isEmpty());
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), id);
        assertTrue(g.strings.contains(id));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void longDelaysDoNotOverflow() {
        Game g = started(true);
        // 3,000,000 s in ms is beyond an int: the notice must still lie in the future
        add(g, 4, 3000000, "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(shown().getNotification(4));
    }
}
