package util;

import android.content.Context;

import common.EventLogger;

/** Records which screen was opened in the local event log. */
public final class ScreenTracker {

    private ScreenTracker() {
    }

    public static void track(Context ctx, String screen) {
        EventLogger.recordEvent(ctx, "screen", screen);
    }

    public static void logScreen(Context ctx, String screen) {
        track(ctx, screen);
    }
}
