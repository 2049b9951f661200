package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.fendeno.emilocker.coreui.BrandUi;
import com.fendeno.emilocker.coreui.PremiumDialog;
import com.fendeno.emilocker.retailer.RetailerSelfUpdate;
import com.fendeno.emilocker.retailer.ui.activities.AccountActivity;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

import helpers.PrefsHelper;

public final class SdkInit {

    /** Device ids live here too, so signing out (which clears PrefsHelper) keeps them. */
    private static final String DEVICE_IDS = "device_ids";

    private SdkInit() {
    }

    /**
     * Stores the device ids sent with OTP and Google sign-in: a random secret and a random
     * install id, each made once per install, and the device's ANDROID_ID.
     */
    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        SharedPreferences ids = app.getSharedPreferences(DEVICE_IDS, Context.MODE_PRIVATE);
        String secret = ids.getString(PrefsHelper.SECRET_KEY, "");
        String install = ids.getString(PrefsHelper.INSTALL_ID, "");
        if (secret.isEmpty()) secret = UUID.randomUUID().toString().replace("-", "");
        if (install.isEmpty()) install = UUID.randomUUID().toString();
        ids.edit().putString(PrefsHelper.SECRET_KEY, secret).putString(PrefsHelper.INSTALL_ID, install).apply();

        String ssaid = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences prefs = PrefsHelper.getPrefs(app);
        PrefsHelper.putString(prefs, PrefsHelper.SECRET_KEY, secret);
        PrefsHelper.putString(prefs, PrefsHelper.SSAID, ssaid == null ? "" : ssaid);
        PrefsHelper.putString(prefs, PrefsHelper.INSTALL_ID, install);
    }

    /** Starts Firebase when the platform has not (its token request runs from the dashboard). */
    public static void initSdk(Context ctx) {
        try {
            if (FirebaseApp.getApps(ctx).isEmpty()) FirebaseApp.initializeApp(ctx);
        } catch (Throwable ignored) {
        }
    }

    /** Background services: the self-update check. */
    public static void initServices(Context ctx) {
        RetailerSelfUpdate.check(ctx);
    }

    public static String getVersionName(Context ctx) {
        try {
            String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static void openSupport(Activity activity) {
        openBrandLink(activity, "support_url", "Support link is not available");
    }

    public static void openHelp(Activity activity) {
        openBrandLink(activity, "help_url", "Help link is not available");
    }

    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, AccountActivity.class));
    }

    public static void showSuspended(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        new PremiumDialog(activity)
                .icon("\u26D4")
                .title("Account suspended")
                .subtitle("Your retailer account is suspended. Please contact your provider to restore it.")
                .primary("OK", null)
                .secondary("Contact support", () -> openSupport(activity))
                .show();
    }

    /** Opens a link from the brand config ("brand_runtime") in the browser. */
    private static void openBrandLink(Activity activity, String key, String missing) {
        String url = activity.getSharedPreferences("brand_runtime", Context.MODE_PRIVATE).getString(key, "");
        if (url == null || url.trim().isEmpty()) {
            BrandUi.toast(activity, missing);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
        } catch (ActivityNotFoundException e) {
            BrandUi.toast(activity, "No browser found");
        }
    }
}
