package helpers;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {

    private static final String FILE = "retailer_prefs";

    // session
    public static final String KEY_RETAILER_ID = "retailer_id";
    public static final String RETAILER_ID = KEY_RETAILER_ID;
    public static final String PREF_STORE_ID = KEY_RETAILER_ID;
    public static final String KEY_AUTH_TOKEN = "auth_token";
    public static final String KEY_LOGIN_TOKEN = KEY_AUTH_TOKEN;
    public static final String TOKEN = KEY_AUTH_TOKEN;
    public static final String KEY_USER_NAME = "user_name";
    public static final String RETAILER_NAME = KEY_USER_NAME;
    public static final String PREF_NAME = KEY_USER_NAME;
    public static final String KEY_USER_PHONE = "user_phone";
    public static final String PHONE = KEY_USER_PHONE;
    public static final String PREF_MOBILE = KEY_USER_PHONE;
    public static final String KEY_SHOP_NAME = "shop_name";
    public static final String PREF_SHOP = KEY_SHOP_NAME;
    public static final String KEY_PROFILE_PHOTO = "profile_photo";
    public static final String PREF_PROFILE_IMAGE = KEY_PROFILE_PHOTO;
    public static final String APPROVAL_PENDING = "approval_pending";

    // PIN and fingerprint
    public static final String KEY_MPIN = "mpin";
    public static final String PREF_MPIN = KEY_MPIN;
    public static final String KEY_MPIN_VERIFIED = "mpin_verified";
    public static final String PREF_FP_ON = "fp_on";
    public static final String PREF_LEAVE_MPIN_SET = "leave_mpin_set";

    // device ids sent with OTP verification
    public static final String SECRET_KEY = "device_secret";
    public static final String SSAID = "device_ssaid";
    public static final String INSTALL_ID = "install_id";
    public static final String KEY_FCM_TOKEN = "fcm_token";

    // brand and feature flags ("1" on, "0" off)
    public static final String KEY_ALLOW_SIGNUP = "allow_signup";
    public static final String SIGNUP_ALLOWED = KEY_ALLOW_SIGNUP;
    public static final String KEY_ENROL_DEVICE_ENABLED = "enrol_device_enabled";
    public static final String KEY_PC_TOOL_ENABLED = "pc_tool_enabled";
    public static final String KEY_DPC_BRIDGE_ENABLED = "dpc_bridge_enabled";
    public static final String KEY_SELF_ENROL_ENABLED = "self_enrol_enabled";
    public static final String KEY_RUNNING_PHONE_ENABLED = "running_phone_enabled";
    public static final String KEY_USE_TOP_SHORTCUT = "use_top_shortcut";
    public static final String KEY_FRP_ACCOUNT = "frp_account";

    // notifications prompt
    public static final String KEY_NOTIF_ASKED = "notif_asked";
    public static final String KEY_NOTIF_PROMPT_TIME = "notif_prompt_time";

    // install referrer
    public static final String KEY_REFERRER_HANDLED = "referrer_handled";
    public static final String KEY_UTM_SOURCE = "utm_source";
    public static final String KEY_UTM_MEDIUM = "utm_medium";
    public static final String KEY_UTM_CAMPAIGN = "utm_campaign";

    private PrefsHelper() {
    }

    public static SharedPreferences getPrefs(Context ctx) {
        Context app = ctx.getApplicationContext();
        return (app != null ? app : ctx).getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    // Any stored value as text; booleans read as "1"/"0", "" when absent.
    public static String getString(SharedPreferences prefs, String key) {
        Object v = prefs.getAll().get(key);
        if (v == null) return "";
        if (v instanceof Boolean) return ((Boolean) v) ? "1" : "0";
        return String.valueOf(v);
    }

    // An int, or a numeric string; 0 when absent or not a number.
    public static int getInt(SharedPreferences prefs, String key) {
        Object v = prefs.getAll().get(key);
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof String) {
            try {
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    // A boolean, or the strings "1"/"true".
    public static boolean getBoolean(SharedPreferences prefs, String key) {
        Object v = prefs.getAll().get(key);
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof String) return "1".equals(v) || "true".equalsIgnoreCase((String) v);
        return false;
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void clear(Context ctx) {
        getPrefs(ctx).edit().clear().apply();
    }
}
