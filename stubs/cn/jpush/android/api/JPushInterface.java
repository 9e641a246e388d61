// Stand-in for JPush (cn.jpush.android.api.JPushInterface): no push server here; local notifications are kept in memory, shown through NotificationManager at their time and broadcast to the app.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static final String PREFS = "jpush_standin";
    private static final String CHANNEL_ID = "jpush_local";
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /** Scheduled local notifications by id; each one's Runnable is its Handler token. */
    private static final Map<Long, Runnable> scheduled = new HashMap<Long, Runnable>();
    private static boolean debugMode;

    private JPushInterface() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers this install: the registration id is made once and kept, then broadcast as JPush does. */
    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString("registration_id", id).commit();
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /** "" until init has registered this install. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).commit();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).commit();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** Schedules the notification for its broadcast time; one with the same id replaces it. */
    public static void addLocalNotification(Context context, final JPushLocalNotification notification) {
        final Context app = context.getApplicationContext();
        final long id = notification.getNotificationId();
        removeLocalNotification(app, id);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                synchronized (scheduled) {
                    scheduled.remove(id);
                }
                if (!isPushStopped(app)) {
                    showNotification(app, notification);
                }
            }
        };
        synchronized (scheduled) {
            scheduled.put(id, show);
        }
        long delay = Math.max(0, notification.getBroadcastTime() - System.currentTimeMillis());
        HANDLER.postAtTime(show, show, SystemClock.uptimeMillis() + delay);
    }

    public static void removeLocalNotification(Context context, long notificationId) {
        Runnable show;
        synchronized (scheduled) {
            show = scheduled.remove(notificationId);
        }
        if (show != null) {
            HANDLER.removeCallbacksAndMessages(show);
        }
    }

    /** Removes the shown notifications from the status bar. */
    public static void clearAllNotifications(Context context) {
        manager(context).cancelAll();
    }

    public static void clearNotificationById(Context context, int notificationId) {
        manager(context).cancel(notificationId);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void showNotification(Context context, JPushLocalNotification n) {
        NotificationManager nm = manager(context);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(n.getTitle())
                .setContentText(n.getContent())
                .setAutoCancel(true);
        nm.notify((int) n.getNotificationId(), builder.build());

        Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_NOTIFICATION_ID, (int) n.getNotificationId());
        intent.putExtra(EXTRA_NOTIFICATION_TITLE, n.getTitle());
        intent.putExtra(EXTRA_ALERT, n.getContent());
        intent.putExtra(EXTRA_EXTRA, n.getExtras());
        context.sendBroadcast(intent);
    }
}
