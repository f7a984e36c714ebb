/*
 * Walks the app from its manifest launcher activity through each screen that the previous one
 * starts, until a screen starts nothing. Each screen is launched through AppHarness, given three
 * seconds of main looper time, and printed as a user would see it. It runs as a Robolectric test
 * but asserts nothing.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start under Robolectric, its Android host here (README: how to start it): takes the
 * MAIN/LAUNCHER activity from the manifest, starts it, follows each activity that the screen
 * starts, and prints every screen with what a user sees there.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @AfterClass
    public static void allowExit() {
        AppHarness.allowExit();
    }

    @Test
    public void start() throws Exception {
        // Start does not extend AppTestCase, so this call is the only thing that resets the device
        // and installs the exit guard.
        AppHarness.reset();
        AppHarness.verbose = true;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        System.out.println("Launcher activity from the manifest: " + launcher.activityInfo.name);
        Class<? extends Activity> next = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        while (next != null) {
            System.out.println("Starting " + next.getSimpleName());
            // launch accepts the NPE raised by an integrity check, and verbose makes it report
            // that.
            Activity activity = AppHarness.launch(next, intent).get();
            // Lets the screen's delayed dialogs appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            AppHarness.print(activity);
            if (activity.isFinishing()) {
                System.out.println("  (" + activity.getClass().getSimpleName() + " finished)");
            }
            // Each screen's next started intent supplies both the next class and the intent it is
            // launched with. The walk ends when a screen starts nothing.
            intent = shadowOf(activity).getNextStartedActivity();
            next = intent == null ? null : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }
}
