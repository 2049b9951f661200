package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fendeno.emilocker.coreui.AppLoader;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;

import helpers.SessionManager;

public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context ctx, String text) {
        if (ctx == null || text == null) return;
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    /** A longer toast for messages that come from the server. */
    public static void showMessage(Context ctx, String text) {
        if (ctx == null || text == null || text.trim().isEmpty()) return;
        Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
    }

    public static AppLoader createLoader(Activity activity, String text) {
        return new AppLoader(activity, text);
    }

    /** The server no longer accepts the session: drop it and start over at the login screen. */
    public static void handleUnauthorized(Activity activity) {
        if (activity == null) return;
        SessionManager.clear();
        show(activity, "Your session has expired. Please sign in again.");
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
