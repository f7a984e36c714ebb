/*
 * Checks the app's dialog button listeners by attaching each one to a real dialog on the settings
 * screen and clicking the button. The test then reads what the listener stored in Prefs, or
 * whether the dialog closed.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.AppHarness;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.AppTestCase;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.entity.SelectMusic;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.MusicSelectDialog;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XDialog;

import unnamed.PrefKeys;

public class DialogListenersTest extends AppTestCase {

    /**
     * Builds an XDialog whose positive button carries the listener, shows it and clicks
     * getButton(-1), the button that setPositiveButton installed. The listener then runs as it
     * would on a real confirm.
     */
    private static void confirm(Activity activity, XDialog.OnButtonClickListener listener) {
        XDialog dialog = new XDialog.Builder(activity).setPositiveButton("OK", listener).show();
        dialog.getButton(-1).performClick();
    }

    @Test
    public void listenersStoreWhatTheirDialogConfirms() {
        // The settings screen serves only as a host for the dialogs.
        Activity activity = AppHarness.launch(SettingsActivity.class).get();
        Prefs.putInt(PrefKeys.LAUNCH_COUNT, 2);

        // Starting from 2, the two counter listeners together leave 3: one confirmation adds one
        // and the other leaves the count alone.
        confirm(activity, new CounterIncrementListener(true));
        confirm(activity, new CounterIncrementListener(false));
        assertEquals(3, Prefs.getInt(PrefKeys.LAUNCH_COUNT, 0));

        // Between them, the two flag listeners set FLAG_KEY_1 and FLAG_KEY_2.
        confirm(activity, EnableFlagListener.INSTANCE);
        confirm(activity, SetTrueFlagListener.INSTANCE);
        assertTrue(Prefs.getBoolean(PrefKeys.FLAG_KEY_1, false));
        assertTrue(Prefs.getBoolean(PrefKeys.FLAG_KEY_2, false));

        // RateCancelListener(false) leaves the count at 0, while RateCancelListener(true) raises a
        // stored 2 to 3.
        confirm(activity, new RateCancelListener(false));
        assertEquals(0, Prefs.getInt(PrefKeys.RATE_CANCEL_COUNT, 0));
        Prefs.putInt(PrefKeys.RATE_CANCEL_COUNT, 2);
        confirm(activity, new RateCancelListener(true));
        assertEquals(3, Prefs.getInt(PrefKeys.RATE_CANCEL_COUNT, 0));
    }

    @Test
    public void selectDismissListenerLetsTheSlotListClose() {
        Activity activity = AppHarness.launch(SettingsActivity.class).get();
        // One slot with a no-op selection listener; the button listener under test is
        // SelectDismissListener.
        MusicSelectDialog dialog = new MusicSelectDialog.Builder(activity).setMusics(new SelectMusic("Siesta", 0))
                .setSelectedIndex(0, (d, view, which, text) -> { })
                .setButtonClickListener(SelectDismissListener.INSTANCE).show();
        View cancel = dialog.findViewById(R.id.negative_tv);

        // Clicking the negative text must close the dialog through that listener.
        cancel.performClick();

        assertFalse(dialog.isShow());
    }
}
