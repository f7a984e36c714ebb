/*
 * Runs a foreground service whose notification uses a custom layout with timer, play/pause, close
 * and open-player buttons. showForegroundNotification picks one of two layouts from a pause flag
 * and wires the buttons to broadcasts through bindNotificationActions. It then posts the
 * notification with startForeground under id 1000, so each call replaces the previous
 * notification. onCreate shows the playing layout, and onStartCommand reads extra_stop,
 * extra_start and extra_pause to choose the layout and whether to stop. On API 26 and later it
 * registers a low-importance channel first.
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
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity.MusicPlayingActivity;

import unnamed.Logger;

public class ForegroundService extends Service {

    /**
     * binds the buttons of the notification layout to broadcasts
     */
    private void bindNotificationActions(RemoteViews contentView) {
        // All four PendingIntents share request code 10 but stay distinct because their actions
        // differ, and Intent matching compares actions. FLAG_UPDATE_CURRENT refreshes an existing
        // PendingIntent instead of creating another.
        Intent timerIntent = new Intent();
        timerIntent.setAction("evnotec.babylullaby.lullabymusic.babymusic.lullaby.timer");
        PendingIntent timerPIntent = PendingIntent.getBroadcast(this, 10, timerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.timer_iv, timerPIntent);

        Intent playPauseIntent = new Intent();
        playPauseIntent.setAction("evnotec.babylullaby.lullabymusic.babymusic.lullaby.playpause");
        PendingIntent playPausePIntent = PendingIntent.getBroadcast(this, 10, playPauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.play_pause_iv, playPausePIntent);

        Intent closeIntent = new Intent();
        closeIntent.setAction("evnotec.babylullaby.lullabymusic.babymusic.lullaby.close");
        PendingIntent closePIntent = PendingIntent.getBroadcast(this, 10, closeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.close_iv, closePIntent);

        Intent groupIntent = new Intent();
        groupIntent.setAction("evnotec.babylullaby.lullabymusic.babymusic.lullaby.group");
        PendingIntent groupPIntent = PendingIntent.getBroadcast(this, 10, groupIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // A click on the R.id.group view sends the group action, which NotificationReceiver
        // answers by collapsing the shade and opening MusicPlayingActivity.
        contentView.setOnClickPendingIntent(R.id.group, groupPIntent);
    }

    /**
     * show Foreground Notification
     */
    private void showForegroundNotification(boolean isPause) {
        // Before API 26 there are no channels, so the compat builder is used without a channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intentAction = new Intent(getApplicationContext(), MusicPlayingActivity.class);
            intentAction.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pIntentAction = PendingIntent.getActivity(getApplicationContext(), 0,
                    intentAction, 0);
            // defining small notification layout
            RemoteViews contentView = new RemoteViews(getPackageName(), !isPause ? R.layout.notifycation : R.layout.notifycation_start);
            // The layout chosen above is notifycation when isPause is false and notifycation_start
            // when it is true; for example, a stop request passes true.
            bindNotificationActions(contentView);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    getApplicationContext());
            builder.setContentIntent(pIntentAction);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setSmallIcon(R.mipmap.ic_notification);
            builder.setContent(contentView);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            startForeground(1000, builder.build());
        } else {
            // Creating a channel with an id that already exists does not add a second channel, so
            // this can run on every call.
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

            // defining small notification layout
            RemoteViews contentView = new RemoteViews(getPackageName(), !isPause ? R.layout.notifycation : R.layout.notifycation_start);
            bindNotificationActions(contentView);
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher);
            Notification notification = new Notification.Builder(getApplicationContext(),
                    "evnotec.babylullaby.lullabymusic.babymusic.lullaby")
                    .setCustomContentView(contentView)
                    .setChannelId("evnotec.babylullaby.lullabymusic.babymusic.lullaby")
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setLargeIcon(icon)
                    .build();
            Intent intentAction = new Intent(getApplicationContext(), MusicPlayingActivity.class);
            intentAction.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tap target is attached to the built Notification because the builder chain above
            // sets none.
            notification.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    intentAction, 0);
            // Reusing id 1000 replaces the visible notification in place rather than adding a new
            // one.
            startForeground(1000, notification);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("onCreate");
        // A service started as a foreground service must call startForeground soon after it
        // starts, so this runs in onCreate, before any command is handled.
        showForegroundNotification(false);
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
                // Trace: extra_stop true shows notifycation_start and then stops. extra_start true
                // with extra_pause true also shows notifycation_start but keeps running. Any other
                // intent, or a null intent, shows notifycation.
                if (intent.getBooleanExtra("extra_stop", false)) {
                    showForegroundNotification(true);
                    stopSelf();
                } else {
                    if (intent.getBooleanExtra("extra_start", false)) {
                        showForegroundNotification(intent.getBooleanExtra("extra_pause", false));
                    } else {
                        showForegroundNotification(false);
                    }
                }
            } else {
                showForegroundNotification(false);
            }
        } catch (Exception e) {
            // If building or posting the notification throws, it is retried once with the playing
            // layout and then the service stops. An exception from that retry is not caught here.
            Logger.logError(e.toString());
            showForegroundNotification(false);
            stopSelf();
        }
        // START_STICKY is passed as the flags argument of Service's default implementation, and
        // that default's result is the start mode the system sees.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
}
