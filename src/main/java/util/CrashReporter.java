package util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import common.EventLogger;

/**
 * Screen helpers that also leave breadcrumbs in the event log, so a crash record can be read
 * together with the screens that led to it.
 */
public final class CrashReporter {

    private CrashReporter() {
    }

    /** Breadcrumb: this screen was opened. */
    public static void init(Activity activity) {
        EventLogger.recordEvent(activity, "breadcrumb", activity.getClass().getSimpleName());
    }

    /** Breadcrumb, and a screen that starts not busy (see setBusy). */
    public static void setup(Activity activity) {
        init(activity);
        setBusy(activity, false, View.NO_ID);
    }

    /** Pads the screen's root below the status bar and above the navigation bar. */
    public static void bindRootView(Activity activity, int rootId) {
        View root = activity.findViewById(rootId);
        if (root == null) return;
        final int left = root.getPaddingLeft();
        final int top = root.getPaddingTop();
        final int right = root.getPaddingRight();
        final int bottom = root.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(root);
    }

    /** Breadcrumb with the intent the screen was (re)started with and the view it shows. */
    public static void attach(Activity activity, int viewId) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName());
        View view = activity.findViewById(viewId);
        if (view != null) {
            try {
                sb.append(" view=").append(activity.getResources().getResourceEntryName(viewId));
            } catch (Exception ignored) {
            }
        }
        Intent intent = activity.getIntent();
        if (intent != null) {
            if (intent.getAction() != null) sb.append(" action=").append(intent.getAction());
            Bundle extras = intent.getExtras();
            if (extras != null && !extras.isEmpty()) sb.append(" extras=").append(extras.keySet());
        }
        EventLogger.recordEvent(activity, "breadcrumb", sb.toString());
    }

    /** While busy the screen is dimmed and takes no touches. */
    public static void setBusy(Activity activity, boolean busy, int rootId) {
        if (activity.getWindow() == null) return;
        if (busy) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        View root = rootId == View.NO_ID ? null : activity.findViewById(rootId);
        if (root != null) root.setAlpha(busy ? 0.6f : 1f);
    }

    public static void handleBack(Activity activity) {
        activity.finish();
    }

    /**
     * First letter of the first and last words, upper-cased: "city mobile store" gives "CS",
     * "anil" gives "A", null or blank gives "R".
     */
    public static String initials(String name) {
        if (name == null || name.trim().isEmpty()) return "R";
        String[] parts = name.trim().split("\\s+");
        String initials = parts[0].substring(0, 1);
        if (parts.length > 1) initials += parts[parts.length - 1].substring(0, 1);
        return initials.toUpperCase();
    }
}
