package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fendeno.emilocker.retailer.data.RetailerApp;
import com.fendeno.emilocker.retailer.data.models.LoginModel;
import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;

/**
 * The signed-in retailer's session, kept in PrefsHelper. The application context is remembered so
 * clear() can run from the network layer, which has none of its own.
 */
public final class SessionManager {

    private static final String[] SESSION_KEYS = {
            PrefsHelper.KEY_RETAILER_ID, PrefsHelper.KEY_AUTH_TOKEN, PrefsHelper.KEY_USER_NAME,
            PrefsHelper.KEY_USER_PHONE, PrefsHelper.KEY_SHOP_NAME, PrefsHelper.KEY_PROFILE_PHOTO,
            PrefsHelper.KEY_USE_TOP_SHORTCUT, PrefsHelper.KEY_SELF_ENROL_ENABLED,
            PrefsHelper.KEY_RUNNING_PHONE_ENABLED, PrefsHelper.KEY_PC_TOOL_ENABLED,
            PrefsHelper.KEY_ENROL_DEVICE_ENABLED, PrefsHelper.KEY_DPC_BRIDGE_ENABLED,
            PrefsHelper.APPROVAL_PENDING
    };

    private static Context appContext;

    private SessionManager() {
    }

    /**
     * A null token (password sign-in) falls back to the token the retailer record carries. Flags
     * the portal leaves out are stored empty, so each screen keeps its own default. A new sign-in
     * drops the last session's approval-pending flag.
     */
    public static void saveSession(Context ctx, LoginModel retailer, String token) {
        remember(ctx);
        if (retailer == null) return;
        if (token == null || token.isEmpty()) token = retailer.getLoginToken();
        SharedPreferences.Editor editor = PrefsHelper.getPrefs(ctx).edit();
        editor.putString(PrefsHelper.KEY_RETAILER_ID, String.valueOf(retailer.getId()));
        editor.putString(PrefsHelper.KEY_AUTH_TOKEN, text(token));
        editor.putString(PrefsHelper.KEY_USER_NAME, text(retailer.getName()));
        editor.putString(PrefsHelper.KEY_USER_PHONE, text(retailer.getMobile()));
        editor.putString(PrefsHelper.KEY_SHOP_NAME, text(retailer.getShopName()));
        editor.putString(PrefsHelper.KEY_PROFILE_PHOTO, text(retailer.getProfileImage()));
        editor.putString(PrefsHelper.KEY_USE_TOP_SHORTCUT, flag(retailer.getUseTopShortcut()));
        editor.putString(PrefsHelper.KEY_SELF_ENROL_ENABLED, flag(retailer.getSelfEnrolEnabled()));
        editor.putString(PrefsHelper.KEY_RUNNING_PHONE_ENABLED, flag(retailer.getRunningPhoneEnabled()));
        editor.putString(PrefsHelper.KEY_PC_TOOL_ENABLED, flag(retailer.getPcToolEnabled()));
        editor.putString(PrefsHelper.KEY_ENROL_DEVICE_ENABLED, flag(retailer.getEnrolDeviceEnabled()));
        editor.putString(PrefsHelper.KEY_DPC_BRIDGE_ENABLED, flag(retailer.getDpcBridgeEnabled()));
        editor.remove(PrefsHelper.APPROVAL_PENDING);
        editor.apply();
    }

    /** Opens the dashboard as the only screen of a new task. */
    public static void openHome(Activity activity) {
        remember(activity);
        Intent intent = new Intent(activity, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** The next screen once a sign-in is saved: the dashboard, whose gate handles approval. */
    public static void continueAfterLogin(Activity activity) {
        openHome(activity);
    }

    /**
     * Drops the stored session. The screen in front supplies the context when there is one, so a
     * session restored at cold start (nothing remembered yet) is cleared too.
     */
    public static void clear() {
        Context ctx = RetailerApp.currentActivity();
        if (ctx == null) ctx = appContext;
        if (ctx == null) return;
        SharedPreferences.Editor editor = PrefsHelper.getPrefs(ctx).edit();
        for (String key : SESSION_KEYS) editor.remove(key);
        editor.apply();
    }

    private static void remember(Context ctx) {
        if (ctx != null) appContext = ctx.getApplicationContext();
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static String flag(Boolean value) {
        return value == null ? "" : (value ? "1" : "0");
    }
}
