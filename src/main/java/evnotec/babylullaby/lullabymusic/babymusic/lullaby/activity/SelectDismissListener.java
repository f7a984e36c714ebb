package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.MusicSelectDialog;

import unnamed.v7;

/**
 * Shared stateless instance; the select callback stores nothing and ignores the chosen index.
 */
final class SelectDismissListener implements MusicSelectDialog.OnButtonClickListener {
    public static final SelectDismissListener INSTANCE = new SelectDismissListener();

    @Override
    public final void onDialogSelect(MusicSelectDialog dialog, int selectedIndex) {
        v7.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(dialog, "<anonymous parameter 0>");
    }
}
