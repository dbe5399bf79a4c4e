/*
 * Alias and tag calls run under the class lock and broadcast their result at once, with the error
 * code left at 0. Local notifications are scheduled on the main looper, and pending and posted
 * track their ids so that a later add, remove or clear can stop one before it shows or cancel it
 * afterwards.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the JPush client (the push service's Android SDK is not served). It keeps the
 * device's alias and tags in memory and answers each alias or tag call by a broadcast to the
 * app's {@link cn.jpush.android.service.JPushMessageReceiver}, carrying the call's sequence.
 * Local notifications are posted through Android's NotificationManager at their broadcast time.
 */
public class JPushInterface {
    public static final String ACTION_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_KIND = "cn.jpush.android.KIND";
    /** The local notification's extras (a JSON text) in the posted notification's extras. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String CHANNEL = "jpush_local";
    private static final String TAG = "jpush_local";

    private static String alias;
    private static final Set<String> tags = new LinkedHashSet<>();
    private static final Map<Long, Runnable> pending = new HashMap<>();
    private static final Set<Long> posted = new HashSet<>();

    public static void init(Context context) {
        // Only the notification channel is created here, and nothing registers with the push
        // service, unlike JPush's init.
        if (Build.VERSION.SDK_INT >= 26) {
            manager(context).createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Local notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static synchronized void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
        answerAlias(context, sequence);
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
        answerAlias(context, sequence);
    }

    public static synchronized void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags.clear();
        JPushInterface.tags.addAll(tags);
        answerTags(context, sequence);
    }

    public static synchronized void addTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags.addAll(tags);
        answerTags(context, sequence);
    }

    public static synchronized void deleteTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags.removeAll(tags);
        answerTags(context, sequence);
    }

    public static synchronized void cleanTags(Context context, int sequence) {
        tags.clear();
        answerTags(context, sequence);
    }

    public static synchronized void getAllTags(Context context, int sequence) {
        answerTags(context, sequence);
    }

    public static synchronized void checkTagBindState(Context context, int sequence, String tag) {
        JPushMessage message = new JPushMessage(sequence);
        message.checkTag = tag;
        message.tagCheckStateResult = tags.contains(tag);
        answer(context, "check", message);
    }

    /**
     * Posts the notification at its broadcast time (at once when that is past); a notification
     * added again under the same id replaces the earlier one.
     */
    public static synchronized void addLocalNotification(Context context, JPushLocalNotification local) {
        Context app = context.getApplicationContext();
        long id = local.getNotificationId();
        Runnable post = new Runnable() {
            @Override
            public void run() {
                synchronized (JPushInterface.class) {
                    if (pending.get(id) != this) {
                        return;
                    }
                    pending.remove(id);
                    posted.add(id);
                }
                Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                        ? new Notification.Builder(app, CHANNEL) : new Notification.Builder(app);
                builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle(local.getTitle())
                        .setContentText(local.getContent())
                        .setWhen(local.getBroadcastTime())
                        .getExtras().putString(EXTRA_EXTRA, local.getExtras());
                manager(app).notify(TAG, (int) id, builder.build());
            }
        };
        pending.put(id, post);
        new Handler(Looper.getMainLooper()).postDelayed(post,
                Math.max(0, local.getBroadcastTime() - System.currentTimeMillis()));
    }

    /** Takes the notification back, whether it is still waiting for its time or shown. */
    public static synchronized void removeLocalNotification(Context context, long notificationId) {
        pending.remove(notificationId);
        posted.remove(notificationId);
        manager(context).cancel(TAG, (int) notificationId);
    }

    public static synchronized void clearLocalNotifications(Context context) {
        pending.clear();
        for (long id : posted) {
            manager(context).cancel(TAG, (int) id);
        }
        posted.clear();
    }

    private static void answerAlias(Context context, int sequence) {
        JPushMessage message = new JPushMessage(sequence);
        message.alias = alias;
        answer(context, "alias", message);
    }

    private static void answerTags(Context context, int sequence) {
        JPushMessage message = new JPushMessage(sequence);
        message.tags = new LinkedHashSet<>(tags);
        answer(context, "tags", message);
    }

    private static void answer(Context context, String kind, JPushMessage message) {
        context.sendBroadcast(new Intent(ACTION_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_KIND, kind)
                .putExtra(EXTRA_MESSAGE, message));
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
