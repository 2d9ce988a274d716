/*
 * Keeps a started service in the foreground with a low-importance notification, and on API 18 and
 * above also launches a nested service that posts the same notification and then drops it.
 * onCreate loads the app name, channel text, running text and icon bitmap into static fields.
 * onStartCommand then calls createForegroundNotification, which reads those fields, so it depends
 * on the outer service's onCreate having run first. The nested service reuses the same static
 * method and fields, and both services use notification id 1111. Neither service accepts binding:
 * onBind returns null.
 */
package cast.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.velreren.plugin.qimo.R;

import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.context.QyContext;

public class GrayService
        extends Service {

    /**
     * These static strings and the bitmap are filled by the outer service's onCreate and read by
     * createForegroundNotification from either service; until then they are null.
     */
    private static String keepAliveChannelText;
    private static String appName;
    private static String runningText;
    private static Bitmap iconBitmap;

    /**
     * Builds and posts the foreground notification for the given service. On API 26 and above it
     * first registers a low-importance channel with no lights, vibration or sound that is hidden
     * on the lock screen. Any throwable, including a failing startForeground, is caught and
     * printed, so callers continue either way.
     */
    private static void createForegroundNotification(@NonNull Service service) {

        DlnaLog.logWarning("GrayService", "createForegroundNotification");
        // The builder uses the application context, while startForeground is called on the passed
        // service.
        final Context context = QyContext.getAppContext();
        try {
            final NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DlnaLog.logWarning("GrayService", "createForegroundNotification, >= O");
                final NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Without a NotificationManager no channel can be made, so the method returns
                // without calling startForeground.
                if (mNotifyMgr == null) {
                    DlnaLog.logWarning("GrayService", "createForegroundNotification, mNotifyMgr null!");
                    return;
                }
                final int importance = NotificationManager.IMPORTANCE_LOW;
                // Creating a channel with an id that already exists updates it rather than
                // failing, so this runs on every call; the label and the description both come
                // from keepAliveChannelText.
                final NotificationChannel notificationChannel = new NotificationChannel("iqiyi_foreground_channel", keepAliveChannelText, importance);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                notificationChannel.setBypassDnd(true);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setSound(null, null);
                notificationChannel.setDescription(keepAliveChannelText);
                mNotifyMgr.createNotificationChannel(notificationChannel);
                builder = new NotificationCompat.Builder(context, "iqiyi_foreground_channel");
            } else {
                DlnaLog.logWarning("GrayService", "createForegroundNotification, < O");
                // Before API 26 there are no channels, so the builder constructor that takes no
                // channel is used.
                builder = new NotificationCompat.Builder(context);
            }
            // Lollipop and newer use the small-icon drawable, and older versions use the full icon
            // drawable.
            final int notificationBackId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                    R.drawable.phone_download_notification_small_icon
                    : R.drawable.phone_download_notification_icon;
            builder.setLargeIcon(iconBitmap)
                    .setSmallIcon(notificationBackId)
                    .setContentTitle(appName)
                    .setContentText(runningText)
                    .setPriority(NotificationCompat.PRIORITY_LOW);
            // Id 1111 is shared with the nested service's call to this same method.
            service.startForeground(1111, builder.build());
        } catch (Throwable e) {
            ExceptionUtils.printStackTrace(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DlnaLog.logWarning("GrayService", "****Gray service oncreate****");
        // These overwrite the shared static fields each time the outer service is created.
        appName = getString(R.string.app_name);
        keepAliveChannelText = appName + getString(R.string.dlanmodule_earphone_keep_alive);
        runningText = getString(R.string.dlanmodule_earphone_keep_running);
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qiyi_sdk_qiyi_icon);
    }

    @Override
    public void onDestroy() {
        DlnaLog.logWarning("GrayService", "****onDestroy****");
        // Passing true also removes the notification before the service is torn down.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createForegroundNotification(this);
        DlnaLog.logWarning("GrayService", "****onStartCommand Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        // The nested service is started only on API 18 and above; a failure to start it is logged
        // and does not end this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                startService(new Intent(this, GrayInnerService.class));
            } catch (Exception e) {
                DlnaLog.logThrowable("GrayService", e);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Nested service that, within one onStartCommand call, posts the foreground notification with
     * id 1111, removes it again with stopForeground(true) and stops itself. It does no setup of
     * its own in onCreate, so it relies on the static fields loaded by the outer service.
     */
    public static class GrayInnerService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            DlnaLog.logWarning("GrayService", "****GrayInnerService onStartCommand****");
            createForegroundNotification(this);
            stopForeground(true);
            DlnaLog.logWarning("GrayService", "****GrayInnerService onStartCommand stopself****");
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

}
