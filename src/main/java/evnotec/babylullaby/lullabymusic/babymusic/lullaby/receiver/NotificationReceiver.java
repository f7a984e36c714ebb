/*
 * Receives the broadcasts fired by the notification buttons and turns each action string into an
 * EventBus event or an activity launch. onReceive logs, ignores a null intent or null action, then
 * switches on the action. The timer and group cases first collapse the notification shade through
 * collapseStatusBar.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity.MusicPlayingActivity;

import org.greenrobot.eventbus.EventBus;

import unnamed.Logger;
import unnamed.PlaybackStoppedEvent;
import unnamed.RestartEvent;
import unnamed.TogglePlayEvent;

public class NotificationReceiver extends BroadcastReceiver {

    // Collapses the notification shade through the hidden status bar service
    private void collapseStatusBar(Context context) {
        try {
            // Any failure is caught and only logged, so the broadcast is still handled. Examples
            // are a null service, where getClass throws, or a service class with no collapsePanels
            // method.
            Object statusBarService = context.getSystemService("statusbar");
            Class<?> statusBarClass = statusBarService.getClass();
            Method collapseStatusBar = statusBarClass.getMethod("collapsePanels");
            collapseStatusBar.invoke(statusBarService);
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logReceive();
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        Logger.logArgs("action: ", action);
        if (action != null) {
            // These strings match the actions set in ForegroundService.bindNotificationActions; an
            // action matching no case does nothing.
            switch (action) {
                case "evnotec.babylullaby.lullabymusic.babymusic.lullaby.playpause":
                    EventBus.getDefault().post(new TogglePlayEvent());
                    break;
                case "evnotec.babylullaby.lullabymusic.babymusic.lullaby.timer":
                    collapseStatusBar(context);
                    EventBus.getDefault().post(new RestartEvent());
                    break;
                case "evnotec.babylullaby.lullabymusic.babymusic.lullaby.group":
                    collapseStatusBar(context);
                    Intent i = new Intent(context, MusicPlayingActivity.class);
                    // NEW_TASK is required because the receiver's context is not an activity and
                    // cannot start one without it.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    break;
                case "evnotec.babylullaby.lullabymusic.babymusic.lullaby.close":
                    EventBus.getDefault().post(new PlaybackStoppedEvent());
                    break;
            }
        }
    }
}
