package util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fendeno.emilocker.retailer.ui.activities.ApprovalPendingActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;

import helpers.PrefsHelper;

/** Keeps signed-out and not-yet-approved retailers off the signed-in screens. */
public final class AppGate {

    private AppGate() {
    }

    /** Opens the login or approval-pending screen instead of this one when needed. */
    public static void check(Activity activity) {
        SharedPreferences prefs = PrefsHelper.getPrefs(activity);
        Class<?> target = null;
        // The stored retailer id marks a session.
        if (PrefsHelper.getInt(prefs, PrefsHelper.KEY_RETAILER_ID) <= 0) {
            target = LoginActivity.class;
        } else if (PrefsHelper.getBoolean(prefs, PrefsHelper.APPROVAL_PENDING)) {
            target = ApprovalPendingActivity.class;
        }
        if (target == null) return;
        Intent intent = new Intent(activity, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
