package helpers;

import android.content.Context;

import common.EventLogger;

/** Sign-in milestones, written to the local event log. */
public final class SessionTracker {

    private SessionTracker() {
    }

    public static void logLoginScreen(Context ctx) {
        EventLogger.recordEvent(ctx, "login_screen", "");
    }

    public static void logLogin(Context ctx, String method) {
        EventLogger.recordEvent(ctx, "login", method);
    }

    public static void logSignUp(Context ctx, String method) {
        EventLogger.recordEvent(ctx, "sign_up", method);
    }

    public static void logSignup(Context ctx, String method) {
        logSignUp(ctx, method);
    }

    public static void logOtpVerified(Context ctx) {
        EventLogger.recordEvent(ctx, "otp_verified", "");
    }

    public static void recordSignIn(Context ctx) {
        EventLogger.recordEvent(ctx, "sign_in", "");
    }
}
