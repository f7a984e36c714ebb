/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context can
 * still reach one. Both getters return null until onCreate has run.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby;

import android.app.Application;
import android.content.Context;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.AppInitializer;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, because Prefs, ToastUtils and NetworkUtils all read
        // App.getContext and would get null before this line.
        instance = this;
        AppInitializer.init(this);
    }
}
