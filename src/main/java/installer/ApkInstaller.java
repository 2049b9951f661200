package installer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fendeno.emilocker.coreui.BrandUi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK into the cache "shares" folder (the one the app's FileProvider exposes) on a
 * background thread, then hands it to the system installer.
 */
public final class ApkInstaller {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private ApkInstaller() {
    }

    public static void install(Activity activity, String url) {
        if (activity == null || url == null || url.trim().isEmpty()) return;
        BrandUi.toast(activity, "Downloading update\u2026");
        new Thread(() -> {
            File apk = download(activity, url.trim());
            activity.runOnUiThread(() -> {
                if (activity.isFinishing() || activity.isDestroyed()) return;
                if (apk == null) {
                    BrandUi.error(activity, "Download failed. Please try again.");
                    return;
                }
                startInstaller(activity, apk);
            });
        }, "apk-download").start();
    }

    private static File download(Activity activity, String url) {
        File dir = new File(activity.getCacheDir(), "shares");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        File apk = new File(dir, "update.apk");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk, false)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            return apk.length() > 0 ? apk : null;
        } catch (Exception e) {
            apk.delete();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static void startInstaller(Activity activity, File apk) {
        try {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, APK_TYPE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            BrandUi.error(activity, "Could not open the installer");
        }
    }
}
