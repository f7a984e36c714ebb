/*
 * Shows short toasts through the application context, so any code can call them without an
 * Activity.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils;

import android.widget.Toast;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.App;

public final class ToastUtils {
    public static void showToast(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int textId) {
        // The string resource is resolved with the application's context.
        showToast(App.getContext().getString(textId));
    }
}
