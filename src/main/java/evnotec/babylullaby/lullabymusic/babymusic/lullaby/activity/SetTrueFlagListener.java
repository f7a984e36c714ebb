/*
 * Stateless XDialog button callback, used through its single INSTANCE, that records true under
 * PrefKeys.FLAG_KEY_2 on every click, whatever the popup or button index.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import com.lxj.xpopup.core.BasePopupView;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XDialog;

import unnamed.PrefKeys;

final class SetTrueFlagListener implements XDialog.OnButtonClickListener {
    public static final SetTrueFlagListener INSTANCE = new SetTrueFlagListener();

    @Override
    public final void onClick(BasePopupView popup, int index) {
        Prefs.putBoolean(PrefKeys.FLAG_KEY_2, true);
    }
}
