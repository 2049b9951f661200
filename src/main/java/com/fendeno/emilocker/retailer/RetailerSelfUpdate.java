package com.fendeno.emilocker.retailer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fendeno.emilocker.coreui.Brand;
import com.fendeno.emilocker.coreui.PremiumDialog;

import installer.ApkInstaller;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Self-update check for the retailer app. A small JSON endpoint reports the currently available
 * versionCode, versionName and APK URL; if that is newer than the installed build, the user is told
 * through a notification (background check) or an in-app dialog.
 */
public class RetailerSelfUpdate {

    public static final int STATUS_NONE = 0;

    /** re-entrancy guard so concurrent {@link #check} calls don't spam the server */
    private static volatile boolean updateCheckRunning = false;

    /** Default APK URL, used when the version JSON carries no "url". */
    private static String apkUrl(Context ctx) {
        return baseUrl(ctx) + "/retailer.apk";
    }

    /**
     * Branded builds (adminId > 0) use their own folder for the version JSON / APK;
     * the default build (adminId 0) uses the root.
     */
    private static String baseUrl(Context ctx) {
        int adminId = Brand.adminId(ctx);
        String base = ctx.getSharedPreferences("brand_runtime", Context.MODE_PRIVATE).getString("update_base", "https://dl.example");
        return adminId > 0 ? base + "/branded/" + adminId : base;
    }

    private static String versionInfoUrl(Context ctx) {
        return baseUrl(ctx) + "/retailer-version.json";
    }

    /** Checks in the background for a newer build and notifies if one exists. */
    public static void check(Context context) {
        if (updateCheckRunning || context == null) return;
        updateCheckRunning = true;

        Context appContext = context.getApplicationContext();
        new Thread(() -> checkForUpdate(appContext)).start();
    }

    /**
     * Public entry point to check for updates and show a dialog in-app when available.
     * Useful for "Check for Updates" button in settings.
     */
    public static void checkInApp(Activity activity) {
        if (activity == null) return;
        new Thread(() -> checkAndShowDialog(activity)).start();
    }

    /** Downloads and parses a JSON document; null on a non-200 response or any failure. */
    private static JSONObject fetchJson(String urlStr) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (InputStream is = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = is.read(buf)) > 0) baos.write(buf, 0, n);
            }
            return new JSONObject(new String(baos.toByteArray(), StandardCharsets.UTF_8));
        } catch (Throwable ignored) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Background check — runs off the main thread. If a newer version is available, shows the
     * update notification.
     */
    private static void checkForUpdate(Context context) {
        try {
            JSONObject info = fetchJson(versionInfoUrl(context));
            if (info == null) return;
            if (info.optInt("enabled", 1) == 0) return;

            int published = info.optInt("versionCode", 0);
            String apkUrl = info.optString("url", apkUrl(context));
            String name   = info.optString("versionName", "");
            int current   = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            if (published > current) {
                showUpdateNotification(context, apkUrl, name);
            }
        } catch (Throwable ignored) {
            // swallow — an update check must never crash the app
        } finally {
            updateCheckRunning = false;
        }
    }

    /** Called when a new version is found and user is actively using the app. */
    private static void showUpdateDialog(Activity activity, String versionName, String apkUrl) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        try {
            PremiumDialog dialog = new PremiumDialog(activity)
                    .icon("⬆️")
                    .title("Update available" + (versionName.isEmpty() ? "" : " (" + versionName + ")"))
                    .subtitle("A newer retailer app is available. Update now for the latest enrollment methods and fixes.");
            dialog.primary("Update", () -> {
                dialog.dismiss();
                try {
                    ApkInstaller.install(activity, apkUrl);
                } catch (Throwable ignored) {
                    // ignore install failure
                }
            });
            dialog.secondary("Later", dialog::dismiss);
            dialog.show();
        } catch (Throwable ignored) {
            // Swallow - dialog should never crash the app
        }
    }

    /** Fetch version and show dialog if available. */
    private static void checkAndShowDialog(Activity activity) {
        try {
            JSONObject info = fetchJson(versionInfoUrl(activity));
            if (info == null) return;
            if (info.optInt("enabled", 1) == 0) return;

            int published = info.optInt("versionCode", 0);
            String apkUrl = info.optString("url", apkUrl(activity));
            String name   = info.optString("versionName", "");
            int current   = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode;
            if (published > current) {
                activity.runOnUiThread(() -> showUpdateDialog(activity, name, apkUrl));
            }
        } catch (Throwable ignored) {
            // swallow — an update check must never crash the app
        }
    }

    /**
     * Posts the update notification. Tapping it opens the app, or the APK URL if the app has no
     * launch intent.
     */
    private static void showUpdateNotification(Context context, String apkUrl, String versionName) {
        try {
            NotificationManager mgr = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mgr == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                		"retailer_update", "App updates", NotificationManager.IMPORTANCE_HIGH);
                mgr.createNotificationChannel(channel);
            }

            PackageManager pm = context.getPackageManager();
            Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
            if (launch == null) launch = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentPi = PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT
                            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? PendingIntent.FLAG_IMMUTABLE : 0));

            String title = "Update available" + (versionName.isEmpty() ? "" : " (" + versionName + ")");

            Notification notification = new NotificationCompat.Builder(context, "retailer_update")
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle(title)
                    .setContentText("Tap to download & install the latest retailer app.")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setContentIntent(contentPi)
                    .build();
            mgr.notify(9912, notification);
        } catch (Throwable ignored) {
            // Swallow - notification should never crash the app
        }
    }
}
