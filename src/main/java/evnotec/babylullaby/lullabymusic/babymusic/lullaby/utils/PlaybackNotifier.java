/*
 * Both methods only send a start command with extras to ForegroundService. These extras are the
 * whole message, so their names must match what the service looks for.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils;

import android.content.Context;
import android.content.Intent;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.service.ForegroundService;

/**
 * Shows the playback notification through ForegroundService: the playing or the paused layout,
 * or none.
 */
public final class PlaybackNotifier {
    public static void setPlayingState(Context context, boolean playing) {
        Intent intent = new Intent(context, ForegroundService.class);
        intent.putExtra("extra_start", true);
        // Passing playing true sends extra_pause false.
        intent.putExtra("extra_pause", !playing);
        context.startService(intent);
    }

    public static void cancel(Context context) {
        Intent intent = new Intent(context, ForegroundService.class);
        intent.putExtra("extra_stop", true);
        // Only extra_stop is set here, not extra_start.
        context.startService(intent);
    }
}
