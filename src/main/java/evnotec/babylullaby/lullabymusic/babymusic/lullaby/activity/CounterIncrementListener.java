/*
 * Dialog button callback that, when built with true, adds one to the integer stored under
 * PrefKeys.LAUNCH_COUNT on each click; when built with false, clicks change nothing.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import com.lxj.xpopup.core.BasePopupView;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XDialog;

import unnamed.PrefKeys;

final class CounterIncrementListener implements XDialog.OnButtonClickListener {

    CounterIncrementListener(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void onClick(BasePopupView popup, int index) {
        if (this.enabled) {
            // A missing value reads as 0, so the first counted click stores 1.
            Prefs.putInt(PrefKeys.LAUNCH_COUNT, Prefs.getInt(PrefKeys.LAUNCH_COUNT,
                    0) + 1);
        }

    }

    final boolean enabled;
}
