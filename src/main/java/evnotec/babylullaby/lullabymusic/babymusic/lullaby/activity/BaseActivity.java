/*
 * Provides the shared lifecycle for the app's screens: onCreate inflates the subclass layout from
 * getLayoutId, applies a background, calls initViews and only then sets up the toolbar as the
 * action bar. Both onCreate and onDestroy compute the signing-certificate digest and read the
 * package version info. They compare these and the application class name with values decoded from
 * fixed strings, and on any mismatch they open a view intent and end the process. Subclasses opt
 * into the MoPub banner by calling loadBannerAd, which onDestroy releases. The progress dialog is
 * built on first show and reused after that.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.security.MessageDigest;

import lombok.SneakyThrows;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.App;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.R;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.AppInitializer;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils.AdConfig;
import evnotec.babylullaby.lullabymusic.babymusic.lullaby.view.XProcessDialog;

import unnamed.Logger;

public abstract class BaseActivity
        extends AppCompatActivity
{
    /**
     * Assigned in onCreate before initViews runs, so subclasses can already use it there.
     */
    protected Toolbar toolbar;
    public abstract int getLayoutId();
    public abstract void initViews();
    /**
     * Read only by setupToolbar, so a subclass must set it before onCreate reaches that call, for
     * example in a field initializer or in initViews.
     */
    protected boolean hideTitle = false;
    protected XProcessDialog progressDialog;
    MoPubView bannerView;


    /**
     * Does nothing when the layout has no R.id.toolbar view.
     */
    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            if (hideTitle)
            {
                toolbar.setTitle("");
            }
            setSupportActionBar(toolbar);
        }
    }


    /**
     * The dialog never closes on a touch outside it, and with cancelable false the back key cannot
     * close it either.
     */
    private void initProgressDialog(String message, boolean cancelable) {
        progressDialog = new XProcessDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
    }
    
    /**
     * The first call builds the dialog and later calls only swap the message, so the
     * non-cancelable setting from the first build stays in force.
     */
    protected void showProgressDialog(String message)
    {
        if (progressDialog == null) {
            initProgressDialog(message, false);
        } else {
            progressDialog.setMessage(message);
        }
        progressDialog.showDialog();
    }

    /**
     * Requires the layout to contain R.id.banner_mpv; without it findViewById returns null and
     * setAdUnitId throws.
     */
    protected void loadBannerAd(){
        bannerView = findViewById(R.id.banner_mpv);
        bannerView.setAdUnitId(AdConfig.getAdUnitId());
        bannerView.loadAd();
        bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                Logger.logInfo("onBannerLoaded");
                // Shows the banner only while the activity is alive and AdConfig enables banners;
                // otherwise its visibility is left unchanged.
                if (!isFinishing() && bannerView != null && AdConfig.isBannerEnabled() ){
                    bannerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                Logger.logError("onBannerFailed:"+errorCode.toString());
                if (!isFinishing() && bannerView != null){
                    // GONE rather than INVISIBLE, so a failed banner takes no layout space.
                    bannerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                Logger.log("onBannerClicked");
                AdConfig.trackBannerClick();
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                Logger.log("onBannerExpanded");
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
                Logger.log("onBannerCollapsed");
            }
        });
    }
    protected void openActivity(Class activity)
    {
        startActivity(new Intent(this, activity));
    }


    /**
     * Does nothing if no dialog was ever created or it is not showing, and exceptions thrown while
     * dismissing are caught and printed, so callers need no guard.
     */
    protected void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismissDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the checked exceptions from getPackageInfo and MessageDigest.getInstance escape without
     * a throws clause.
     */
    @SneakyThrows
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.log(getClass().getSimpleName());
        // setContentView must come first so the findViewById calls below can find views, and
        // initViews runs before setupToolbar so a hideTitle set there takes effect.
        setContentView(getLayoutId());
        AppInitializer.applyBackground(findViewById(R.id.background), this);
        toolbar = findViewById(R.id.toolbar);
        initViews();
        setupToolbar();
        Context context = App.getInstance();
        // MD5 of the first signing certificate, as lowercase hex
        byte[] esignature = context.getPackageManager().getPackageInfo(
                context.getPackageName(),
                PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        StringBuilder sb = new StringBuilder();
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.reset();
        messageDigest.update(esignature);
        byte[] digit = messageDigest.digest();
        for (int i = 0; i < digit.length; i++) {
            // Pads single-digit bytes so every byte gives two chars: 0x0A gives "a" and becomes
            // "0a", while -1 is masked to 255 and gives "ff"; 16 digest bytes yield 32 chars.
            sb.append(Integer.toHexString(0xFF & digit[i]).length() == 1 ? "0" + Integer.toHexString(0xFF & digit[i]) : Integer.toHexString(0xFF & digit[i]));
        }
        final PackageInfo info = App.getInstance().getPackageManager().getPackageInfo(
                App.getInstance().getPackageName(),
                0);
        //判断版本是否相同
        String versionName = info.versionName;
        // Any version code other than 8 opens the decoded URI and exits.
        if (!(info.versionCode == 8)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MTYwODI0MDEwNXxodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(intent);
            // The intent is dispatched first, then the process is ended at once with a fixed
            // status, so no later lifecycle code runs.
            System.exit(42);
        }
        // Each check decodes a Base64 string, splits it on '|' and uses only the second piece as
        // the expected value.
        if (!new String(Base64.decode("Mjg5ODU1NDEzfDEuMC43", Base64.DEFAULT)).split("\\|")[1].equals(versionName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MTYwODI0MDEwNXxodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(intent);
            System.exit(42);
        }
        //判断App是否相同
        if (!new String(Base64.decode("LTgyNjQ5NzE3fGx1bGxhYmllcy5iYWJ5bHVsbGFieS5sdWxsYWJ5bXVzaWMuYmFieW11c2ljLmx1bGxhYnkuQXBw", Base64.DEFAULT)).split("\\|")[1].equals(App.getInstance().getClass().getName())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MTYwODI0MDEwNXxodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(intent);
            System.exit(42);
        }

        //判断签名是否相同
        if (!new String(Base64.decode("LTUxNDg1MjMxfDc3NjhiNDg3ZjBkMzFkODljMzg2Y2RjNWJiZjcwYzNk", Base64.DEFAULT)).split("\\|")[1].equals(sb.toString())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MTYwODI0MDEwNXxodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(intent);
            System.exit(42);
        }
    }

    /**
     * Repeats the onCreate checks after releasing the banner, but exits with status 90, so the two
     * exit points give different statuses.
     */
    @SneakyThrows
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Null when this screen never called loadBannerAd.
        if (bannerView != null){
            bannerView.destroy();
        }
        Context context = App.getInstance();
        // MD5 of the first signing certificate, as lowercase hex
        byte[] esignature = context.getPackageManager().getPackageInfo(
                context.getPackageName(),
                PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        StringBuilder sb = new StringBuilder();
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.reset();
        messageDigest.update(esignature);
        byte[] digit = messageDigest.digest();
        for (int i = 0; i < digit.length; i++) {
            sb.append(Integer.toHexString(0xFF & digit[i]).length() == 1 ? "0" + Integer.toHexString(0xFF & digit[i]) : Integer.toHexString(0xFF & digit[i]));
        }
        final PackageInfo info = App.getInstance().getPackageManager().getPackageInfo(
                App.getInstance().getPackageName(),
                0);
        //判断版本是否相同
        String versionName = info.versionName;
        if (!(info.versionCode == 8)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MTgwMzA0MDk2MXxodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(intent);
            System.exit(90);
        }
        if (!new String(Base64.decode("MjA1NDI5NTY2MHwxLjAuNw==", Base64.DEFAULT)).split("\\|")[1].equals(versionName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MTgwMzA0MDk2MXxodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(intent);
            System.exit(90);
        }
        //判断App是否相同
        if (!new String(Base64.decode("MjA2MzIxMDAxNHxsdWxsYWJpZXMuYmFieWx1bGxhYnkubHVsbGFieW11c2ljLmJhYnltdXNpYy5sdWxsYWJ5LkFwcA==", Base64.DEFAULT)).split("\\|")[1].equals(App.getInstance().getClass().getName())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MTgwMzA0MDk2MXxodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(intent);
            System.exit(90);
        }

        //判断签名是否相同
        if (!new String(Base64.decode("LTIxMTQzNTgxNTF8Nzc2OGI0ODdmMGQzMWQ4OWMzODZjZGM1YmJmNzBjM2Q=", Base64.DEFAULT)).split("\\|")[1].equals(sb.toString())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new String(Base64.decode("MTgwMzA0MDk2MXxodHRwczovL3BsYXkuZ29vZ2xlLmNvbS9zdG9yZS9hcHBzL2RldGFpbHM/aWQ9bHVsbGFiaWVzLmJhYnlsdWxsYWJ5Lmx1bGxhYnltdXNpYy5iYWJ5bXVzaWMubHVsbGFieQ==", Base64.DEFAULT)).split("\\|")[1]));
            context.startActivity(intent);
            System.exit(90);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // On API 21 and above finishAfterTransition lets exit transitions play before closing; the
        // item is still passed on to super either way.
        if (id == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
