/*
 * Static helpers that let subclasses post notifications and build activity PendingIntents, all
 * through the application context.
 */
package code.solution.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public abstract class BaseNotification {

    /**
     * Looked up once at class initialization, so BaseApplication.getContext() must already return
     * a context by then.
     */
    private static NotificationManager mNotiManager = (NotificationManager) BaseApplication.getContext()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * 触发通知
     *
     * @param tag   发出通知的标识
     * @param notif 要触发的通知
     */
    protected static void show(String tag, Notification notif) {
        // The id is always 0, so posting again with the same tag replaces that tag's earlier
        // notification.
        mNotiManager.notify(tag, 0, notif);
    }

    /**
     * 生成pendingIntent时传入的requestCode
     */
    private static int getRequestId() {
        return (int) System.currentTimeMillis();
    }

    /**
     * 基于Activity生成PendingIntent
     */
    protected static PendingIntent getActivityPendingIntent(Intent intent) {
        return PendingIntent.getActivity(BaseApplication.getContext(),
                getRequestId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
