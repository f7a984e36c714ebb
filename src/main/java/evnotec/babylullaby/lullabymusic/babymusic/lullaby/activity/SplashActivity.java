/*
 * Entry screen that runs app setup, updates launch bookkeeping in Prefs, forwards to
 * LullabyActivity and finishes itself. In onCreate, a start that is not the task root and comes
 * from a launcher MAIN intent just finishes. Every other start calls AppInitializer.init,
 * countLaunches and openLullabyActivity, in that order. After that, onCreate compares the
 * package's version code, version name, Context class name and signing-certificate digest with
 * stored values, and on any mismatch it starts a VIEW intent and exits the process. Back presses
 * are ignored.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import java.security.MessageDigest;

import lombok.SneakyThrows;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.App;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.AppInitializer;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.CacheCleaner;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.Prefs;

import unnamed.PrefKeys;

public final class SplashActivity extends AppCompatActivity {

    @SneakyThrows
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isTaskRoot is false when another activity already sits below this one in the task.
        if (!this.isTaskRoot()) {
            Intent mainIntent = this.getIntent();
            String action = mainIntent.getAction();
            // A launcher-icon start onto a task that is already running ends here; finishing
            // without opening LullabyActivity leaves that task's screens as they were.
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                this.finish();
            } else {
                AppInitializer.init(this);
                this.countLaunches();
                this.openLullabyActivity();
            }
        } else {
            AppInitializer.init(this);
            this.countLaunches();
            this.openLullabyActivity();
        }
        // Integrity checks on the signing certificate digest, version and application class;
        // on a mismatch a VIEW intent is started and the process exits.
        try {
            // These checks run on every path, including after finish() above, because finish only
            // schedules the activity's end and does not return from onCreate.
            Context context = App.getContext();
            // Only the first entry of the signatures array is hashed.
            byte[] data = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder hexString = new StringBuilder();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(data);
            byte[] hashData = digest.digest();
            // Each digest byte becomes two lowercase hex digits. For example, 0x0A masks to 10,
            // toHexString gives "a" of length 1, so "0a" is appended, while 0xF3 appends "f3"
            // unchanged. A 16-byte MD5 digest yields 32 characters.
            for (int i = 0; i < hashData.length; i++)
                if (Integer.toHexString(0xFF & hashData[i]).length() == 1)
                    hexString.append("0").append(Integer.toHexString(0xFF & hashData[i]));
                else hexString.append(Integer.toHexString(0xFF & hashData[i]));
            try {
                String versionName;
                PackageInfo pkg = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
                versionName = pkg.versionName;
                int versionCode = pkg.versionCode;
                // Any version code other than 8 leads to the exit path.
                if (8 != versionCode) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Each stored string holds fields joined by '|', and after Base64 decoding,
                    // split takes the second field.
                    intent.setData(Uri.parse(new String(Base64.decode("LTE2NDEwNzQ5NDV8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", Base64.DEFAULT)).split("\\|")[1]));
                    context.startActivity(intent);
                    // The process stops right after startActivity, so later checks are not
                    // reached.
                    System.exit(5);
                }
                // If versionName is null, equals returns false and this branch also exits.
                if (!new String(Base64.decode("NzEyMTkyMTQ1fDEuMC43", Base64.DEFAULT)).split("\\|")[1].
                        equals(versionName)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new String(Base64.decode("LTE2NDEwNzQ5NDV8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", Base64.DEFAULT)).split("\\|")[1]));
                    context.startActivity(intent);
                    System.exit(5);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The exception is rethrown unchanged; onCreate can throw checked exceptions only
                // because of @SneakyThrows.
                throw e;
            }
            if (
                    !new String(Base64.decode("LTk2NjMzNzQxNXxsdWxsYWJpZXMuYmFieWx1bGxhYnkubHVsbGFieW11c2ljLmJhYnltdXNpYy5sdWxsYWJ5LkFwcA==", Base64.DEFAULT)).split("\\|")[1]
                            .equals(App.getContext().getClass().getName())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(new String(Base64.decode("LTE2NDEwNzQ5NDV8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(intent);
                System.exit(5);
            }
            // This compares the hex text built above, so its lowercase, zero-padded form must
            // match the stored text exactly.
            if (!new String(Base64.decode("MTMzNjEyMTk1NHw3NzY4YjQ4N2YwZDMxZDg5YzM4NmNkYzViYmY3MGMzZA==", Base64.DEFAULT)).split("\\|")[1].
                    equals(hexString.toString())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(new String(Base64.decode("LTE2NDEwNzQ5NDV8aHR0cHM6Ly9wbGF5Lmdvb2dsZS5jb20vc3RvcmUvYXBwcy9kZXRhaWxzP2lkPWx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnk=", Base64.DEFAULT)).split("\\|")[1]));
                context.startActivity(intent);
                System.exit(5);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Saves the first launch time once, runs a one-time cache clean for installs that already had
     * launches, and then raises SPLASH_COUNT.
     */
    private void countLaunches() {
        long key = 0L;

        // A stored 0, or no value at all, means no first launch time has been saved yet, so the
        // current time is written only on that call.
        if (key == Prefs.getLong(PrefKeys.FIRST_LAUNCH_TIME, 0L)) {
            Prefs.putLong(PrefKeys.FIRST_LAUNCH_TIME, System.currentTimeMillis());
        }

        int count = Prefs.getInt(PrefKeys.SPLASH_COUNT, 0);

        // A count of 0 marks the clean as done without calling CacheCleaner; a later launch that
        // finds the flag still false cleans once and then sets the flag.
        if (count == 0) {
            Prefs.putBoolean("cleaned_gide_cash", true);
        } else if (count != 0 && !Prefs.getBoolean("cleaned_gide_cash", false)) {
            CacheCleaner.getInstance().clean(App.getContext());
            Prefs.putBoolean("cleaned_gide_cash", true);
        }
        // The counter stops growing at 200.
        if (count>=200)
            return;
        // For example, a stored count of 199 becomes 200, and from then on the early return keeps
        // it at 200.
        Prefs.putInt(PrefKeys.SPLASH_COUNT, count + 1);
    }

    private void openLullabyActivity() {
        Intent intent = new Intent(this, LullabyActivity.class);
        this.startActivity(intent);
        // No enter animation and a fade_out exit; finish removes the splash, so Back from
        // LullabyActivity does not return here.
        this.overridePendingTransition(0, android.R.anim.fade_out);
        this.finish();
    }

    /**
     * The empty body swallows Back, so the splash cannot be dismissed before it forwards.
     */
    @Override
    public void onBackPressed() {
    }
}
