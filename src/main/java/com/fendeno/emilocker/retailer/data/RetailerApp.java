package com.fendeno.emilocker.retailer.data;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.fendeno.emilocker.coreui.Brand;
import com.fendeno.emilocker.coreui.BrandSurfaces;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.ui.activities.MpinActivity;

import common.EventLogger;
import helpers.PrefsHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class RetailerApp extends Application
{
    private static WeakReference<Activity> currentActivityRef = new WeakReference<>(null);

    // ─────────────────────────────────────────────────────────────────────────
    //  Install-Referrer tracking
    //  Reads utm_source / utm_medium / utm_campaign from the Play Store referrer
    //  once and saves them to PrefsHelper.
    // ─────────────────────────────────────────────────────────────────────────

    private void trackInstallReferrer()
    {
        try
        {
            SharedPreferences prefs = PrefsHelper.getPrefs(this);
            // Only run once per install
            if (PrefsHelper.getBoolean(prefs, PrefsHelper.KEY_REFERRER_HANDLED)) return;

            InstallReferrerClient client =
                    InstallReferrerClient.newBuilder(this).build();

            client.startConnection(new InstallReferrerStateListener()
            {
                @Override
                public void onInstallReferrerSetupFinished(int code)
                {
                    if (code == InstallReferrerClient.InstallReferrerResponse.OK)
                    {
                        try
                        {

                            String referrer = client.getInstallReferrer().getInstallReferrer();
                            SharedPreferences p = PrefsHelper.getPrefs(RetailerApp.this);
                            PrefsHelper.putString(p, PrefsHelper.KEY_UTM_SOURCE,   extractQueryParam(referrer, "utm_source"));
                            PrefsHelper.putString(p, PrefsHelper.KEY_UTM_MEDIUM,   extractQueryParam(referrer, "utm_medium"));
                            PrefsHelper.putString(p, PrefsHelper.KEY_UTM_CAMPAIGN, extractQueryParam(referrer, "utm_campaign"));
                            PrefsHelper.putBoolean(p, PrefsHelper.KEY_REFERRER_HANDLED, true);
                        }
                        catch (Throwable ignored) {}
                    }
                    try { client.endConnection(); } catch (Throwable ignored) {}
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {}
            });
        }
        catch (Throwable ignored) {} // referrer API unavailable — safe to skip
    }

    /** Extracts a named query param from a Play Store referrer URI string. */
    private static String extractQueryParam(String referrer, String key)
    {
        try
        {
            if (referrer == null || referrer.isEmpty()) return "";
            for (String part : referrer.split("&"))
            {
                int idx = part.indexOf('=');
                if (idx > 0 && part.substring(0, idx).equals(key))
                    return URLDecoder.decode(part.substring(idx + 1), "UTF-8");
            }
        }
        catch (Throwable ignored) {}
        return "";
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Helper
    // ─────────────────────────────────────────────────────────────────────────

    public static Activity currentActivity() { return currentActivityRef.get(); }


    @Override
    public void onCreate() {
        super.onCreate();

        // ── App-start breadcrumb ───────────────────────────────────────────
        try {
            EventLogger.recordAppStart(this, "app_start", "retailer app started");
        } catch (Throwable ignored) {}

        // force-disable night dark mode — light theme always
        try { AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); } catch (Throwable ignored) {}

        // crash reporter — capture the default handler so it runs after our record.
        installCrashReporter();

        // Point every Retrofit call at the brand's API base (see Brand.apiBase + Retrofit_Client).
        try {
            Retrofit_Client.setBaseUrl(Brand.apiBase(this, "https://portal.example/api/v2/"));
        } catch (Throwable ignored) {}

        // fetch the brand config (adminId "0") in the background — doesn't block startup.
        try {
            Brand.fetchAsync(this, "0", "https://portal.example/api/v2/");
        } catch (Throwable ignored) {}

        registerBrandCallbacks();

        // ── MPIN auto-lock on backgrounding ─────────────────────────────────
        // ActivityLifecycleCallbacks detect when the whole app moves to background.
        // When the first activity starts (foreground), nothing happens.  When the
        // last activity stops (background), KEY_MPIN_VERIFIED is cleared so the next
        // resume in a non-excluded activity shows the MPIN entry screen via the
        // resume callback below.
        registerMpinLockCallbacks();

        // ── Install-referrer tracking ────────────────────────────────────────
        // Reads utm_source / utm_medium / utm_campaign from the Play Store install
        // referrer and persists them to PrefsHelper once.
        trackInstallReferrer();
    }

    private void registerBrandCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {}
            @Override
            public void onActivityStarted(Activity activity) {}
            @Override
            public void onActivityStopped(Activity activity) {}
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
            @Override
            public void onActivityDestroyed(Activity activity) {}
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivityRef = new WeakReference<>(activity);
                BrandSurfaces.applyTo(activity);
            }
            @Override
            public void onActivityPaused(Activity activity) {
                if (currentActivityRef.get() == activity)
                    currentActivityRef = new WeakReference<>(null);
            }
        });
    }

    /**
     * Global MPIN interceptor.
     *
     * <p><b>Background / minimise</b> → when the last activity stops (not for a rotation), the started-count
     * drops to 0 and KEY_MPIN_VERIFIED is cleared. On the next resume in any non-excluded
     * activity the interceptor sees it is not verified and launches MpinActivity in VERIFY mode.
     */
    private void registerMpinLockCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            // ── foreground / background detection ────────────────────────────
            private int startedCount = 0;

            /**
             * Screens that must not be MPIN-intercepted —
             * the user is already on the MPIN screen or in the pre-auth flow.
             *
             * <p>MpinActivity is excluded because re-entering VERIFY mode while already
             * on the MPIN screen is wrong. SplashActivity is excluded because it runs
             * during cold start before auth state is determined.
             */
            private boolean isExcluded(Activity activity) {
                String name = activity.getClass().getSimpleName();
                return name.equals("MpinActivity")
                        || name.equals("SplashActivity")
                        || name.equals("LoginActivity")
                        || name.equals("RegisterActivity")
                        || name.equals("ApprovalPendingActivity");
            }

            // ── interceptor ───────────────────────────────────────────────────
            @Override
            public void onActivityResumed(Activity activity) {
                try {
                    if (isExcluded(activity)) return;

                    SharedPreferences prefs = PrefsHelper.getPrefs(activity);
                    String savedMpin = PrefsHelper.getString(prefs, PrefsHelper.KEY_MPIN);
                    boolean verified = "1".equals(PrefsHelper.getString(prefs, PrefsHelper.KEY_MPIN_VERIFIED));

                    // When the last activity stops, the started-count drops to 0 in
                    // onActivityStopped and the verified flag is cleared, so the
                    // following onActivityResumed of the next activity redirects here.
                    if (savedMpin != null && !savedMpin.trim().isEmpty() && !verified) {
                        Intent mpinIntent = new Intent(activity, MpinActivity.class)
                                .putExtra("mode", "VERIFY");
                        activity.startActivity(mpinIntent);
                    }
                } catch (Throwable ignored) {}
            }

            // ── foreground/background tracking ───────────────────────────────
            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }
            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                if (startedCount <= 0 && !activity.isChangingConfigurations()) {
                    // Last activity stopped, not for a rotation — clear verified so next resume intercepts
                    try {
                        SharedPreferences prefs = PrefsHelper.getPrefs(activity);
                        PrefsHelper.putString(prefs, PrefsHelper.KEY_MPIN_VERIFIED, "");
                    } catch (Throwable ignored) {}
                }
            }

            // unused lifecycle callbacks
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {}
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
            @Override
            public void onActivityDestroyed(Activity activity) {}
            @Override
            public void onActivityPaused(Activity activity) {}
        });
    }

    /**
     * Wraps the prior default uncaught-exception handler so a crash first records a
     * compact stack trace as a "crash" event before letting the prior handler take over.
     */
    private void installCrashReporter() {
        try {
            final Thread.UncaughtExceptionHandler prior = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    try {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        String trace = sw.toString();
                        // Cap the trace at 3500 characters.
                        if (trace.length() > 3500) trace = trace.substring(0, 3500);
                        EventLogger.recordEvent(RetailerApp.this, "crash",
                                "thread=" + t.getName() + "\n" + trace);
                        // Short pause before handing over to the prior handler.
                        try { Thread.sleep(600); } catch (InterruptedException ignored) {}
                    } catch (Throwable ignored) {}

                    if (prior != null) prior.uncaughtException(t, e);
                }
            });
        } catch (Throwable ignored) {}
    }

}
