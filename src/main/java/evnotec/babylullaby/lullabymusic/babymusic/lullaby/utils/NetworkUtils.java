/*
 * Reports whether an active network is connected, using the application context. A missing
 * ConnectivityManager or no active network gives false.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.App;

public final class NetworkUtils {
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
