/*
 * Runs the lullaby player screen. It keeps fifteen slots (0–14), each mapped through preferences
 * to one of 26 raw tracks, and plays the chosen slot's track through the shared
 * MusicPlayerManager. applyMusicIndex is the hub that turns a slot into a title, currentRawResId
 * and, unless the light is off, a background; the two selection dialogs, the previous and next
 * buttons and togglePlayback all go through it. A sleep timer stores its end time in preferences,
 * and a main-thread Handler ticks once per second to update the label, fade out near the end and
 * pause at zero. EventBus events from elsewhere toggle, stop or restart playback, and preference
 * counters decide when the like and rate dialogs appear.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity

import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lxj.xpopup.core.BasePopupView
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog

import java.security.MessageDigest

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.App
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.entity.SelectMusic
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.AdConfig
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.AppInitializer
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.MusicPlayerManager
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.PlaybackNotifier
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.TimeFormatter
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.ToastUtils
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.MusicSelectDialog
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.ScrollTextView
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XDialog
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XMenuDialog
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XMenuDialog2

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import unnamed.EventSubscriber
import unnamed.PlaybackStoppedEvent
import unnamed.RestartEvent
import unnamed.TimeFormat
import unnamed.TimePickerDialog
import unnamed.TimeSelectListener
import unnamed.TimerChangedEvent
import unnamed.TogglePlayEvent
import unnamed.UpgradeEvent
import unnamed.Logger
import unnamed.PrefKeys

class MusicPlayingActivity : BaseActivity() {

    /**
     * The screen's own play flag, which drives the play and stop icon and the notification. It can
     * differ from the player, since previews in the dialogs play music while this stays false.
     */
    private var isPlaying = false
    /**
     * Light-off mode, persisted under "light_off". While true, applyMusicIndex skips slot
     * backgrounds and both scale animations hold the image at 1.0.
     */
    private var lightOff = false
    /**
     * Stars chosen in the rate dialog: 0 until a star is tapped, then 1 to 5. Only 5 takes the
     * five-star path on the positive button.
     */
    private var rating = 0
    /**
     * The shown rate dialog. The star listeners and the delayed button dimming reach its positive
     * button through this field, so they rely on showRateDialog having set it.
     */
    private var rateAlertDialog: XDialog? = null
    /**
     * Raw resource of the current slot's assigned track, written only by applyMusicIndex.
     * togglePlayback and the dialogs play from it, and currentTrackIndex maps it back to a track
     * number.
     */
    private var currentRawResId = 0
    /**
     * Current slot, kept within 0–14 by the previous and next buttons and persisted under "music".
     */
    private var musicIndex = 0
    // raw resource id previewed in the background music dialog
    private var previewRawResId = 0
    /**
     * Second half of the background pulse, from 1.15 down to 1.0. It is kept so togglePlayback and
     * the light-off check can cancel it.
     */
    private var scaleDownAnimator: ValueAnimator? = null
    private var scaleUpAnimator: ValueAnimator? = null

    /**
     * A selection made in an open dialog but not yet confirmed. In the music select dialog it
     * holds a slot number; in the background music dialog it holds a track number (0–25).
     */
    private var pendingMusicIndex = 0


    /**
     * Zero means no timer. Between a menu choice and startTimerCountdown it holds a duration in
     * milliseconds. After that it holds the absolute end time in epoch milliseconds, the same
     * value saved under PrefKeys.TIMER_END.
     */
    private var timerEndMillis: Long = 0
    /**
     * Created on the thread that builds the activity, so the countdown runs on the main thread and
     * may touch views directly.
     */
    private val handler = Handler()
    /**
     * Kept so showTimerMenuDialog can refuse to open a second menu while one is showing.
     */
    private var timerMenuDialog: XMenuDialog? = null
    /**
     * Makes the fade-out near the end of the timer happen once per run rather than on every tick.
     * It is cleared when the timer expires and whenever togglePlayback starts playing.
     */
    private var countdownWarningShown = false

    /**
     * Reposts itself every 1000 ms while time remains. restartTimer posts it, each run reschedules
     * itself, and cancelTimerUpdates removes any pending run.
     */
    private val countdownRunnable = object : Runnable {
        override fun run() {
            // Milliseconds left, computed fresh on each tick from the stored end time, so a late
            // tick does not shift the deadline.
            val remaining = timerEndMillis - System.currentTimeMillis()
            // At or past the end, it stops ticking, hides the timer, pauses the player and clears
            // the notification. TIMER_END is not reset here, so updateTimerFromStorage clears the
            // expired value on the next open.
            if (remaining <= 0L) {
                cancelTimerUpdates()
                findViewById<LinearLayout>(R.id.timer_group).visibility = View.GONE
                isPlaying = false
                MusicPlayerManager.getInstance(this@MusicPlayingActivity).pause()
                PlaybackNotifier.cancel(this@MusicPlayingActivity)
                findViewById<ImageView>(R.id.stat_stop_iv).setImageResource(R.mipmap.ic_play)
                countdownWarningShown = false
            } else {
                findViewById<TextView>(R.id.timer_tv).text = TimeFormatter.format(remaining)
                findViewById<LinearLayout>(R.id.timer_group).visibility = View.VISIBLE
                // Rescheduling happens before the fade check, so the one-second cadence continues
                // on the tick that triggers the fade too.
                handler.postDelayed(this, 1000)
                // Example: with 9,500 ms left on a tick, fadeOut runs and the flag is set, so the
                // ticks at about 8,500 ms and below skip it.
                if (remaining <= 10000 && !countdownWarningShown) {
                    MusicPlayerManager.getInstance(this@MusicPlayingActivity).fadeOut()
                    countdownWarningShown = true
                }
            }
        }
    }
    /**
     * Restores a timer saved by an earlier visit. A zero value means none and changes nothing. An
     * end time already passed is cleared and hidden without touching playback. Otherwise the label
     * shows the time left and ticking resumes.
     */
    private fun updateTimerFromStorage() {
        timerEndMillis = Prefs.getLong(PrefKeys.TIMER_END, 0L)
        if (timerEndMillis != 0L) {
            val remaining = timerEndMillis - System.currentTimeMillis()
            if (remaining <= 0L) {
                Prefs.putLong(PrefKeys.TIMER_END, 0L)
                findViewById<LinearLayout>(R.id.timer_group).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.timer_tv).text = TimeFormatter.format(remaining)
                findViewById<LinearLayout>(R.id.timer_group).visibility = View.VISIBLE
                // restartTimer posts the runnable at once, which repeats this label update and
                // then reschedules itself.
                restartTimer()
            }
        }
    }

    /**
     * Removes any pending tick; removeCallbacks does nothing when none is pending.
     */
    private fun cancelTimerUpdates() {
        handler.removeCallbacks(countdownRunnable)
    }

    /**
     * Removing first means a new post does not run alongside an old pending one, so repeated calls
     * still give one tick per second.
     */
    private fun restartTimer() {
        cancelTimerUpdates()
        handler.post(countdownRunnable)
    }

    /**
     * Order matters here. The light mode must be read before applyMusicIndex, since that call
     * skips the background while the light is off. The slot must be applied before togglePlayback
     * so the right track starts.
     */
    override fun initViews() {
        findViewById<ImageView>(R.id.action_back).setOnClickListener { finish() }

        findViewById<ImageView>(R.id.stat_stop_iv).setOnClickListener(View.OnClickListener { v ->
            togglePlayback()
        })

        // Restores the saved light mode and, when it is off, applies the dark background, icon and
        // bars. Writing true again only repeats the stored value.
        lightOff = Prefs.getBoolean(
            "light_off",
            false
        )
        if (lightOff) {
            findViewById<ImageView>(R.id.background_iv).setImageResource(
                R.drawable.bg_light_off
            )
            findViewById<ImageView>(R.id.light_iv).setImageResource(R.mipmap.ic_light_off)

            findViewById<LinearLayout>(
                R.id.bottom_bar_group
            ).setBackgroundResource(R.drawable.bg_navigation_nemu_light_off)
            findViewById<RelativeLayout>(
                R.id.background
            ).setBackgroundColor(resources.getColor(R.color.light_off))
            Prefs.putBoolean(
                "light_off",
                true
            )
        }

        // Last used slot, 0 on first launch. applyMusicIndex then sets the title, the track and
        // the background for it.
        musicIndex = Prefs.getInt(
            "music",
            0
        )

        applyMusicIndex(musicIndex)
        findViewById<ImageView>(R.id.timer_iv).setOnClickListener { showTimerMenuDialog() }
        findViewById<LinearLayout>(R.id.timer_group).setOnClickListener { view ->
            showTimerMenuDialog()
        }

        findViewById<ImageView>(R.id.light_iv).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // Turning the light on resets the image scale and calls applyMusicIndex again,
                // which brings back the slot background that dark mode replaced. The pulse is not
                // restarted here.
                lightOff = !lightOff
                if (lightOff) {
                    findViewById<ImageView>(R.id.background_iv).setImageResource(
                        R.drawable.bg_light_off
                    )
                    findViewById<ImageView>(R.id.light_iv).setImageResource(R.mipmap.ic_light_off)

                    findViewById<LinearLayout>(
                        R.id.bottom_bar_group
                    ).setBackgroundResource(R.drawable.bg_navigation_nemu_light_off)
                    findViewById<RelativeLayout>(
                        R.id.background
                    ).setBackgroundColor(resources.getColor(R.color.light_off))
                    Prefs.putBoolean(
                        "light_off",
                        true
                    )
                } else {
                    findViewById<ImageView>(R.id.background_iv).scaleX = 1.0f
                    findViewById<ImageView>(R.id.background_iv).scaleY = 1.0f
                    applyMusicIndex(musicIndex)
                    findViewById<ImageView>(R.id.light_iv).setImageResource(R.mipmap.ic_light_on)

                    findViewById<LinearLayout>(
                        R.id.bottom_bar_group
                    ).setBackgroundResource(R.drawable.bg_navigation_nemu)
                    Prefs.putBoolean(
                        "light_off",
                        false
                    )
                }
            }
        })
        // Runs before togglePlayback, so a saved timer is ticking by the time playback starts.
        updateTimerFromStorage()
        // Since isPlaying starts false, this first flip takes the start path and plays the current
        // slot's track.
        togglePlayback()
        // Steps back through slots 0–14 and wraps, so from 0 it goes to 14.
        findViewById<ImageView>(R.id.previous_iv).setOnClickListener {
            if (musicIndex <= 0) {
                musicIndex = 14
            } else {
                musicIndex--
            }
            applyMusicIndex(musicIndex)
            // While playing, clearing the flag first makes togglePlayback take its start path,
            // which stops, resets and plays the new slot's track. While paused, only the title and
            // background change.
            if (isPlayingState()) {
                setPlaying(false)
                togglePlayback()
                checkAndShowLikeDialog()
            } else {
                // The scale goes back to 1.0, since no pulse runs while paused.
                findViewById<ImageView>(R.id.background_iv).scaleX = 1.0f
                findViewById<ImageView>(R.id.background_iv).scaleY = 1.0f
            }
        }
        // Steps forward through slots 0–14 and wraps, so from 14 it goes to 0.
        findViewById<ImageView>(R.id.next_iv).setOnClickListener {
            if (musicIndex >= 14) {
                musicIndex = 0
            } else {
                musicIndex++
            }
            applyMusicIndex(musicIndex)
            if (isPlayingState()) {
                setPlaying(false)
                togglePlayback()
                checkAndShowLikeDialog()
            } else {
                findViewById<ImageView>(R.id.background_iv).scaleX = 1.0f
                findViewById<ImageView>(R.id.background_iv).scaleY = 1.0f
            }
        }

        // menu_iv picks which slot plays, while tapping the title picks which track the current
        // slot holds.
        findViewById<ImageView>(R.id.menu_iv).setOnClickListener { showMusicSelectDialog() }
        findViewById<ScrollTextView>(R.id.title_tv).setOnClickListener { showBackgroundMusicDialog() }

        // Called last, so ad setup runs after playback has started.
        initAds()
    }

    /**
     * Does nothing when AdConfig reports ads disabled. Otherwise it starts the MoPub SDK with the
     * configured ad unit and logging off. The banner is loaded only from the completion callback,
     * after the SDK reports it is ready.
     */
    fun initAds() {
        if (!AdConfig.isAdEnabled()) {
            return
        }
        try {
            MoPub.initializeSdk(
                this,
                SdkConfiguration.Builder(AdConfig.getAdUnitId())
                    .withLogLevel(MoPubLog.LogLevel.NONE).build(),
                object : SdkInitializationListener {
                    override fun onInitializationFinished() {
                        Logger.log("onInitializationFinished")
                        loadBannerAd()
                    }
                })
        } catch (e: Exception) {
            // A failed start is logged, and the screen carries on without a banner.
            Logger.error(e.toString())
        }
    }

    /**
     * While music plays, Back sends the user to the home screen instead of finishing, so onDestroy
     * does not run and the player keeps going. When paused, Back closes the screen as usual.
     */
    override fun onBackPressed() {
        if (isPlaying) {
            goToHome()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Launches the home screen as a new task; any failure to start it is only printed.
     */
    private fun goToHome() {
        val startMain = Intent(Intent.ACTION_MAIN)
        try {
            startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startMain.addCategory(Intent.CATEGORY_HOME)
            this.startActivity(startMain)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before anything else, so the @Subscribe handlers below receive events for
        // this activity's whole life; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        // Counts this open toward the like-dialog thresholds and may show the dialog.
        checkAndShowLikeDialog()

        // Integrity check of signature, version and application class; on mismatch the store page is opened and the process exits
        var context: Context = App.getInstance()
        // Signing certificate of the installed package, taken from the first entry. The loop below
        // turns its MD5 digest into lowercase hex for the last comparison.
        val signatureBytes = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray()
        val strBuff = StringBuilder()
        val md: MessageDigest = MessageDigest.getInstance("MD5")
        md.reset()
        md.update(signatureBytes)
        val digest = md.digest()
        for (i in digest.indices) {
            // Masking with 0xFF turns a signed byte into 0–255, and a single hex digit gets a
            // leading zero so every byte adds two characters. Example: byte -1 gives 255, "ff";
            // byte 10 gives "a", padded to "0a". A 16-byte digest therefore gives 32 characters.
            if (Integer.toHexString(0xFF and digest[i].toInt()).length == 1) {
                strBuff.append("0").append(Integer.toHexString(0xFF and digest[i].toInt()))
            } else {
                strBuff.append(Integer.toHexString(0xFF and digest[i].toInt()))
            }
        }
        // Flag 0 asks only for the basic package info, which is enough for the version code and
        // name.
        var packageInfo1: PackageInfo = App.getInstance().packageManager.getPackageInfo(App.getInstance().packageName, 0)
        var version = packageInfo1.versionName
        // The installed version code must equal 8. Any other value opens the link from the Base64
        // constant and ends the process with status 9.
        if (8 != packageInfo1.versionCode) {
            var intent = Intent(Intent.ACTION_VIEW)
            // Each Base64 constant is decoded and split on "|", and only the second field is used;
            // here it is the URI to view.
            intent.data = Uri.parse(String(Base64.decode("LTE1NjI0MTI1MDZ8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", 0)).split("\\|".toRegex())[1])
            context.startActivity(intent)
            System.exit(9)
        }

        // Second check: the decoded constant's second field must equal the installed version name.
        if (String(Base64.decode("LTkxNDY0MDc1NnwxLjAuNw==", 0)).split("\\|".toRegex())[1] != version) {
            var intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(String(Base64.decode("LTE1NjI0MTI1MDZ8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", 0)).split("\\|".toRegex())[1])
            context.startActivity(intent)
            System.exit(9)
        }

        // Third check: the running Application subclass must have the class name held in the
        // constant.
        if (String(Base64.decode("MTA5MjQ1OTI1NnxsdWxsYWJpZXMuYmFieWx1bGxhYnkubHVsbGFieW11c2ljLmJhYnltdXNpYy5sdWxsYWJ5LkFwcA==", 0)).split("\\|".toRegex())[1] != App.getInstance().javaClass.name) {
            var intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(String(Base64.decode("LTE1NjI0MTI1MDZ8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", 0)).split("\\|".toRegex())[1])
            context.startActivity(intent)
            System.exit(9)
        }

        // Last check: the hex signature digest built above must match the constant's second field
        // exactly, case included.
        if (String(Base64.decode("LTEyMzE5MTIzOTR8Nzc2OGI0ODdmMGQzMWQ4OWMzODZjZGM1YmJmNzBjM2Q=", 0)).split("\\|".toRegex())[1] != strBuff.toString()) {
            var intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(String(Base64.decode("LTE1NjI0MTI1MDZ8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", 0)).split("\\|".toRegex())[1])
            context.startActivity(intent)
            System.exit(9)
        }
    }

    /**
     * Stops the shared player, the timer ticks and the notification, so destroying the screen ends
     * playback.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        MusicPlayerManager.getInstance(this).stop()
        cancelTimerUpdates()
        PlaybackNotifier.cancel(this)

        // Integrity check of signature, version and application class; on mismatch the store page is opened and the process exits
        var context: Context = App.getInstance()
        // Repeats the four checks from onCreate in the same order, with its own constants and exit
        // status 76 instead of 9.
        val signatureBytes = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray()
        val strBuff = StringBuilder()
        val md: MessageDigest = MessageDigest.getInstance("MD5")
        md.reset()
        md.update(signatureBytes)
        val digest = md.digest()
        for (i in digest.indices) {
            if (Integer.toHexString(0xFF and digest[i].toInt()).length == 1) {
                strBuff.append("0").append(Integer.toHexString(0xFF and digest[i].toInt()))
            } else {
                strBuff.append(Integer.toHexString(0xFF and digest[i].toInt()))
            }
        }
        var packageInfo1: PackageInfo = App.getInstance().packageManager.getPackageInfo(App.getInstance().packageName, 0)
        var version = packageInfo1.versionName
        if (8 != packageInfo1.versionCode) {
            var intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(String(Base64.decode("LTg4NzYzMTc3N3xodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", 0)).split("\\|".toRegex())[1])
            context.startActivity(intent)
            System.exit(76)
        }

        if (String(Base64.decode("LTQzMTUzNTAyMXwxLjAuNw==", 0)).split("\\|".toRegex())[1] != version) {
            var intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(String(Base64.decode("LTg4NzYzMTc3N3xodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", 0)).split("\\|".toRegex())[1])
            context.startActivity(intent)
            System.exit(76)
        }

        if (String(Base64.decode("LTE3Nzg3NjEzNDh8bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieS5BcHA=", 0)).split("\\|".toRegex())[1] != App.getInstance().javaClass.name) {
            var intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(String(Base64.decode("LTg4NzYzMTc3N3xodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", 0)).split("\\|".toRegex())[1])
            context.startActivity(intent)
            System.exit(76)
        }

        if (String(Base64.decode("LTE1MDgwNzkxNDN8Nzc2OGI0ODdmMGQzMWQ4OWMzODZjZGM1YmJmNzBjM2Q=", 0)).split("\\|".toRegex())[1] != strBuff.toString()) {
            var intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(String(Base64.decode("LTg4NzYzMTc3N3xodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", 0)).split("\\|".toRegex())[1])
            context.startActivity(intent)
            System.exit(76)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_music_playing
    }

    /**
     * Public read of the screen's play flag; it does not ask the player.
     */
    fun isPlayingState(): Boolean {
        return isPlaying
    }

    /**
     * Lets the user switch slots with a live preview. Tapping an entry previews that slot right
     * away by stopping the player, applying the slot and playing its track. The first button keeps
     * the choice, and any other button restores the previous slot.
     */
    private fun showMusicSelectDialog() {
        // Starts from the current slot, so confirming without a tap keeps it.
        pendingMusicIndex = musicIndex
        // One entry per slot 0–14. The title comes from the track stored under music_index<slot>,
        // which defaults to the slot's own number, and the second value is the slot. Example: if
        // music_index2 holds 20, entry 2 reads Nod Off.
        val selectMusicArray = arrayOf(
            SelectMusic(
                getMusicTitle(
                    Prefs.getInt(
                        "music_index0",
                        0
                    )
                ), 0
            ),
            SelectMusic(
                getMusicTitle(
                    Prefs.getInt(
                        "music_index1",
                        1
                    )
                ), 1
            ),
            SelectMusic(
                getMusicTitle(
                    Prefs.getInt(
                        "music_index2",
                        2
                    )
                ), 2
            ),
            SelectMusic(
                getMusicTitle(
                    Prefs.getInt(
                        "music_index3",
                        3
                    )
                ), 3
            ),
            SelectMusic(
                getMusicTitle(
                    Prefs.getInt(
                        "music_index4",
                        4
                    )
                ), 4
            ),
            SelectMusic(
                getMusicTitle(
                    Prefs.getInt(
                        "music_index5",
                        5
                    )
                ), 5
            ),
            SelectMusic(
                getMusicTitle(
                    Prefs.getInt(
                        "music_index6",
                        6
                    )
                ), 6
            ),
            SelectMusic(
                getMusicTitle(
                    Prefs.getInt(
                        "music_index7",
                        7
                    )
                ), 7
            ),
            SelectMusic(
                getMusicTitle(
                    Prefs.getInt(
                        "music_index8",
                        8
                    )
                ), 8
            ),
            SelectMusic(
                getMusicTitle(
                    Prefs.getInt(
                        "music_index9",
                        9
                    )
                ), 9
            ),
            SelectMusic(
                getMusicTitle(
                    Prefs.getInt(
                        "music_index10",
                        10
                    )
                ), 10
            ),
            SelectMusic(
                getMusicTitle(
                    Prefs.getInt(
                        "music_index11",
                        11
                    )
                ), 11
            ),
            SelectMusic(
                getMusicTitle(
                    Prefs.getInt(
                        "music_index12",
                        12
                    )
                ), 12
            ),
            SelectMusic(
                getMusicTitle(
                    Prefs.getInt(
                        "music_index13",
                        13
                    )
                ), 13
            ),
            SelectMusic(
                getMusicTitle(
                    Prefs.getInt(
                        "music_index14",
                        14
                    )
                ), 14
            )
        )
        val builder = MusicSelectDialog.Builder(this)
        builder.setTitle(getString(R.string.app_name))
        builder.setMusics(*selectMusicArray)
        // Marks the current slot as selected. The listener receives the tapped position, which is
        // the slot number because entries are in slot order.
        builder.setSelectedIndex(musicIndex,
            object : MusicSelectDialog.OnItemClickListener {
                override fun onItemClick(dialog: MusicSelectDialog?, view: View?, which: Int, text: CharSequence?) {
                    Logger.log("which: " + which + " ,text: " + text)
                    pendingMusicIndex = which
                    // Stopping first ends the previous preview or the playing track before the
                    // tapped slot plays.
                    MusicPlayerManager.getInstance(this@MusicPlayingActivity).stop()
                    // applyMusicIndex changes currentRawResId, the title and the background at
                    // once, so a preview looks like a switch until the dialog closes.
                    applyMusicIndex(pendingMusicIndex)
                    MusicPlayerManager.getInstance(this@MusicPlayingActivity).play(currentRawResId)
                }
            })
        builder.setButtonClickListener(object : MusicSelectDialog.OnButtonClickListener {
            override fun onButtonClick(dialog: MusicSelectDialog, which: Int) {
                // Button 0 confirms the tapped slot as the current one.
                if (which == 0) {
                    // Confirming stores the slot under "music", so the next open starts from it.
                    Prefs.putInt(
                        "music",
                        pendingMusicIndex
                    )
                    // musicIndex changes only here, so until confirmation the previous and next
                    // buttons and cancel still use the old slot.
                    musicIndex = pendingMusicIndex
                    applyMusicIndex(musicIndex)
                    // Marks the state as playing without calling togglePlayback. togglePlayback
                    // would stop, reset and restart the previewed track. With no preview playing,
                    // the slot's track starts here.
                    if (!isPlayingState()) {
                        if (!MusicPlayerManager.getInstance(this@MusicPlayingActivity).isPlaying) {
                            MusicPlayerManager.getInstance(this@MusicPlayingActivity).play(currentRawResId)
                        }
                        setPlaying(true)
                        findViewById<ImageView>(R.id.stat_stop_iv).setImageResource(R.mipmap.ic_stop)
                        PlaybackNotifier.setPlayingState(this@MusicPlayingActivity, isPlayingState())
                    }
                    // Runs even when playback was already on, which cancels the running pulse and
                    // starts it again from 1.0.
                    startScaleUpAnimation()
                    checkAndShowLikeDialog()

                } else if (musicIndex != pendingMusicIndex) {
                    // On cancel after previewing another slot, this restores the saved slot's
                    // title, track and background. When the previewed slot equals the saved one,
                    // nothing is undone.
                    applyMusicIndex(musicIndex)
                    MusicPlayerManager.getInstance(this@MusicPlayingActivity).stop()
                    // Plays again only if the screen was playing, so cancelling from a paused
                    // state leaves the player stopped.
                    if (isPlayingState()) {
                        MusicPlayerManager.getInstance(this@MusicPlayingActivity).play(currentRawResId)
                    }
                }
            }
        })
        builder.setNeutralText(R.string.sure)
        // Not cancelable, so the dialog closes only through its buttons, which either keep or undo
        // the preview.
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Assigns one of the 26 tracks (0–25) to the current slot. previewRawResId holds the previewed
     * track while currentRawResId keeps the slot's own track until confirmation. Tracks above 14
     * need premium. A blocked choice shows the upgrade dialog, brings back the slot's track (while
     * playing) if a different one was previewed, and stores nothing.
     */
    private fun showBackgroundMusicDialog() {
        // Both start from the slot's current track. Without any tap, the button handlers see no
        // change, and confirming rewrites the same value.
        previewRawResId = currentRawResId
        pendingMusicIndex = currentTrackIndex
        // The order must match getMusicRawResId, currentTrackIndex and getMusicTitle, because the
        // dialog position is used directly as the track number.
        val arr = arrayOf(
            "Harmony For The Bedroom",
            "Sweet Lullaby To My Baby",
            "Beautiful Dreamer",
            "A Love Of The Rest",
            "Warm Sunrise",
            "My Little Ballerina",
            "Siesta",
            "Beautiful Rest",
            "Goodnight Child",
            "Gods Grace",
            "Baby Sweet Baby",
            "Lull Into Quiet",
            "Moons Blanket",
            "Love Aura",
            "Serene Night",
            "Snooze Time",
            "Starry Skies",
            "Beautiful Dream For My Baby",
            "Little Angels",
            "My Sweet Dream",
            "Nod Off",
            "Heavens Kiss",
            "Sleep Tight",
            "Angel Eyes",
            "Dream Of Love",
            "Lavender Blue"
        )
        val builder = XMenuDialog2.Builder(this)
        builder.setTitle(getString(R.string.select_background_music))
        builder.setItems(*arr)
        // Preselects the slot's current track. A tap previews through previewRawResId and the
        // shared player and leaves currentRawResId alone, so the slot is unchanged until
        // confirmed.
        builder.setSelection(
            currentTrackIndex,
            object : XMenuDialog2.OnItemClickListener {
                override fun onItemClick(dialog: XMenuDialog2?, view: View?, which: Int, text: CharSequence?) {
                    Logger.log("which: " + which + " ,text: " + text)
                    // The dialog position is taken directly as the track number.
                    pendingMusicIndex = which
                    previewRawResId = getMusicRawResId(which)
                    MusicPlayerManager.getInstance(this@MusicPlayingActivity).stop()
                    MusicPlayerManager.getInstance(this@MusicPlayingActivity)
                        .play(previewRawResId)
                }
            })
        // Button 0 confirms; any other button cancels the preview.
        builder.setButtonClickListener(object : XMenuDialog2.OnButtonClickListener {
            override fun onButtonClick(dialog: XMenuDialog2, which: Int) {
                if (which == 0) {
                    // Example: choosing Nod Off (20) without premium shows the upgrade dialog and
                    // leaves the slot's stored track as it was.
                    if (pendingMusicIndex > 14 && !AppInitializer.isPremium()) {
                        showPremiumDialog()
                        if (currentRawResId != previewRawResId) {
                            MusicPlayerManager.getInstance(this@MusicPlayingActivity).stop()
                            if (isPlayingState()) {
                                MusicPlayerManager.getInstance(this@MusicPlayingActivity)
                                    .play(currentRawResId)
                            }
                        }
                        return
                    }
                    // Example: with slot 3 current and Beautiful Rest (7) chosen, music_index3
                    // becomes 7. The previewed audio keeps playing without a restart.
                    Prefs.putInt(
                        "music_index" + musicIndex,
                        pendingMusicIndex
                    )
                    // Reapplies the slot so its title, track and background come from the new
                    // mapping.
                    applyMusicIndex(musicIndex)
                } else if (currentRawResId != previewRawResId) {

                    // On cancel after a different preview, this stops it and, if the screen was
                    // playing, plays the slot's own track again.
                    MusicPlayerManager.getInstance(this@MusicPlayingActivity).stop()
                    if (isPlayingState()) {
                        MusicPlayerManager.getInstance(this@MusicPlayingActivity)
                            .play(currentRawResId)
                    }
                }
            }
        })
        builder.setNeutralText(R.string.sure)
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Offers the premium upgrade. The positive button opens PremiumUpgradeActivity, and nothing
     * else changes here.
     */
    private fun showPremiumDialog() {
        val premiumDialog = XDialog.Builder(this)
        premiumDialog.setTitle(R.string.custom)
        premiumDialog.setMessage(getString(R.string.upgrade_premium_msg))
        premiumDialog.setPositiveButton(getString(R.string.update_to_premium), object :
            XDialog.OnButtonClickListener {
            override fun onClick(popupView: BasePopupView, which: Int) {
                val intent = Intent(this@MusicPlayingActivity, PremiumUpgradeActivity::class.java)
                startActivity(intent)
            }
        })
        premiumDialog.build().show()
    }

    /**
     * Reverse of getMusicRawResId: it gives the track number 0–25 of currentRawResId, falling back
     * to 0 for any other resource id.
     */
    private val currentTrackIndex: Int
        private get() = when (currentRawResId) {
            R.raw.harmony_for_the_bedroom -> 0
            R.raw.sweet_lullaby_to_my_baby -> 1
            R.raw.beautiful_dreamer -> 2
            R.raw.a_love_of_the_rest -> 3
            R.raw.warm_sunrise -> 4
            R.raw.my_little_ballerina -> 5
            R.raw.siesta -> 6
            R.raw.beautiful_rest -> 7
            R.raw.goodnight_child -> 8
            R.raw.gods_grace -> 9
            R.raw.baby_sweet_baby -> 10
            R.raw.lull_into_quiet -> 11
            R.raw.moons_blanket -> 12
            R.raw.love_aura -> 13
            R.raw.serene_night -> 14
            R.raw.snoozetime -> 15
            R.raw.starry_skies -> 16
            R.raw.beautiful_dream_for_my_baby -> 17
            R.raw.little_angels -> 18
            R.raw.my_sweet_dream -> 19
            R.raw.nod_off -> 20
            R.raw.heavens_kiss -> 21
            R.raw.sleep_tight -> 22
            R.raw.angel_eyes -> 23
            R.raw.dream_of_love -> 24
            R.raw.lavender_blue -> 25
            else -> 0
        }

    /**
     * Maps a track number to its raw resource; numbers outside 0–25 fall back to track 0.
     */
    private fun getMusicRawResId(index: Int): Int {
        return when (index) {
            0 -> R.raw.harmony_for_the_bedroom
            1 -> R.raw.sweet_lullaby_to_my_baby
            2 -> R.raw.beautiful_dreamer
            3 -> R.raw.a_love_of_the_rest
            4 -> R.raw.warm_sunrise
            5 -> R.raw.my_little_ballerina
            6 -> R.raw.siesta
            7 -> R.raw.beautiful_rest
            8 -> R.raw.goodnight_child
            9 -> R.raw.gods_grace
            10 -> R.raw.baby_sweet_baby
            11 -> R.raw.lull_into_quiet
            12 -> R.raw.moons_blanket
            13 -> R.raw.love_aura
            14 -> R.raw.serene_night
            15 -> R.raw.snoozetime
            16 -> R.raw.starry_skies
            17 -> R.raw.beautiful_dream_for_my_baby
            18 -> R.raw.little_angels
            19 -> R.raw.my_sweet_dream
            20 -> R.raw.nod_off
            21 -> R.raw.heavens_kiss
            22 -> R.raw.sleep_tight
            23 -> R.raw.angel_eyes
            24 -> R.raw.dream_of_love
            25 -> R.raw.lavender_blue
            else -> R.raw.harmony_for_the_bedroom
        }
    }

    /**
     * Maps a track number to its title; 0 and any number outside 1–25 give track 0's title.
     */
    private fun getMusicTitle(index: Int): String {
        return when (index) {
            1 -> "Sweet Lullaby To My Baby"
            2 -> "Beautiful Dreamer"
            3 -> "A Love Of The Rest"
            4 -> "Warm Sunrise"
            5 -> "My Little Ballerina"
            6 -> "Siesta"
            7 -> "Beautiful Rest"
            8 -> "Goodnight Child"
            9 -> "Gods Grace"
            10 -> "Baby Sweet Baby"
            11 -> "Lull Into Quiet"
            12 -> "Moons Blanket"
            13 -> "Love Aura"
            14 -> "Serene Night"
            15 -> "Snooze Time"
            16 -> "Starry Skies"
            17 -> "Beautiful Dream For My Baby"
            18 -> "Little Angels"
            19 -> "My Sweet Dream"
            20 -> "Nod Off"
            21 -> "Heavens Kiss"
            22 -> "Sleep Tight"
            23 -> "Angel Eyes"
            24 -> "Dream Of Love"
            25 -> "Lavender Blue"
            else -> "Harmony For The Bedroom"
        }
    }

    /**
     * Takes a slot (0–14). The first switch uses the track stored for that slot to set the title
     * and currentRawResId. The second switch uses the slot itself to choose the background image
     * and color.
     */
    private fun applyMusicIndex(index: Int) {
        // Without a stored value, the slot's own number is used as its track, so slot 5 plays My
        // Little Ballerina until reassigned. A stored value outside 0–25 leaves the title and
        // currentRawResId as they were.
        when (Prefs.getInt("music_index$index", index)) {
            0 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Harmony For The Bedroom"
                currentRawResId = R.raw.harmony_for_the_bedroom
            }
            1 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Sweet Lullaby To My Baby"
                currentRawResId = R.raw.sweet_lullaby_to_my_baby
            }
            2 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Beautiful Dreamer"
                currentRawResId = R.raw.beautiful_dreamer
            }
            3 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ A Love Of The Rest"
                currentRawResId = R.raw.a_love_of_the_rest
            }
            4 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Warm Sunrise"
                currentRawResId = R.raw.warm_sunrise
            }
            5 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ My Little Ballerina"
                currentRawResId = R.raw.my_little_ballerina
            }
            6 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Siesta"
                currentRawResId = R.raw.siesta
            }
            7 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Beautiful Rest"
                currentRawResId = R.raw.beautiful_rest
            }
            8 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Goodnight Child"
                currentRawResId = R.raw.goodnight_child
            }
            9 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Gods Grace"
                currentRawResId = R.raw.gods_grace
            }

            10 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Baby Sweet Baby"
                currentRawResId = R.raw.baby_sweet_baby
            }

            11 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Lull Into Quiet"
                currentRawResId = R.raw.lull_into_quiet
            }
            12 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Moons Blanket"
                currentRawResId = R.raw.moons_blanket
            }
            13 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Love Aura"
                currentRawResId = R.raw.love_aura
            }
            14 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Serene Night"
                currentRawResId = R.raw.serene_night
            }

            15 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Snooze Time"
                currentRawResId = R.raw.snoozetime
            }

            16 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Starry Skies"
                currentRawResId = R.raw.starry_skies
            }

            17 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Beautiful Dream For My Baby"
                currentRawResId = R.raw.beautiful_dream_for_my_baby
            }

            18 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Little Angels"
                currentRawResId = R.raw.little_angels
            }
            19 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ My Sweet Dream"
                currentRawResId = R.raw.my_sweet_dream
            }
            20 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Nod Off"
                currentRawResId = R.raw.nod_off
            }
            21 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Heavens Kiss"
                currentRawResId = R.raw.heavens_kiss
            }
            22 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Sleep Tight"
                currentRawResId = R.raw.sleep_tight
            }

            23 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Angel Eyes"
                currentRawResId = R.raw.angel_eyes
            }

            24 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Dream Of Love"
                currentRawResId = R.raw.dream_of_love
            }

            25 -> {
                findViewById<ScrollTextView>(R.id.title_tv).text = "♬ Lavender Blue"
                currentRawResId = R.raw.lavender_blue
            }
        }
        // In light-off mode the dark background stays, so the slot artwork is skipped.
        if (lightOff) {
            return
        }
        // Backgrounds follow the slot, not the track: slot 0 gets bg_playing_music1 and
        // background1 whatever track it holds.
        when (index) {
            0 -> {
                findViewById<ImageView>(R.id.background_iv).setImageResource(
                    R.drawable.bg_playing_music1
                )
                findViewById<RelativeLayout>(R.id.background)
                    .setBackgroundColor(resources.getColor(R.color.background1))
            }
            1 -> {
                findViewById<ImageView>(R.id.background_iv).setImageResource(
                    R.drawable.bg_playing_music2
                )
                findViewById<RelativeLayout>(R.id.background)
                    .setBackgroundColor(resources.getColor(R.color.background2))
            }
            2 -> {
                findViewById<ImageView>(R.id.background_iv).setImageResource(
                    R.drawable.bg_playing_music3
                )
                findViewById<RelativeLayout>(R.id.background)
                    .setBackgroundColor(resources.getColor(R.color.background3))
            }
            3 -> {
                findViewById<ImageView>(R.id.background_iv).setImageResource(
                    R.drawable.bg_playing_music4
                )
                findViewById<RelativeLayout>(R.id.background)
                    .setBackgroundColor(resources.getColor(R.color.background4))
            }
            4 -> {
                findViewById<ImageView>(R.id.background_iv).setImageResource(
                    R.drawable.bg_playing_music5
                )
                findViewById<RelativeLayout>(R.id.background)
                    .setBackgroundColor(resources.getColor(R.color.background5))
            }
            5 -> {
                findViewById<ImageView>(R.id.background_iv).setImageResource(
                    R.drawable.bg_playing_music6
                )
                findViewById<RelativeLayout>(R.id.background)
                    .setBackgroundColor(resources.getColor(R.color.background6))
            }
            6 -> {
                findViewById<ImageView>(R.id.background_iv).setImageResource(
                    R.drawable.bg_playing_music7
                )
                findViewById<RelativeLayout>(R.id.background)
                    .setBackgroundColor(resources.getColor(R.color.background7))
            }
            7 -> {
                findViewById<ImageView>(R.id.background_iv).setImageResource(
                    R.drawable.bg_playing_music8
                )
                findViewById<RelativeLayout>(R.id.background)
                    .setBackgroundColor(resources.getColor(R.color.background8))
            }
            8 -> {
                findViewById<ImageView>(R.id.background_iv).setImageResource(
                    R.drawable.bg_playing_music9
                )
                findViewById<RelativeLayout>(R.id.background)
                    .setBackgroundColor(resources.getColor(R.color.background9))
            }
            9 -> {
                findViewById<ImageView>(R.id.background_iv).setImageResource(
                    R.drawable.bg_playing_music10
                )
                findViewById<RelativeLayout>(R.id.background)
                    .setBackgroundColor(resources.getColor(R.color.background10))
            }

            10 -> {
                findViewById<ImageView>(R.id.background_iv).setImageResource(
                    R.drawable.bg_playing_music11
                )
                findViewById<RelativeLayout>(R.id.background)
                    .setBackgroundColor(resources.getColor(R.color.background11))
            }

            11 -> {
                findViewById<ImageView>(R.id.background_iv).setImageResource(
                    R.drawable.bg_playing_music12
                )
                findViewById<RelativeLayout>(R.id.background)
                    .setBackgroundColor(resources.getColor(R.color.background12))
            }
            12 -> {
                findViewById<ImageView>(R.id.background_iv).setImageResource(
                    R.drawable.bg_playing_music13
                )
                findViewById<RelativeLayout>(R.id.background)
                    .setBackgroundColor(resources.getColor(R.color.background13))
            }
            13 -> {
                findViewById<ImageView>(R.id.background_iv).setImageResource(
                    R.drawable.bg_playing_music14
                )
                findViewById<RelativeLayout>(R.id.background)
                    .setBackgroundColor(resources.getColor(R.color.background14))
            }
            14 -> {
                findViewById<ImageView>(R.id.background_iv).setImageResource(
                    R.drawable.bg_playing_music15
                )
                findViewById<RelativeLayout>(R.id.background)
                    .setBackgroundColor(resources.getColor(R.color.background15))
            }
        }
    }

    /**
     * Second half of the pulse, from 1.15 back to 1.0 over 8 seconds. It does not chain another
     * scale-up, so each startScaleUpAnimation gives one pulse of about 16 seconds.
     */
    private fun startScaleDownAnimation() {
        // Cancels the scale-up so only one animator writes the scale.
        if (scaleUpAnimator != null) {
            scaleUpAnimator!!.cancel()
        }
        scaleDownAnimator = ValueAnimator.ofFloat(
            1.15f,
            1.0f
        )
        scaleDownAnimator?.setDuration(8000)
        scaleDownAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // If the light is turned off mid-animation, the scale snaps to 1.0 and both halves
                // are cancelled, so the dark background is shown at normal size.
                if (lightOff) {
                    findViewById<ImageView>(R.id.background_iv).scaleX = 1.0f
                    findViewById<ImageView>(R.id.background_iv).scaleY = 1.0f
                    scaleDownAnimator?.cancel()
                    scaleUpAnimator?.cancel()
                    return
                }
                val value = animation.animatedValue as Float
                if (1.0f == value) {
                    findViewById<ImageView>(R.id.background_iv).scaleX = 1.0f
                    findViewById<ImageView>(R.id.background_iv).scaleY = 1.0f
                }
                findViewById<ImageView>(R.id.background_iv).scaleX = value
                findViewById<ImageView>(R.id.background_iv).scaleY = value
            }
        })
        scaleDownAnimator?.start()
    }

    /**
     * Starts the pulse from 1.0 up to 1.15 over 8 seconds. Cancelling both animators first means
     * repeated calls restart the pulse rather than run two at once.
     */
    private fun startScaleUpAnimation() {
        if (scaleDownAnimator != null) {
            scaleDownAnimator!!.cancel()
        }
        if (scaleUpAnimator != null) {
            scaleUpAnimator!!.cancel()
        }
        // In light-off mode no animation starts, and the image stays at 1.0.
        if (lightOff) {
            findViewById<ImageView>(R.id.background_iv).scaleX = 1.0f
            findViewById<ImageView>(R.id.background_iv).scaleY = 1.0f
            return
        }
        scaleUpAnimator = ValueAnimator.ofFloat(
            1.0f,
            1.15f
        )
        scaleUpAnimator?.setDuration(8000)
        scaleUpAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                if (lightOff) {
                    findViewById<ImageView>(R.id.background_iv).scaleX = 1.0f
                    findViewById<ImageView>(R.id.background_iv).scaleY = 1.0f
                    scaleDownAnimator?.cancel()
                    scaleUpAnimator?.cancel()
                    return
                }
                val value = animation.animatedValue as Float
                // When a frame's value equals the end value 1.15, the scale-down starts; this
                // frame still writes 1.15 afterwards.
                if (1.15f == value) {
                    startScaleDownAnimation()
                }
                findViewById<ImageView>(R.id.background_iv).scaleX = value
                findViewById<ImageView>(R.id.background_iv).scaleY = value
            }
        })
        scaleUpAnimator?.start()
    }

    /**
     * Flips isPlaying and acts on the new value. Starting calls stop and reset on the player
     * before play(currentRawResId), clears the fade flag and starts the pulse. Pausing calls only
     * pause on the player and cancels both animators.
     */
    private fun togglePlayback() {
        isPlaying = !isPlaying
        if (isPlaying) {
            MusicPlayerManager.getInstance(this).stop()
            MusicPlayerManager.getInstance(this).reset()
            MusicPlayerManager.getInstance(this).play(currentRawResId)
            // Cleared so the fade near the timer's end can run again during this play.
            countdownWarningShown = false
            findViewById<ImageView>(R.id.stat_stop_iv).setImageResource(R.mipmap.ic_stop)
            startScaleUpAnimation()
        } else {
            MusicPlayerManager.getInstance(this).pause()
            findViewById<ImageView>(R.id.stat_stop_iv).setImageResource(R.mipmap.ic_play)
            if (scaleDownAnimator != null) {
                scaleDownAnimator!!.cancel()
            }
            if (scaleUpAnimator != null) {
                scaleUpAnimator!!.cancel()
            }
        }
        // Both branches update the notification and persist the current slot under "music".
        PlaybackNotifier.setPlayingState(this, isPlaying)
        Prefs.putInt("music",  musicIndex)
    }

    /**
     * Sets only the flag, with no change to the player, icon or notification. Callers use
     * setPlaying(false) before togglePlayback to force its start path.
     */
    fun setPlaying(playing: Boolean) {
        isPlaying = playing
    }

    /**
     * Asks for a star rating. The positive button starts inactive: 200 ms after showing, it is
     * made unclickable and dimmed, and any star tap enables it again.
     */
    private fun showRateDialog() {
        // Reset so a value from an earlier showing does not carry into this one.
        rating = 0
        val ratingView: View = createRateStarsView()
        val rateDialog = XDialog.Builder(this)
        rateDialog.setTitle(R.string.rate_us)
        rateDialog.setMessage(R.string.rate_us_msg)
        rateDialog.setView(ratingView)
        rateDialog.setPositiveButton(R.string.to_rate, object : XDialog.OnButtonClickListener {
            override fun onClick(popupView: BasePopupView?, which: Int) {
                // Below five stars, a 500 ms progress dialog and a thank-you toast follow, and the
                // rating is not kept. Five stars switch the rate prompt off through
                // AppInitializer.
                if (rating != 5) {
                    showProgressDialog(getString(R.string.please_wait))
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            hideProgressDialog()
                            ToastUtils.showToast(getString(R.string.thank_feedback))
                        }
                    }, 500)
                } else {
                    AppInitializer.setShowRate(this@MusicPlayingActivity, false)
                    ToastUtils.showToast(getString(R.string.thanks_five_star))
                }
            }
        })
        rateDialog.setNegativeButton(getString(R.string.later), null)
        rateDialog.setCancelable(false)
        rateAlertDialog = rateDialog.show()
        // Posted after show so the dialog and its button exist; the star listeners reverse this
        // dimming.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                rateAlertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).isClickable = false
                rateAlertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).alpha = 0.5f
            }
        }, 200)
    }

    /**
     * Builds five star views. Tapping star n sets rating to n, fills stars 1 to n, empties the
     * rest and enables the positive button. Example: tapping star 3 lights stars 1–3 and leaves 4
     * and 5 empty.
     */
    private fun createRateStarsView(): View {
        val layoutInflater: LayoutInflater = getLayoutInflater()
        val ratingView: View = layoutInflater.inflate(R.layout.dialog_rate, null)
        val starIv1: ImageView = ratingView.findViewById(R.id.star_iv1)
        val starIv2: ImageView = ratingView.findViewById(R.id.star_iv2)
        val starIv3: ImageView = ratingView.findViewById(R.id.star_iv3)
        val starIv4: ImageView = ratingView.findViewById(R.id.star_iv4)
        val starIv5: ImageView = ratingView.findViewById(R.id.star_iv5)
        starIv1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                rating = 1
                starIv1.setImageResource(R.mipmap.ic_star_yellow)
                starIv2.setImageResource(R.mipmap.ic_star)
                starIv3.setImageResource(R.mipmap.ic_star)
                starIv4.setImageResource(R.mipmap.ic_star)
                starIv5.setImageResource(R.mipmap.ic_star)
                rateAlertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).isClickable = true
                rateAlertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).alpha = 1.0f
            }
        })
        starIv2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                rating = 2
                starIv1.setImageResource(R.mipmap.ic_star_yellow)
                starIv2.setImageResource(R.mipmap.ic_star_yellow)
                starIv3.setImageResource(R.mipmap.ic_star)
                starIv4.setImageResource(R.mipmap.ic_star)
                starIv5.setImageResource(R.mipmap.ic_star)
                rateAlertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).isClickable = true
                rateAlertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).alpha = 1.0f
            }
        })
        starIv3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                rating = 3
                starIv1.setImageResource(R.mipmap.ic_star_yellow)
                starIv2.setImageResource(R.mipmap.ic_star_yellow)
                starIv3.setImageResource(R.mipmap.ic_star_yellow)
                starIv4.setImageResource(R.mipmap.ic_star)
                starIv5.setImageResource(R.mipmap.ic_star)
                rateAlertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).isClickable = true
                rateAlertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).alpha = 1.0f
            }
        })
        starIv4.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                rating = 4
                starIv1.setImageResource(R.mipmap.ic_star_yellow)
                starIv2.setImageResource(R.mipmap.ic_star_yellow)
                starIv3.setImageResource(R.mipmap.ic_star_yellow)
                starIv4.setImageResource(R.mipmap.ic_star_yellow)
                starIv5.setImageResource(R.mipmap.ic_star)
                rateAlertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).isClickable = true
                rateAlertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).alpha = 1.0f
            }
        })
        starIv5.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                rating = 5
                starIv1.setImageResource(R.mipmap.ic_star_yellow)
                starIv2.setImageResource(R.mipmap.ic_star_yellow)
                starIv3.setImageResource(R.mipmap.ic_star_yellow)
                starIv4.setImageResource(R.mipmap.ic_star_yellow)
                starIv5.setImageResource(R.mipmap.ic_star_yellow)
                rateAlertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).isClickable = true
                rateAlertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).alpha = 1.0f
                // The fifth star finishes at once: it closes the dialog, switches the rate prompt
                // off and thanks the user without waiting for the button.
                rateAlertDialog!!.dismiss()
                AppInitializer.setShowRate(this@MusicPlayingActivity, false)
                ToastUtils.showToast(getString(R.string.thanks_five_star))
            }
        })
        return ratingView
    }

    /**
     * Turns the chosen duration in timerEndMillis into an end time and starts the ticks, or clears
     * the timer when the duration is 0. In both cases a TimerChangedEvent tells other listeners
     * that the timer changed.
     */
    private fun startTimerCountdown() {

        // Zero, the No timer entry, clears the stored end time, hides the label and stops ticking.
        if (timerEndMillis == 0L) {
            Prefs.putLong(
                PrefKeys.TIMER_END,
                0L
            )
            findViewById<LinearLayout>(R.id.timer_group).visibility = View.GONE
            cancelTimerUpdates()
        } else {
            // One extra second is added to the end time. Example: 10 minutes is 600000 ms; at time
            // T the end becomes T + 601000, and the label first shows about 601000 ms left.
            val now: Long = System.currentTimeMillis() + 1000
            timerEndMillis += now
            Prefs.putLong(
                PrefKeys.TIMER_END,
                timerEndMillis
            )
            findViewById<TextView>(R.id.timer_tv).text = TimeFormatter.format(timerEndMillis - System.currentTimeMillis())
            findViewById<LinearLayout>(R.id.timer_group).visibility = View.VISIBLE
            restartTimer()
        }
        // Posted in both branches, including when the timer was cleared.
        EventBus.getDefault().post(TimerChangedEvent())

    }

    /**
     * Shows the timer choices; a second call while the menu is showing returns at once.
     */
    private fun showTimerMenuDialog() {
        if (timerMenuDialog != null && timerMenuDialog!!.isShowing()) {
            return
        }
        val timerArray: Array<String> = arrayOf(
            getString(R.string.no_timer),
            getString(R.string.custom),
            getString(R.string.minute_10),
            getString(R.string.minute_15),
            getString(R.string.minute_20),
            getString(R.string.minute_30),
            getString(R.string.minute_40),
            getString(R.string.hour_1),
            getString(R.string.hour_2),
            getString(R.string.hour_3),
            getString(R.string.hour_4),
            getString(R.string.hour_8)
        )
        val builder = XMenuDialog.Builder(this)
        builder.setTitle(getString(R.string.timer_time))
        builder.setItems(*timerArray)
        builder.setSelection(
            1001,
            object : XMenuDialog.OnItemClickListener {
                override fun onItemClick(
                    dialog: XMenuDialog?,
                    view: View?,
                    which: Int,
                    text: CharSequence?
                ): Boolean {
                    Logger.log("which: " + which + " ,text: " + text)
                    // Entry 1 opens a picker seeded with the last custom value; entries 0 and 2–11
                    // set a fixed duration.
                    if (1 == which) {
                        val timePicker = TimePickerDialog.Builder()
                        timePicker.setTitle(getString(R.string.custom))
                        timePicker.setCancelText(getString(R.string.cancel))
                        timePicker.setSureText(getString(R.string.sure))
                        timePicker.setTextColor(resources.getColor(R.color.primary_text))
                        timePicker.setSecondaryTextColor(resources.getColor(R.color.secondary_text))
                        timePicker.setHighlightColor(resources.getColor(R.color.primary_text))
                        timePicker.setTextSize(16)
                        timePicker.setYearLabel("y")
                        timePicker.setMonthLabel(" m")
                        timePicker.setDayLabel(" d")
                        timePicker.setHourLabel(" h")
                        timePicker.setMinuteLabel(" m")
                        // Starts from the last saved custom value, or 0 if none.
                        timePicker.setTime(
                            Prefs.getLong(
                                PrefKeys.CUSTOM_TIMER,
                                0L
                            )
                        )
                        timePicker.setFormat(
                            TimeFormat.HOURS_MINS
                        )
                        timePicker.setTimeSelectListener(object : TimeSelectListener {
                            override fun onTimeSelected(
                                timePickerDialog: TimePickerDialog,
                                time: Long
                            ) {
                                Logger.log("time selected: $time")
                                Prefs.putLong(
                                    PrefKeys.CUSTOM_TIMER,
                                    time
                                )
                                // The picked value is saved for next time. startTimerCountdown
                                // then uses it as the duration it adds to the current time.
                                timerEndMillis = time
                                startTimerCountdown()
                            }
                        })
                        // Shown through the fragment manager with the tag "hour_minute". The timer
                        // is set only when the picker reports a time.
                        timePicker.build().show(supportFragmentManager, "hour_minute")
                    } else {
                        when (which) {
                            // Durations in milliseconds: 600000 is 10 minutes, 3600000 is one hour
                            // and 28800000 is eight hours. Entry 0 gives 0, which clears the
                            // timer.
                            0 -> timerEndMillis = 0
                            2 -> timerEndMillis = 600000
                            3 -> timerEndMillis = 900000
                            4 -> timerEndMillis = 1200000
                            5 -> timerEndMillis = 1800000
                            6 -> timerEndMillis = 2400000
                            7 -> timerEndMillis = 3600000
                            8 -> timerEndMillis = 7200000
                            9 -> timerEndMillis = 10800000
                            10 -> timerEndMillis = 14400000
                            11 -> timerEndMillis = 28800000
                        }
                        // Every fixed entry, including 0, goes through startTimerCountdown, which
                        // either clears or starts the timer.
                        startTimerCountdown()
                    }
                    return true
                }
            })
        // Kept for the isShowing guard at the top.
        timerMenuDialog = builder.build()
        timerMenuDialog?.show()
    }

    /**
     * Asks whether the user likes the app. Yes leads to the rate dialog; No offers feedback and
     * sets ALREADY_RATED. Showing it sets already_showed_if_like_app, which moves
     * checkAndShowLikeDialog to its milestone mode.
     */
    private fun showLikeAppDialog() {
        val likeAppDialog = XDialog.Builder(this)
        likeAppDialog.setMessage(R.string.do_you_like_this_app)
        likeAppDialog.setPositiveButton(R.string.a_yes, object : XDialog.OnButtonClickListener {
            override fun onClick(popupView: BasePopupView?, which: Int) {
                showRateDialog()
            }
        })
        likeAppDialog.setNegativeButton(R.string.a_no, object : XDialog.OnButtonClickListener {
            override fun onClick(popupView: BasePopupView?, which: Int) {
                val tellUsBadPlaceDialog = XDialog.Builder(this@MusicPlayingActivity)
                tellUsBadPlaceDialog.setMessage(R.string.tell_us_bad_places)
                tellUsBadPlaceDialog.setPositiveButton(
                    R.string.feedback,
                    object : XDialog.OnButtonClickListener {
                        override fun onClick(popupView: BasePopupView?, which: Int) {
                            AppInitializer.openFeedback(this@MusicPlayingActivity)
                        }
                    })
                tellUsBadPlaceDialog.setNegativeButton(R.string.a_no, null)
                tellUsBadPlaceDialog.show()
                // Set on No, so after a negative answer checkAndShowLikeDialog returns at once.
                Prefs.putBoolean(
                    PrefKeys.ALREADY_RATED, true
                )
            }

        })
        likeAppDialog.build().show()
        // Set as soon as the dialog is shown, before any answer, so closing it without Yes or No
        // still counts as shown.
        Prefs.putBoolean(
            "already_showed_if_like_app",
            true
        )
    }

    /**
     * Decides on each call whether the like dialog appears, using USED_TIMES as a counter. It is
     * called when the screen is created, when previous or next changes track while playing, and
     * when a slot is confirmed.
     */
    private fun checkAndShowLikeDialog() {
        val alreadyRated = Prefs.getBoolean(
            PrefKeys.ALREADY_RATED,
            false
        )
        // ALREADY_RATED ends all prompting, and the counter is no longer touched.
        if (alreadyRated) {
            return
        }
        // Milestone mode, after the first like dialog. The counter climbs while it is at most 130,
        // so it stops at 131, and the dialog returns when the new value is 25, 50, 80 or 130.
        if (Prefs.getBoolean(
                "already_showed_if_like_app",
                false
            )
        ) {
            if (!alreadyRated) {
                var usedTimes = Prefs.getInt(
                    PrefKeys.USED_TIMES,
                    0
                )
                Logger.log("usedTimes: $usedTimes")
                if (usedTimes <= 130) {
                    Prefs.putInt(
                        PrefKeys.USED_TIMES,
                        ++usedTimes
                    )
                }
                // Example: a stored 24 becomes 25, and the dialog shows. A stored 130 becomes 131,
                // and it does not. From 131 on, neither the counter nor the dialog changes.
                if (usedTimes == 25 || usedTimes == 50 || usedTimes == 80 || usedTimes == 130) {
                    showLikeAppDialog()
                }
            }
        } else {
            var usedTimes = Prefs.getInt(
                PrefKeys.USED_TIMES,
                0
            )
            // First mode: calls one to four store 1 to 4. The fifth call reads 4, which is above
            // 3, and shows the dialog without counting. The dialog sets its flag at once, so the
            // next call goes to milestone mode.
            if (usedTimes > 3) {
                showLikeAppDialog()
            } else if (usedTimes <= 3) {
                Prefs.putInt(
                    PrefKeys.USED_TIMES,
                    ++usedTimes
                )
            }
        }
    }

    /**
     * On this event, a playing screen pauses through togglePlayback, which updates the icon and
     * notification. Otherwise the player is paused directly, and any exception from it is ignored.
     */
    @Subscribe
    fun onEvent(event: EventSubscriber) {
        if (isPlaying) {
            togglePlayback()
        } else {
            try {
                MusicPlayerManager.getInstance(this).pause()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Stop from outside: forces the stopped state, pauses the player, cancels the notification and
     * shows the play icon. Unlike togglePlayback, it leaves the pulse animators running.
     */
    @Subscribe
    fun onEvent(event: PlaybackStoppedEvent?) {
        isPlaying = false
        MusicPlayerManager.getInstance(this).pause()
        PlaybackNotifier.cancel(this)
        findViewById<ImageView>(R.id.stat_stop_iv).setImageResource(R.mipmap.ic_play)
    }

    /**
     * Toggle from outside, the same as tapping the play and stop button.
     */
    @Subscribe
    fun onEvent(event: TogglePlayEvent?) {
        togglePlayback()
    }

    /**
     * Brings this screen back to the top (singleTop, so no second player opens) and shows the timer
     * menu on it 500 ms later.
     */
    @Subscribe
    fun onEvent(event: RestartEvent?) {
        val intent = Intent(this, MusicPlayingActivity::class.java)
        startActivity(intent)
        Handler().postDelayed(object : Runnable {
            override fun run() {

                showTimerMenuDialog()
            }
        }, 500)
    }

    /**
     * After an upgrade, the banner is hidden and destroyed.
     */
    @Subscribe
    fun onEvent(event: UpgradeEvent?) {
        if (bannerView != null) {
            bannerView?.setVisibility(View.GONE)
            bannerView?.destroy()
        }
    }
}
