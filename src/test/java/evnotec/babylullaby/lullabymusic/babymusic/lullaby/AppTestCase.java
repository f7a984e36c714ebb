/*
 * Base class for the screen tests: each test starts from AppHarness.reset, and the class releases
 * the exit guard afterwards. Helpers advance the main looper, read started intents, find the
 * topmost popup of a type and read TextView text. Events records the upgrade, downgrade and timer
 * events posted on the default EventBus.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.DowngradeEvent;
import unnamed.TimerChangedEvent;
import unnamed.UpgradeEvent;

/** Base of the app's tests: a fresh app under Robolectric, started behind the integrity checks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void resetDevice() throws Exception {
        AppHarness.reset();
    }

    @AfterClass
    public static void allowExit() {
        AppHarness.allowExit();
    }

    /**
     * Advances the main looper's clock by millis and runs each task that falls due. For example,
     * idle(600) runs a task posted with a 500 ms delay but not one posted with 2000 ms.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Takes the next recorded start off the queue. A second call returns another start or null,
     * which tests use to show that only one start happened.
     */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The popup of that type that shows over the screen last, or null. */
    protected static <T extends View> T popup(Activity activity, Class<T> type) {
        // Scans the content frame's direct children from last to first, so the most recently added
        // view of that type wins. A popup nested deeper is not found.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException when the view is not a TextView, and NullPointerException when the
     * id is absent.
     */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Records the app's events. */
    public static class Events {
        /**
         * Holds events in the order the bus delivered them.
         */
        public final List<Object> posted = new ArrayList<>();

        /**
         * Because it registers in the constructor, an Events must be created after reset, which
         * replaces the default bus. It is never unregistered.
         */
        public Events() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void on(UpgradeEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void on(DowngradeEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void on(TimerChangedEvent event) {
            posted.add(event);
        }
    }
}
