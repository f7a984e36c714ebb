/*
 * Shared do-nothing callback for MusicSelectDialog buttons. A click only checks, through Kotlin's
 * Intrinsics, that the dialog argument is non-null, throwing if it is null, and ignores the
 * selected index.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.MusicSelectDialog;

import kotlin.jvm.internal.Intrinsics;

final class SelectDismissListener implements MusicSelectDialog.OnButtonClickListener {
    public static final SelectDismissListener INSTANCE = new SelectDismissListener();

    @Override
    public final void onButtonClick(MusicSelectDialog dialog, int selectedIndex) {
        Intrinsics.checkNotNullParameter(dialog, "<anonymous parameter 0>");
    }
}
