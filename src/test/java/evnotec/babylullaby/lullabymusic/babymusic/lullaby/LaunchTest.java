/*
 * Tests what starting the app does. It checks which activity the manifest launches, and how
 * SplashActivity and LaunchAcrivity count launches, store the first launch time and clean the
 * cache once. It also checks how those counts lead the home screen to offer premium. Each test
 * launches through AppHarness on the state AppTestCase reset, then reads Prefs and the started
 * intents.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity.LaunchAcrivity;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity.LullabyActivity;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity.SplashActivity;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XDialog;

import unnamed.PrefKeys;

public class LaunchTest extends AppTestCase {

    /**
     * Builds the MAIN/LAUNCHER intent, limited to this package so that resolveActivity finds the
     * app's own launcher entry.
     */
    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Plants a file in the cache directory. The assertion fails if a file of that name already
     * exists, since createNewFile then returns false.
     */
    private static File cachedFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.tmp");
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void launcherActivityOfTheManifestOpensTheHomeScreen() throws Exception {
        // The class is taken from the manifest, so the test follows the launcher entry rather than
        // naming SplashActivity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcherIntent(), 0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);

        Activity splash = AppHarness.launch(cls, launcherIntent()).get();

        assertEquals(LullabyActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(qualifiers = "+night")
    public void inDarkModeOneStartCountsOneLaunchAndOpensTheHomeScreenOnce() throws Exception {
        // A fresh process: the app's night mode follows the system until the application starts.
        AppHarness.setStatic(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        // Runs the application's onCreate with the default night mode reset, as a new process
        // would, before the splash starts.
        RuntimeEnvironment.getApplication().onCreate();

        Activity splash = AppHarness.launch(SplashActivity.class, launcherIntent()).get();

        // One launch counts once and queues one start of the home screen. The null from the second
        // nextStarted shows that no second start was queued.
        assertEquals(1, Prefs.getInt(PrefKeys.SPLASH_COUNT, 0));
        assertEquals(LullabyActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertNull(nextStarted(splash));
    }

    @Test
    public void firstLaunchStoresTheTimeAndCountsWithoutCleaning() throws Exception {
        File cached = cachedFile();
        long before = System.currentTimeMillis();

        AppHarness.launch(SplashActivity.class, launcherIntent());

        assertTrue(Prefs.getLong(PrefKeys.FIRST_LAUNCH_TIME, 0L) >= before);
        assertEquals(1, Prefs.getInt(PrefKeys.LAUNCH_TIMES, 0));
        // The first launch marks the cache as cleaned without deleting the planted file.
        assertTrue(Prefs.getBoolean("cleaned_gide_cash", false));
        assertTrue(cached.exists());
    }

    @Test
    public void laterLaunchCleansTheCacheOnceWhenNotYetCleaned() throws Exception {
        // With SPLASH_COUNT at 3 this is a later launch. The count goes from 3 to 4, the stored
        // first launch time 1234 is kept, and the cache is emptied because the cleaned flag was
        // unset.
        Prefs.putInt(PrefKeys.SPLASH_COUNT, 3);
        Prefs.putLong(PrefKeys.FIRST_LAUNCH_TIME, 1234L);
        File cached = cachedFile();

        AppHarness.launch(SplashActivity.class, launcherIntent());

        assertFalse(cached.exists());
        assertTrue(Prefs.getBoolean("cleaned_gide_cash", false));
        assertEquals(4, Prefs.getInt(PrefKeys.SPLASH_COUNT, 0));
        assertEquals(1234L, Prefs.getLong(PrefKeys.FIRST_LAUNCH_TIME, 0L));
        // A second launch, with the flag now set, leaves a new cache file alone, so cleaning
        // happens only once.
        File again = cachedFile();
        AppHarness.launch(SplashActivity.class, launcherIntent());
        assertTrue(again.exists());
    }

    @Test
    public void launchCountStopsAt200() {
        // At 200 the count is not raised. The cleaned flag is set first, so this launch does not
        // clean.
        Prefs.putInt(PrefKeys.SPLASH_COUNT, 200);
        Prefs.putBoolean("cleaned_gide_cash", true);

        AppHarness.launch(SplashActivity.class, launcherIntent());

        assertEquals(200, Prefs.getInt(PrefKeys.SPLASH_COUNT, 0));
    }

    @Test
    public void splashNotTaskRootFromTheLauncherOnlyFinishes() {
        // Built by hand rather than through AppHarness.launch, because only create must run. With
        // isTaskRoot false and a launcher intent, the splash finishes without starting anything or
        // counting.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcherIntent());
        shadowOf(controller.get()).setIsTaskRoot(false);
        try {
            controller.create();
        } catch (NullPointerException behindTheCheck) {
            // The integrity check runs on this path too.
        }

        assertTrue(controller.get().isFinishing());
        assertNull(nextStarted(controller.get()));
        assertEquals(0, Prefs.getInt(PrefKeys.SPLASH_COUNT, 0));
        // onBackPressed on the finishing splash must not throw.
        controller.get().onBackPressed();
    }

    @Test
    public void launchAcrivityCountsTheSameFactsAndOpensTheHomeScreen() {
        // LaunchAcrivity derives LAUNCH_TIMES from the splash count: a stored 7 becomes 8. It also
        // stores a first launch time on an empty store.
        Prefs.putInt(PrefKeys.SPLASH_COUNT, 7);

        LaunchAcrivity launch = AppHarness.launch(LaunchAcrivity.class).get();

        assertEquals(8, Prefs.getInt(PrefKeys.LAUNCH_TIMES, 0));
        assertTrue(Prefs.getLong(PrefKeys.FIRST_LAUNCH_TIME, 0L) > 0L);
        assertEquals(LullabyActivity.class.getName(), nextStarted(launch).getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void theFifthLaunchIsTheOneTheHomeScreenCounts() {
        // Five splash launches bring the counts to the point where the home screen offers premium.
        // FIRST_LAUNCH_TIME is then set to now, so the rate prompt stays away; HomeScreenTest
        // shows it is due after four days but not after two.
        for (int launch = 1; launch <= 5; launch++) {
            AppHarness.launch(SplashActivity.class, launcherIntent());
        }
        Prefs.putLong(PrefKeys.FIRST_LAUNCH_TIME, System.currentTimeMillis());

        LullabyActivity home = AppHarness.launch(LullabyActivity.class).get();
        // 600 ms is short of the 2000 ms promo delay in AppHarness, so the offer found here comes
        // from showLaunchDialogs, not from the delayed promo check.
        idle(600);

        XDialog offer = popup(home, XDialog.class);
        assertEquals(home.getString(R.string.join_premium), text(offer, R.id.title_tv));
    }
}
