/*
 * Robolectric tests that drive the music-playing activity through its buttons, popups, stored
 * preferences, sleep timer, notification services and event bus, then check the shared media
 * player's state and data source. open() relaunches the activity through AppHarness and keeps the
 * controller and activity in fields that every helper reads, while Prefs survive between launches,
 * so calling open() twice checks what is restored. media() reaches the private "player" field of
 * the MusicPlayerManager singleton, so all playback assertions read that one MediaPlayer. click()
 * and row() idle the main looper after acting so posted work has run before asserting, and service
 * intents are read from the application's started-service queue, one at a time or drained to the
 * last.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BasePopupView;
import com.mopub.mobileads.MoPubView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.AppHarness;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.AppTestCase;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.AdConfig;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.MusicPlayerManager;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.MusicSelectDialog;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XDialog;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XMenuDialog;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XMenuDialog2;

import unnamed.EventSubscriber;
import unnamed.PrefKeys;
import unnamed.TimerChangedEvent;
import unnamed.UpgradeEvent;

public class PlayerTest extends AppTestCase {
    private ActivityController<MusicPlayingActivity> controller;
    private MusicPlayingActivity player;

    /**
     * When false, open() sets ALREADY_RATED before launching so the like/rate dialog never
     * appears; only the like-prompt test sets it true.
     */
    private boolean likePrompt;

    /**
     * Each call builds a fresh activity and replaces the controller and player fields, so helpers
     * always act on the latest launch.
     */
    private MusicPlayingActivity open() {
        if (!likePrompt) {
            Prefs.putBoolean(PrefKeys.ALREADY_RATED, true);
        }
        controller = AppHarness.launch(MusicPlayingActivity.class);
        player = controller.get();
        return player;
    }

    private static ShadowMediaPlayer media() {
        // The MediaPlayer comes from the manager's private "player" field, read by reflection, and
        // is wrapped in its Robolectric shadow to read state, source and volume.
        return shadowOf((MediaPlayer) AppHarness.get(MusicPlayerManager.getInstance(RuntimeEnvironment.getApplication()), "player"));
    }

    private static DataSource track(int rawId) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + rawId));
    }

    /**
     * Only STARTED counts as playing; paused, stopped or prepared states all return false.
     */
    private static boolean playing() {
        return media().getState() == ShadowMediaPlayer.State.STARTED;
    }

    /**
     * Returns the resource id the drawable was created from, so icon and background checks compare
     * R ids rather than bitmaps.
     */
    private int image(int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String title() {
        return ((TextView) player.findViewById(R.id.title_tv)).getText().toString();
    }

    /**
     * idle(0) runs work already posted to the main looper without moving the clock forward.
     */
    private void click(int id) {
        player.findViewById(id).performClick();
        idle(0);
    }

    private static View row(BasePopupView popup, int position) {
        RecyclerView list = popup.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        idle(0);
        // Scrolling first makes sure the holder is bound; for an unbound position
        // findViewHolderForAdapterPosition gives null and itemView would throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent nextService() {
        // Each call removes one intent from the started-service queue and returns null once it is
        // empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private Intent lastService() {
        Intent last = null;
        // Draining also clears older intents, so a later nextService() sees only intents sent
        // after this call; the result is null if nothing was queued.
        for (Intent service = nextService(); service != null; service = nextService()) {
            last = service;
        }
        return last;
    }

    @Test
    public void openingPlaysTheSlotAndTheButtonPausesAndPlays() throws Exception {
        // Slot 3 maps to "A Love Of The Rest" and background bg_playing_music4; the background
        // number is one above the slot index, as slot 2 gives bg_playing_music3 in the light test.
        Prefs.putInt("music", 3);
        open();
        assertTrue(playing());
        assertEquals(track(R.raw.a_love_of_the_rest), media().getDataSource());
        assertEquals("♬ A Love Of The Rest", title());
        assertEquals(R.drawable.bg_playing_music4, image(R.id.background_iv));
        assertEquals(R.mipmap.ic_stop, image(R.id.stat_stop_iv));

        // The same button toggles: a pause swaps the icon to ic_play, and a second click starts
        // playback again.
        click(R.id.stat_stop_iv);
        assertFalse(playing());
        assertEquals(R.mipmap.ic_play, image(R.id.stat_stop_iv));
        click(R.id.stat_stop_iv);
        assertTrue(playing());
    }

    @Test
    public void previousAndNextWrapWithinTheFifteenSlots() throws Exception {
        // There are fifteen slots, 0 to 14: next from 14 wraps to slot 0, whose default track is
        // Harmony For The Bedroom, and two previous steps go 0 to 14 to 13, which is then stored
        // under "music".
        Prefs.putInt("music", 14);
        open();
        click(R.id.next_iv);
        assertEquals("♬ Harmony For The Bedroom", title());
        assertEquals(track(R.raw.harmony_for_the_bedroom), media().getDataSource());
        assertTrue(playing());
        click(R.id.previous_iv);
        click(R.id.previous_iv);
        assertEquals("♬ Love Aura", title());
        assertEquals(13, Prefs.getInt("music", 0));

        // While paused, next still moves to the slot and its title (13 to 14, Serene Night) but
        // does not start playback.
        click(R.id.stat_stop_iv);
        click(R.id.next_iv);
        assertEquals("♬ Serene Night", title());
        assertFalse(playing());
    }

    @Test
    public void slotMenuPreviewsConfirmsAndCancels() throws Exception {
        // With no stored slot the player opens on slot 0; tapping a menu row previews its track at
        // once, and the neutral button commits that slot.
        open();
        click(R.id.menu_iv);
        MusicSelectDialog slots = popup(player, MusicSelectDialog.class);
        row(slots, 2).performClick();
        assertEquals(track(R.raw.beautiful_dreamer), media().getDataSource());
        slots.findViewById(R.id.neutral_tv).performClick();
        assertEquals(2, Prefs.getInt("music", 0));
        assertTrue(playing());

        click(R.id.menu_iv);
        slots = popup(player, MusicSelectDialog.class);
        // Cancelling with the negative button after a preview restores the committed slot's title
        // and track and leaves the stored slot at 2.
        row(slots, 4).performClick();
        assertEquals("♬ Warm Sunrise", title());
        slots.findViewById(R.id.negative_tv).performClick();
        assertEquals("♬ Beautiful Dreamer", title());
        assertEquals(track(R.raw.beautiful_dreamer), media().getDataSource());
        assertEquals(2, Prefs.getInt("music", 0));

        // Confirming the slot menu while paused resumes playback and brings back the stop icon.
        click(R.id.stat_stop_iv);
        click(R.id.menu_iv);
        popup(player, MusicSelectDialog.class).findViewById(R.id.neutral_tv).performClick();
        assertTrue(playing());
        assertEquals(R.mipmap.ic_stop, image(R.id.stat_stop_iv));
    }

    @Test
    public void titleListsTheTracksAndStoresTheChoiceForTheSlot() throws Exception {
        Prefs.putInt("music", 1);
        open();
        // The title opens the 26-track list; a tapped row is previewed at once, and confirming
        // stores its index under "music_index" plus the current slot number, here music_index1 =
        // 6.
        click(R.id.title_tv);
        XMenuDialog2 tracks = popup(player, XMenuDialog2.class);
        assertEquals(26, ((RecyclerView) tracks.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        row(tracks, 6).performClick();
        assertEquals(track(R.raw.siesta), media().getDataSource());
        tracks.findViewById(R.id.neutral_tv).performClick();

        assertEquals(6, Prefs.getInt("music_index1", 0));
        assertEquals("♬ Siesta", title());

        // Previewing and then cancelling while paused leaves playback paused.
        click(R.id.stat_stop_iv);
        click(R.id.title_tv);
        tracks = popup(player, XMenuDialog2.class);
        row(tracks, 3).performClick();
        tracks.findViewById(R.id.negative_tv).performClick();
        assertFalse(playing());
    }

    @Test
    public void confirmingTheTrackListWithoutATapKeepsTheSlotsTrack() throws Exception {
        // Slot 2 already holds track 22 and the user is premium; confirming with no row tapped
        // keeps 22 instead of taking the list's first row.
        Prefs.putBoolean("upgrade_user", true);
        Prefs.putInt("music_index2", 22);
        Prefs.putInt("music", 2);
        open();
        click(R.id.title_tv);
        popup(player, XMenuDialog2.class).findViewById(R.id.neutral_tv).performClick();

        assertEquals(22, Prefs.getInt("music_index2", 0));
        assertEquals("♬ Sleep Tight", title());
        assertEquals(track(R.raw.sleep_tight), media().getDataSource());
    }

    @Test
    public void premiumTracksNeedPremium() throws Exception {
        // For a non-premium user, row 20 can be previewed, but confirming it keeps music_index0 at
        // 0, returns to slot 0's Harmony For The Bedroom and shows the upgrade dialog.
        open();
        click(R.id.title_tv);
        XMenuDialog2 tracks = popup(player, XMenuDialog2.class);
        row(tracks, 20).performClick();
        assertEquals(track(R.raw.nod_off), media().getDataSource());
        tracks.findViewById(R.id.neutral_tv).performClick();

        assertEquals(0, Prefs.getInt("music_index0", 0));
        assertEquals(track(R.raw.harmony_for_the_bedroom), media().getDataSource());
        XDialog premium = popup(player, XDialog.class);
        assertEquals(player.getString(R.string.upgrade_premium_msg), text(premium, R.id.content_tv));
        // Button -1 is the positive button; it opens the premium purchase screen.
        premium.getButton(-1).performClick();
        assertEquals(PremiumUpgradeActivity.class.getName(), nextStarted(player).getComponent().getClassName());

        // The same rejected premium choice made while paused does not start playback.
        click(R.id.stat_stop_iv);
        click(R.id.title_tv);
        tracks = popup(player, XMenuDialog2.class);
        row(tracks, 20).performClick();
        tracks.findViewById(R.id.neutral_tv).performClick();
        assertFalse(playing());

        // Once upgrade_user is set, the same confirm stores index 20 for slot 0.
        Prefs.putBoolean("upgrade_user", true);
        click(R.id.title_tv);
        tracks = popup(player, XMenuDialog2.class);
        row(tracks, 20).performClick();
        tracks.findViewById(R.id.neutral_tv).performClick();
        assertEquals(20, Prefs.getInt("music_index0", 0));
    }

    @Test
    public void sleepTimerCountsDownIsStoredAndComesBack() throws Exception {
        // Created before open() so its posted list catches the TimerChangedEvent sent when the
        // timer is set.
        Events events = new Events();
        open();
        click(R.id.timer_iv);
        XMenuDialog menu = popup(player, XMenuDialog.class);
        // Row 2 starts a timer and closes the menu; after one idle second the display reads
        // 00:10:0x or 00:09:59 depending on rounding.
        row(menu, 2).performClick();
        assertFalse(menu.isShowing());
        idle(1000);

        assertEquals(View.VISIBLE, player.findViewById(R.id.timer_group).getVisibility());
        String shown = text(player, R.id.timer_tv);
        assertTrue(shown, shown.startsWith("00:10:0") || shown.equals("00:09:59"));
        long end = Prefs.getLong(PrefKeys.TIMER_END, 0L);
        // The stored end is now plus 601000 ms, checked within 3000 ms to allow for clock movement
        // during the test.
        assertEquals(System.currentTimeMillis() + 601000, end, 3000);
        assertTrue(events.posted.get(0) instanceof TimerChangedEvent);

        // Closing and reopening shows the timer again from the stored TIMER_END alone.
        AppHarness.close(controller);
        open();
        assertEquals(View.VISIBLE, player.findViewById(R.id.timer_group).getVisibility());

        player.findViewById(R.id.timer_group).performClick();
        // Row 0 of the timer menu cancels: TIMER_END is reset to 0 and the timer group hides.
        row(popup(player, XMenuDialog.class), 0).performClick();
        assertEquals(0L, Prefs.getLong(PrefKeys.TIMER_END, -1L));
        assertEquals(View.GONE, player.findViewById(R.id.timer_group).getVisibility());
    }

    @Test
    public void timerFadesOnceInItsLastTenSecondsAndPausesAtTheEnd() throws Exception {
        open();
        // The end is set 9 s ahead, inside the last ten seconds, so restartTimer's first tick sets
        // countdownWarningShown and starts the volume fade.
        AppHarness.set(player, "timerEndMillis", System.currentTimeMillis() + 9000);
        AppHarness.call(player, "restartTimer");
        idle(0);
        assertTrue((Boolean) AppHarness.get(player, "countdownWarningShown"));
        idle(5000);
        float faded = media().getLeftVolume();
        assertTrue(faded < 1f);
        idle(1000);
        // One second later the volume has not risen again, which shows the fade started only once.
        assertTrue("the fade is not started again", media().getLeftVolume() <= faded);

        // Discards one queued service intent so that lastService() later reflects what the timer's
        // end sent.
        nextService();
        // An end already in the past makes the next one-second tick pause playback, restore the
        // play icon, hide the timer and send a service intent with extra_stop.
        AppHarness.set(player, "timerEndMillis", System.currentTimeMillis() - 1);
        idle(1000);
        assertFalse(playing());
        assertEquals(R.mipmap.ic_play, image(R.id.stat_stop_iv));
        assertEquals(View.GONE, player.findViewById(R.id.timer_group).getVisibility());
        assertTrue(lastService().getBooleanExtra("extra_stop", false));
    }

    @Test
    public void aStoredEndInThePastIsCleared() throws Exception {
        // A stored end in the past is reset to 0 on launch, and the timer group stays hidden.
        Prefs.putLong(PrefKeys.TIMER_END, System.currentTimeMillis() - 1000);
        open();
        assertEquals(0L, Prefs.getLong(PrefKeys.TIMER_END, -1L));
        assertEquals(View.GONE, player.findViewById(R.id.timer_group).getVisibility());
    }

    @Test
    public void customTimerTakesTheDurationFromThePicker() throws Exception {
        open();
        click(R.id.timer_iv);
        // Row 1 opens the hour/minute picker fragment tagged "hour_minute".
        row(popup(player, XMenuDialog.class), 1).performClick();
        idle(0);
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment)
                player.getSupportFragmentManager().findFragmentByTag("hour_minute");
        android.app.AlertDialog dialog = (android.app.AlertDialog) picker.getDialog();
        ((android.widget.NumberPicker) AppHarness.get(picker, "hourPicker")).setValue(1);
        ((android.widget.NumberPicker) AppHarness.get(picker, "minutePicker")).setValue(30);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        // With hour 1 and minute 30 the stored custom length is 3600000 + 30 × 60000 = 5400000 ms,
        // and the end is now + 5400000 + 1000, the same extra second as the preset timer.
        assertEquals(5400000L, Prefs.getLong(PrefKeys.CUSTOM_TIMER, 0L));
        assertEquals(System.currentTimeMillis() + 5401000, Prefs.getLong(PrefKeys.TIMER_END, 0L), 3000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.timer_group).getVisibility());
    }

    @Test
    public void lightOffIsSwitchedRememberedAndApplied() throws Exception {
        // The light state is stored as "light_off" and reapplied on relaunch; turning it back on
        // restores the slot's own background, bg_playing_music3 for slot 2.
        Prefs.putInt("music", 2);
        open();
        click(R.id.light_iv);
        assertEquals(R.drawable.bg_light_off, image(R.id.background_iv));
        assertEquals(R.mipmap.ic_light_off, image(R.id.light_iv));
        assertTrue(Prefs.getBoolean("light_off", false));

        AppHarness.close(controller);
        open();
        assertEquals(R.drawable.bg_light_off, image(R.id.background_iv));
        click(R.id.light_iv);
        assertEquals(R.drawable.bg_playing_music3, image(R.id.background_iv));
        assertEquals(R.mipmap.ic_light_on, image(R.id.light_iv));
        assertFalse(Prefs.getBoolean("light_off", true));
    }

    @Test
    public void likePromptComesAfterFourUsesAndAtItsMilestones() throws Exception {
        // Leaves ALREADY_RATED unset so the like dialog can appear; the first four launches show
        // no dialog and the fifth does.
        likePrompt = true;
        for (int use = 1; use <= 4; use++) {
            open();
            assertNull(popup(player, XDialog.class));
        }
        open();
        XDialog like = popup(player, XDialog.class);
        assertEquals(player.getString(R.string.do_you_like_this_app), text(like, R.id.content_tv));
        // Positive on the like dialog leads to the rating dialog, and five stars set RATED
        // straight away.
        like.getButton(-1).performClick();
        XDialog rate = popup(player, XDialog.class);
        assertEquals(player.getString(R.string.rate_us), text(rate, R.id.title_tv));
        rate.findViewById(R.id.star_iv5).performClick();
        assertTrue(Prefs.getBoolean(PrefKeys.RATED, false));

        // Starting from a used-times count of 23, only the second of the next two launches
        // prompts; a negative answer leads to the feedback dialog, whose positive button starts a
        // chooser.
        Prefs.putBoolean(PrefKeys.ALREADY_RATED, false);
        Prefs.putInt(PrefKeys.USED_TIMES, 23);
        open();
        assertNull(popup(player, XDialog.class));
        open();
        like = popup(player, XDialog.class);
        assertNotNull(like);
        like.getButton(-2).performClick();
        XDialog feedback = popup(player, XDialog.class);
        assertEquals(player.getString(R.string.tell_us_bad_places), text(feedback, R.id.content_tv));
        feedback.getButton(-1).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(player).getAction());
        // From a count of 49 the next launch shows no prompt.
        Prefs.putInt(PrefKeys.USED_TIMES, 49);
        open();
        assertNull(popup(player, XDialog.class));
    }

    @Test
    public void notificationFollowsPlaybackAndItsButtonsReachThePlayer() throws Exception {
        open();
        // Playback sends the service a show intent with extra_pause false, and pausing sends one
        // with extra_pause true.
        Intent shown = lastService();
        assertFalse(shown.getBooleanExtra("extra_pause", true));
        click(R.id.stat_stop_iv);
        assertTrue(nextService().getBooleanExtra("extra_pause", false));

        // The service is built from the intent the player sent, so the notification it posts uses
        // the custom layout R.layout.notifycation.
        evnotec.babylullaby.lullabymusic.babymusic.lullaby.service.ForegroundService service =
                org.robolectric.Robolectric.buildService(evnotec.babylullaby.lullabymusic.babymusic.lullaby.service.ForegroundService.class, shown)
                        .create().startCommand(0, 1).get();
        assertEquals(R.layout.notifycation, shadowOf(service).getLastForegroundNotification().contentView.getLayoutId());
        String pkg = "evnotec.babylullaby.lullabymusic.babymusic.lullaby.";
        // FLAG_NO_CREATE returns only a broadcast with request code 10 that the service already
        // registered, so send() proves that the play/pause button was wired up.
        android.app.PendingIntent playPause = android.app.PendingIntent.getBroadcast(service, 10, new Intent(pkg + "playpause"),
                android.app.PendingIntent.FLAG_NO_CREATE);
        playPause.send();
        idle(0);
        assertTrue(playing());
        assertFalse(nextService().getBooleanExtra("extra_pause", true));

        // The close broadcast pauses playback and sends the service extra_stop.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(pkg + "close"));
        idle(0);
        assertFalse(playing());
        assertTrue(nextService().getBooleanExtra("extra_stop", false));

        // The group and timer broadcasts both start the player activity; the timer one also opens
        // the timer menu after a short delay, covered by idling 600 ms.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(pkg + "group"));
        idle(0);
        assertReachesTheOpenPlayer(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(pkg + "timer"));
        idle(600);
        assertReachesTheOpenPlayer(nextStarted(player));
        assertNotNull(popup(player, XMenuDialog.class));
    }

    /** The start goes to the player, which the manifest brings back to the top instead of stacking a second one. */
    private void assertReachesTheOpenPlayer(Intent start) throws Exception {
        assertEquals(MusicPlayingActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, player.getPackageManager().getActivityInfo(start.getComponent(), 0).launchMode);
    }

    @Test
    public void lullabyServiceShowsItsNotificationAndStopsOnRequest() throws Exception {
        // extra_start makes the lullaby service post a foreground notification with
        // notification_txt, and a later start with extra_stop makes it stop itself.
        org.robolectric.android.controller.ServiceController<evnotec.babylullaby.lullabymusic.babymusic.lullaby.service.LullabyService> service =
                org.robolectric.Robolectric.buildService(evnotec.babylullaby.lullabymusic.babymusic.lullaby.service.LullabyService.class,
                        new Intent().putExtra("extra_start", true)).create().startCommand(0, 1);
        android.app.Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_txt),
                notification.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        service.withIntent(new Intent().putExtra("extra_stop", true)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void premiumScreenPausesAndUpgradeRemovesTheBanner() throws Exception {
        open();
        // Idling one second lets the banner be set up; it starts hidden.
        idle(1000);
        MoPubView banner = (MoPubView) AppHarness.get(player, "bannerView");
        assertEquals(AdConfig.getAdUnitId(), banner.getAdUnitId());
        assertEquals(View.GONE, banner.getVisibility());

        // An EventSubscriber event on the default bus pauses playback, and an UpgradeEvent hides
        // the banner even after it was forced visible.
        EventBus.getDefault().post(new EventSubscriber());
        assertFalse(playing());
        assertEquals(R.mipmap.ic_play, image(R.id.stat_stop_iv));
        banner.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new UpgradeEvent());
        assertEquals(View.GONE, banner.getVisibility());

        // A premium user's relaunch never creates a banner, so the field stays null.
        Prefs.putBoolean("upgrade_user", true);
        open();
        assertNull(AppHarness.get(player, "bannerView"));
    }

    @Test
    public void backWhilePlayingGoesHomeAndClosingStopsEverything() throws Exception {
        open();
        // Back while playing starts the home screen instead of finishing the activity.
        player.onBackPressed();
        Intent home = nextStarted(player);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(player.isFinishing());

        // A running timer is started first, so closing must also remove the pending countdown
        // callback, along with stopping the player and sending extra_stop.
        AppHarness.set(player, "timerEndMillis", System.currentTimeMillis() + 60000);
        AppHarness.call(player, "restartTimer");
        AppHarness.close(controller);
        assertEquals(ShadowMediaPlayer.State.STOPPED, media().getState());
        assertFalse(((android.os.Handler) AppHarness.get(player, "handler")).hasCallbacks((Runnable) AppHarness.get(player, "countdownRunnable")));
        assertTrue(lastService().getBooleanExtra("extra_stop", false));
    }
}
