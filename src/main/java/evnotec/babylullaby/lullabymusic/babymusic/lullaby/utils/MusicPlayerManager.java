/*
 * Holds one MediaPlayer for the whole process and reuses it across tracks. The prepared flag
 * guards every call that needs a ready player: it is set only after prepare succeeds and cleared
 * by stop and reset, so after a failed play the other methods do nothing. Play, pause and stop
 * cancel any running fade first, so an old animation cannot change the volume of what follows.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import unnamed.Logger;

/**
 * The one player of the app: plays a raw track in a loop, pauses, stops and fades out.
 */
public final class MusicPlayerManager {
    private static final long FADE_OUT_MILLIS = 10000L;
    private static MusicPlayerManager instance;

    private final Context context;
    private MediaPlayer player;
    private boolean prepared;
    private ValueAnimator fadeAnimator;

    private MusicPlayerManager(Context context) {
        // The application context outlives every screen, so the singleton never holds an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized MusicPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new MusicPlayerManager(context);
        }
        return instance;
    }

    /**
     * Plays the raw track from its start, at full volume.
     */
    public void play(int rawResId) {
        cancelFade();
        if (player == null) {
            player = new MediaPlayer();
        } else {
            // Reset returns a used player to the idle state that setDataSource needs.
            player.reset();
        }
        prepared = false;
        try {
            player.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + rawResId));
            player.setLooping(true);
            player.prepare();
            prepared = true;
            // Setting full volume undoes a previous fade that ended at 0.
            player.setVolume(1f, 1f);
            player.start();
        } catch (Exception e) {
            // prepared stays false here, so isPlaying reports false and stop and fadeOut leave the
            // player alone.
            Logger.error("play: " + e);
        }
    }

    public boolean isPlaying() {
        // prepared is checked first because player stays null until the first play.
        return prepared && player.isPlaying();
    }

    public void pause() {
        cancelFade();
        if (isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        cancelFade();
        if (prepared) {
            player.stop();
            prepared = false;
        }
    }

    public void reset() {
        if (player != null) {
            player.reset();
            // A fade animator left running keeps going, but it skips setVolume while prepared is
            // false.
            prepared = false;
        }
    }

    /**
     * Lowers the volume to silence over ten seconds.
     */
    public void fadeOut() {
        if (!prepared) {
            return;
        }
        cancelFade();
        // The fade always starts at 1, whatever the current volume. The volume stays at 0 when it
        // ends, and playback continues silently until pause, stop or the next play.
        fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeAnimator.setDuration(FADE_OUT_MILLIS);
        fadeAnimator.addUpdateListener(animation -> {
            float volume = (float) animation.getAnimatedValue();
            // This check keeps the animation from touching a player that was reset in the
            // meantime.
            if (prepared) {
                player.setVolume(volume, volume);
            }
        });
        fadeAnimator.start();
    }

    private void cancelFade() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
    }
}
