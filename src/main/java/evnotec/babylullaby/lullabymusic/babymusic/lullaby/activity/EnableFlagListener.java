/*
 * Stateless XDialog button callback, shared through its single INSTANCE, that stores true under
 * PrefKeys.FLAG_KEY_1 on every click, ignoring which popup and button index fired it.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import com.lxj.xpopup.core.BasePopupView;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XDialog;

import unnamed.PrefKeys;

final class EnableFlagListener implements XDialog.OnButtonClickListener {
    public static final EnableFlagListener INSTANCE = new EnableFlagListener();

    @Override
    public final void onClick(BasePopupView dialog, int which) {
        Prefs.putBoolean(PrefKeys.FLAG_KEY_1, true);
    }
}
