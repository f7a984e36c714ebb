/*
 * Entry screen that does launch bookkeeping in Prefs, then opens LullabyActivity with no animation
 * and finishes, so it does not stay on the back stack.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.App;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.CacheCleaner;

import unnamed.PrefKeys;

public final class LaunchAcrivity
        extends AppCompatActivity
{
    /**
     * Records the first-launch time once and counts launches up to 200: at 199 it stores 200, and
     * from 200 on it stops writing.
     */
    private final void trackLaunchAndCleanCache() {
        long lastCleanTime = Prefs.getLong(PrefKeys.LAST_CLEAN_TIME, 0L);
        if (0L == lastCleanTime) {
            Prefs.putLong(PrefKeys.LAST_CLEAN_TIME, System.currentTimeMillis());
        }
        int cleanedTimes = Prefs.getInt(PrefKeys.CLEAN_COUNT, 0);
        // A count of zero only sets the flag, so first runs skip cleaning; a nonzero count with
        // the flag unset runs CacheCleaner once and then sets the flag.
        if (cleanedTimes == 0){
            Prefs.putBoolean("cleaned_gide_cash", true);
        } else if (cleanedTimes != 0) {
            boolean isCleanedGide = Prefs.getBoolean("cleaned_gide_cash", false);
            if (!isCleanedGide){
                CacheCleaner.getInstance().clean(App.getInstance());
                Prefs.putBoolean("cleaned_gide_cash", true);
            }
        }
        if (cleanedTimes >= 200){
            return;
        }
        Prefs.putInt(PrefKeys.CLEAN_COUNT, cleanedTimes + 1);
    }
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        this.trackLaunchAndCleanCache();
        this.startActivity(new Intent(this, LullabyActivity.class));
        // Zero animation ids suppress the transition into LullabyActivity.
        overridePendingTransition(0, 0);
        this.finish();
    }
}
