/*
 * Runs a foreground service with a plain text notification, without buttons, that opens
 * MusicPlayingActivity when tapped. It uses the same channel id and notification id 1000 as
 * ForegroundService. onCreate posts the notification and every onStartCommand branch posts it
 * again. extra_stop, or an exception, also stops the service.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity.MusicPlayingActivity;

import unnamed.Logger;

public class LullabyService extends Service {

    private void showForegroundNotification() {
        // Below API 26 the compat builder needs no channel; the content text comes from
        // R.string.notification_txt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intentAction = new Intent(getApplicationContext(), MusicPlayingActivity.class);
            intentAction.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // SINGLE_TOP together with CLEAR_TOP brings an existing MusicPlayingActivity to the
            // top instead of stacking a new copy.
            PendingIntent pIntentAction = PendingIntent.getActivity(getApplicationContext(), 0,
                    intentAction, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    getApplicationContext());
            builder.setContentIntent(pIntentAction);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.notification_txt));
            builder.setSmallIcon(R.mipmap.ic_notification);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            startForeground(1000, builder.build());
        } else {
            // IMPORTANCE_LOW with vibration and lights off keeps the notification silent, and
            // public lockscreen visibility shows its full content on the lock screen.
            NotificationChannel notificationChannel = new NotificationChannel(
                    "evnotec.babylullaby.lullabymusic.babymusic.lullaby", "Lullaby", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationService = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (notificationService != null) {
                notificationService.createNotificationChannel(notificationChannel);
            }

            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher);
            Notification notification = new Notification.Builder(getApplicationContext(),
                    "evnotec.babylullaby.lullabymusic.babymusic.lullaby")
                    .setChannelId("evnotec.babylullaby.lullabymusic.babymusic.lullaby")
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification_txt))
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setLargeIcon(icon)
                    .build();
            Intent intentAction = new Intent(getApplicationContext(), MusicPlayingActivity.class);
            intentAction.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // This is set after build because the builder chain has no content intent. With
            // request code 0 and flags 0, a matching earlier PendingIntent is reused unchanged.
            notification.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    intentAction, 0);
            startForeground(1000, notification);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("onCreate");
        // Posting here meets the foreground start requirement before any start command is handled.
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("onStartCommand");
        try {
            if (intent != null) {
                // The extra_start branch and the plain branch behave the same; only extra_stop
                // differs, posting the notification and then calling stopSelf.
                if (intent.getBooleanExtra("extra_stop", false)) {
                    showForegroundNotification();
                    stopSelf();
                } else {
                    if (intent.getBooleanExtra("extra_start", false)) {
                        showForegroundNotification();
                    } else {
                        showForegroundNotification();
                    }
                }
            } else {
                showForegroundNotification();
            }
        } catch (Exception e) {
            // On failure the notification is posted once more and the service is stopped; a second
            // failure propagates.
            Logger.logError(e.toString());
            showForegroundNotification();
            stopSelf();
        }
        // START_STICKY is passed as the flags argument, and the returned start mode is whatever
        // Service's default implementation gives.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
}
