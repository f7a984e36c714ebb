/*
 * Counts cancels of the rating dialog. When built with countCancel set, each press adds one to
 * RATE_CANCEL_COUNT, which is the same stored key as RATE_PROMPT_COUNT. XDialog has already begun
 * dismissing the dialog when this runs.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import com.lxj.xpopup.core.BasePopupView;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XDialog;

import unnamed.PrefKeys;

/**
 * Cancel handler for the rating dialog.
 */
final class RateCancelListener implements XDialog.OnButtonClickListener {

    final boolean countCancel;

    @Override
    public final void onClick(BasePopupView popupView, int btnPos) {
        // When countCancel is set, each cancel adds one to the stored count, starting from 0, so 2
        // becomes 3.
        if (countCancel) {
            int cancelCount = Prefs.getInt(PrefKeys.RATE_CANCEL_COUNT, 0);
            Prefs.putInt(PrefKeys.RATE_CANCEL_COUNT, cancelCount + 1);
        }

    }

    /**
     * With false, a press changes nothing.
     */
    RateCancelListener(boolean countCancel) {
        this.countCancel = countCancel;
    }
}
