/*
 * Runs the app's activities under Robolectric from one reset state. reset clears shared statics,
 * the billing store and the media player setup, and blocks System.exit. launch and close then
 * drive the lifecycle and repeat, screen by screen, the steps that the app's onCreate and
 * onDestroy take after the check that stops them. The reflection helpers call, get, set and
 * setStatic reach the private members those steps and the tests need, and print writes the visible
 * view tree. reset must run before any launch, and allowExit once all tests are done.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity.LullabyActivity;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity.MusicPlayingActivity;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity.PremiumUpgradeActivity;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity.SettingsActivity;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.ClickUtils;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.MusicPlayerManager;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.PlaybackNotifier;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs;

import unnamed.EventSubscriber;

/**
 * Starts and closes screens as Android does under Robolectric, behind the integrity checks: under
 * Robolectric the package has no signing certificate, so each check stops onCreate or onDestroy
 * with a NullPointerException before it could exit. The harness reports that and takes the steps
 * the screen takes after its check itself, with the screen's own methods in their order.
 */
public final class AppHarness {
    /** Set by the start to print what it does. */
    public static boolean verbose;

    /** Fresh device state for each run: a media player that plays, empty store, no statics. */
    public static void reset() throws Exception {
        // Every data source the app's media player opens reports a duration of 600000 ms and a
        // zero preparation delay, so prepare and play go through without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Nulling the singleton makes the next MusicPlayerManager.getInstance build a new manager,
        // so no player state carries over from an earlier test.
        setStatic(MusicPlayerManager.class, "instance", null);
        // Put back to the same starting value before each run, so the click time kept by one test
        // cannot carry into the next.
        setStatic(ClickUtils.class, "lastClickTime", -1000L);
        // EventBus.getDefault builds a fresh bus when its default instance is null, which drops
        // every subscriber an earlier test registered, Events recorders included.
        setStatic(EventBus.class, "defaultInstance", null);
        // Empties the purchases held by the BillingClient used in these tests; tests add their own
        // with BillingClient.addPurchase.
        BillingClient.clearStore();
        // An exit call from the app now surfaces as a SecurityException in the test instead of
        // ending the JVM. checkPermission is overridden with an empty body, so every other
        // permission check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("The app called System.exit(" + status + ")");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }

    /** Lets the JVM exit again once the tests are done. */
    public static void allowExit() {
        // Removing the manager makes System.exit work again; AppTestCase and Start call this from
        // @AfterClass.
        System.setSecurityManager(null);
    }

    /**
     * Launches with an empty Intent; see the two-argument form.
     */
    public static <T extends Activity> ActivityController<T> launch(Class<T> cls) {
        return launch(cls, new Intent());
    }

    /**
     * Drives the full start: create, start, postCreate, resume and visible. A NullPointerException
     * from create is accepted only when behindCheck finds it was raised in the screen's own
     * onCreate, and the later lifecycle steps still run. The per-screen steps below then repeat
     * what onCreate would have done after its check.
     */
    public static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        try {
            controller.create();
        } catch (NullPointerException e) {
            behindCheck(e, "onCreate");
        }
        controller.start().postCreate(null).resume().visible();
        T activity = controller.get();
        // Each branch repeats, for one screen type, the work its onCreate does after the check;
        // any other activity, SplashActivity among them, gets no extra steps.
        if (activity instanceof LullabyActivity) {
            lullabyOnCreate((LullabyActivity) activity);
        } else if (activity instanceof MusicPlayingActivity) {
            EventBus.getDefault().register(activity);
            call(activity, "checkAndShowLikeDialog");
        } else if (activity instanceof SettingsActivity) {
            EventBus.getDefault().register(activity);
        } else if (activity instanceof PremiumUpgradeActivity) {
            EventBus.getDefault().post(new EventSubscriber());
        }
        // idle runs only the tasks due at the current clock. Delayed ones, such as the 2000 ms
        // promo check, wait until a caller advances time with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Mirror of launch for the end of a screen. finish comes first, so the activity is already
     * marked finishing when pause, stop and destroy run. An NPE from onDestroy goes through
     * behindCheck. The branches then undo what launch registered, so a later post on the bus does
     * not reach a destroyed activity.
     */
    public static void close(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        activity.finish();
        try {
            controller.pause().stop().destroy();
        } catch (NullPointerException e) {
            behindCheck(e, "onDestroy");
        }
        if (activity instanceof MusicPlayingActivity) {
            EventBus.getDefault().unregister(activity);
            // For the player screen, stops the shared player, calls cancelTimerUpdates and cancels
            // the playback notification, in that order.
            MusicPlayerManager.getInstance(activity).stop();
            call(activity, "cancelTimerUpdates");
            PlaybackNotifier.cancel(activity);
        } else if (activity instanceof SettingsActivity) {
            EventBus.getDefault().unregister(activity);
        }
    }

    /** LullabyActivity.onCreate after its super call, in its order. */
    private static void lullabyOnCreate(LullabyActivity activity) {
        // The flag is read once, before initBilling runs. A purchase found by initBilling changes
        // the stored flag but not this local, so the delayed task below still uses the value from
        // the start.
        boolean upgraded = Prefs.getBoolean("upgrade_user", false);
        if (!upgraded) {
            activity.initRemoteConfig();
        }
        // maybeShowRatePrompt must return a boolean: a void method would give null, and the
        // unboxing would throw. When the rate prompt shows, both the launch dialogs and the promo
        // check are skipped.
        if (!(Boolean) call(activity, "maybeShowRatePrompt")) {
            call(activity, "showLaunchDialogs");
            if (!upgraded) {
                // After 2000 ms the promo check runs only if neither the discount dialog nor the
                // promo dialog came up in the meantime. Tests reach it by idling past the delay;
                // for example, HomeScreenTest.open idles 2500 ms.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!(Boolean) get(activity, "discountDialogShown") && !(Boolean) get(activity, "promoDialogShown")) {
                        call(activity, "shouldShowUpgradePromo");
                    }
                }, 2000L);
            }
        }
        // initBilling runs in every case, whether or not the rate prompt showed and whether or not
        // the user is upgraded.
        call(activity, "initBilling");
    }

    /** Only the integrity check may stop a screen: the first frame that throws is in its own code. */
    private static void behindCheck(NullPointerException e, String method) {
        // Frame 0 is where the exception was raised. An NPE thrown inside a library call made from
        // onCreate has that library as its top frame and is rethrown. Only failures raised
        // directly in a method of that name, in a class whose name contains ".activity.", are
        // swallowed.
        StackTraceElement top = e.getStackTrace()[0];
        if (!top.getClassName().contains(".activity.") || !top.getMethodName().equals(method)) {
            throw e;
        }
        if (verbose) {
            // The regex strips everything up to the last dot, leaving the simple class name.
            System.out.println("  (integrity check in " + top.getClassName().replaceAll(".*\\.", "") + "." + method
                    + " stopped it: no signing certificate under Robolectric; going on behind it)");
        }
    }

    /** Everything a user sees on the screen, popups included: texts, buttons and their states. */
    public static void print(Activity activity) {
        // Starts at the decor view, so dialogs added to the window's content are printed along
        // with the layout.
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * A view that is not VISIBLE is skipped together with all its children. A TextView prints only
     * when it has text, and an ImageView only when it has a content description; both carry the
     * clickable and disabled markers. Children of a view whose class lies in com.lxj get "popup: "
     * added to their indent, and the marker accumulates when such views are nested.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String state = (view.isClickable() ? " clickable" : "") + (view.isEnabled() ? "" : " disabled");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text \"" + ((TextView) view).getText() + "\"" + state);
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + "button [" + view.getContentDescription() + "]" + state);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + (view.getClass().getName().startsWith("com.lxj") ? "  popup: " : ""));
            }
        }
    }

    /**
     * Walks from the runtime class up through its superclasses and invokes the first declared
     * method with a matching name and argument count, private ones included. Parameter types are
     * not compared, so among overloads of equal arity the pick follows getDeclaredMethods order. A
     * void method returns null. An exception thrown by the method becomes the cause of a
     * RuntimeException, without the InvocationTargetException layer.
     */
    public static Object call(Object target, String name, Object... args) {
        try {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    }
                }
            }
            throw new NoSuchMethodException(name);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Searches upward in the same way for a field, so a subclass field hides a superclass field of
     * the same name. Primitives come back boxed, which is why callers cast to Boolean.
     */
    public static Object get(Object target, String name) {
        try {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return f.get(target);
                    }
                }
            }
            throw new NoSuchFieldException(name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike get, this looks only in the object's own class and passes on NoSuchFieldException
     * unwrapped. Field.set unboxes a Long into a long field, as HomeScreenTest does with
     * lastFetchTime.
     */
    public static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Writes a static field by passing null as the target; like set, it looks only in the named
     * class.
     */
    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
