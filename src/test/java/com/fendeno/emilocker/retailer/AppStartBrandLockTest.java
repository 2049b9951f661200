/*
 * Robolectric tests that run the app against the local portal started by AppTest, covering
 * start-up (stored API setting, event log, crash handler, splash routing), brand recolouring and
 * its absence, the PIN app lock, the lock menu and the install referrer. Private helpers walk a
 * window's view tree to find views by exact text, click them and fill PIN fields, so the tests
 * drive screens as a user would. Results are read from three shared places: event_log.txt in the
 * app's files folder, the preferences behind PrefsHelper, and portal.received, which holds the
 * last fields sent on each path. Network replies arrive on another thread, so each step that waits
 * on the app goes through waitFor, which idles the main looper until a condition holds.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendeno.emilocker.coreui.Brand;
import com.fendeno.emilocker.retailer.data.RetailerApp;
import com.fendeno.emilocker.retailer.data.api.Connection;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.ui.activities.AccountActivity;
import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;
import com.fendeno.emilocker.retailer.ui.activities.MpinActivity;
import com.fendeno.emilocker.retailer.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import helpers.PrefsHelper;

public class AppStartBrandLockTest extends AppTest {

    /**
     * Returns the whole log as UTF-8 text, or an empty string when the file does not exist yet, so
     * a contains() check fails with a clear assertion instead of an I/O error.
     */
    private String eventLog() throws Exception {
        File f = new File(app.getFilesDir(), "event_log.txt");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * Depth-first and parent before children, so the list follows on-screen tree order; enterPin
     * relies on this to fill the first PIN field first. The same list is passed down and returned,
     * so a caller starts with a fresh ArrayList.
     */
    private static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    /**
     * Gives the first TextView in tree order whose whole text equals the given text (contentEquals
     * also matches styled text), or null. EditText is a TextView too, so a field holding that
     * exact text can match.
     */
    private static TextView text(View root, String text) {
        for (TextView tv : views(root, TextView.class, new ArrayList<>())) {
            if (text.contentEquals(tv.getText())) return tv;
        }
        return null;
    }

    /** Clicks the dialog row or button labelled text (a row's label sits inside its clickable parent). */
    private static void clickInLatestDialog(String text) {
        TextView tv = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, tv);
        (tv.isClickable() ? tv : (View) tv.getParent()).performClick();
        // A condition that is already true idles the main looper exactly once, so work the click
        // posted, such as a dismiss or a new dialog, runs before the next lookup.
        waitFor(() -> true);
    }

    /**
     * Fills the EditTexts in tree order with the given PINs; passing more PINs than there are
     * fields throws. Two or more fields mean the set-PIN screen, so "Save PIN" is pressed; a
     * single field means the verify screen, so "Unlock" is pressed.
     */
    private static void enterPin(Activity mpin, String... pins) {
        List<EditText> fields = views(mpin.getWindow().getDecorView(), EditText.class, new ArrayList<>());
        for (int i = 0; i < pins.length; i++) fields.get(i).setText(pins[i]);
        text(mpin.getWindow().getDecorView(), fields.size() > 1 ? "Save PIN" : "Unlock").performClick();
    }

    private String pref(String key) {
        return PrefsHelper.getString(PrefsHelper.getPrefs(app), key);
    }

    @Test
    public void appStartUsesSettingsLogsStartAndCrashesAndSplashOpensDashboard() throws Exception {
        // The original handler is restored in finally, so the capturing lambda set below cannot
        // leak into later tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // A one-element array lets the lambda record the throwable that reaches it.
        Throwable[] handedOn = new Throwable[1];
        try {
            // The app's own start with the stored setting: Retrofit starts elsewhere and RetailerApp re-points it.
            Retrofit_Client.setBaseUrl("http://127.0.0.1:1/");
            // The log is removed first so that the app_start line checked below can only have come
            // from this explicit onCreate call.
            new File(app.getFilesDir(), "event_log.txt").delete();
            // This handler is installed before onCreate, so the crash handler the app sets up
            // there wraps it; the assertSame at the end checks that the crash is passed on to it.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
            ((RetailerApp) app).onCreate();

            waitFor(() -> Brand.has(app));
            // With no brand chosen, the request is expected to carry admin id "0", which the
            // portal's seed brand answers.
            assertEquals("0", portal.received("brand_config").get("admin_id"));
            assertEquals("Demo Retail", Brand.name(app, ""));
            assertTrue(eventLog().contains("\tapp_start\t"));

            storeSession();
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            // A stored session makes the splash screen go straight to the dashboard rather than to
            // login.
            assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(DashboardActivity.class, next).setup();
            waitFor(() -> portal.received("all_users") != null);
            // The dashboard's user list is requested with the session's retailer id, which
            // storeSession sets to 7.
            assertEquals("7", portal.received("all_users").get("shop_id"));

            IllegalStateException boom = new IllegalStateException("boom");
            // Calls the app's handler directly on the test thread, so the crash is logged and
            // passed on without the thread actually dying.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            String log = eventLog();
            assertTrue(log, log.contains("\tcrash\tthread=" + Thread.currentThread().getName()));
            assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
            assertSame(boom, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void brandConfigRecoloursResumedScreensLoadsLogoFontAndNamesLogin() throws Exception {
        Brand.fetchAsync(app, "0", Connection.URL);
        // Waits until the fetched brand has been stored, so the screens built next can see it.
        waitFor(() -> Brand.has(app));
        int brandPrimary = 0xFF1B6CF7;

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ImageView logo = login.findViewById(R.id.login_logo);
        Object builtIn = logo.getDrawable();
        // The built-in drawable is captured first; the wait ends only after the portal has served
        // the logo and the view shows a different drawable.
        waitFor(() -> portal.received("uploads/logo.png") != null && logo.getDrawable() != builtIn);
        View header = (View) logo.getParent();
        assertEquals(brandPrimary, ((ColorDrawable) header.getBackground()).getColor());
        assertEquals(brandPrimary, login.getWindow().getStatusBarColor());
        TextView version = login.findViewById(R.id.version_label);
        // A stored brand name is added to the version label on a second line.
        assertEquals("Version 2.1.386\nDemo Retail", version.getText().toString());
        assertEquals("sans-serif-medium",
                shadowOf(version.getTypeface()).getFontDescription().getFamilyName());

        // Every resumed screen, not only the login screen.
        storeSession();
        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        waitFor(() -> true);
        // The account header is taken as the grandparent of the initials view, so this lookup
        // depends on the layout's nesting.
        View accountHeader = (View) account.findViewById(R.id.tv_initials).getParent().getParent();
        assertEquals(brandPrimary, ((ColorDrawable) accountHeader.getBackground()).getColor());
        assertEquals(brandPrimary, account.getWindow().getStatusBarColor());
    }

    @Test
    public void unbrandedOrDefaultColouredBrandLeavesScreensAsBuilt() {
        int defPrimary = app.getColor(R.color.ds_primary);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> true);
        TextView version = login.findViewById(R.id.version_label);
        assertEquals("Version 2.1.386", version.getText().toString());
        View header = (View) login.findViewById(R.id.login_logo).getParent();
        assertEquals(defPrimary, ((ColorDrawable) header.getBackground()).getColor());

        // commit() writes synchronously, so the next LoginActivity already reads a brand whose
        // colours equal the built-in defaults; only the name should change on screen.
        app.getSharedPreferences("brand_runtime", 0).edit().putString("name", "Plain Brand")
                .putInt("primary", defPrimary).putInt("accent", app.getColor(R.color.ds_accent)).commit();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> true);
        assertEquals("Version 2.1.386\nPlain Brand",
                ((TextView) login.findViewById(R.id.version_label)).getText().toString());
        header = (View) login.findViewById(R.id.login_logo).getParent();
        assertEquals(defPrimary, ((ColorDrawable) header.getBackground()).getColor());
    }

    @Test
    public void appLockSetThenBackgroundAsksPinOnReturn() {
        storeSession();
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();
        account.get().findViewById(R.id.tile_app_lock).performClick();
        Intent set = shadowOf(account.get()).getNextStartedActivity();
        assertEquals(MpinActivity.class.getName(), set.getComponent().getClassName());
        assertEquals("SET", set.getStringExtra("mode"));
        // Pausing the account screen stands for it being covered by the set-PIN screen it just
        // started.
        account.pause();

        ActivityController<MpinActivity> setPin = Robolectric.buildActivity(MpinActivity.class, set).setup();
        enterPin(setPin.get(), "1234", "4321");
        // Mismatched entries leave the set-PIN screen open with an error; only matching entries
        // finish it and store the PIN.
        assertNotNull(text(setPin.get().getWindow().getDecorView(), "PINs do not match"));
        enterPin(setPin.get(), "1234", "1234");
        assertTrue(setPin.get().isFinishing());
        assertEquals("1234", pref(PrefsHelper.PREF_MPIN));
        setPin.pause().stop().destroy();
        account.resume();
        // Resuming right after the PIN is set starts no lock screen; the lock only applies after a
        // trip to the background.
        assertNull("a PIN just set does not lock at once", shadowOf(account.get()).getNextStartedActivity());

        // The app goes to the background and comes back.
        account.pause().stop();
        // Stopping and then restarting stands for the app leaving for the background and coming
        // back, which is what starts the VERIFY screen.
        account.restart().resume();
        Intent verify = shadowOf(account.get()).getNextStartedActivity();
        assertEquals(MpinActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("VERIFY", verify.getStringExtra("mode"));

        ActivityController<MpinActivity> lockScreen = Robolectric.buildActivity(MpinActivity.class, verify).setup();
        MpinActivity lock = lockScreen.get();
        enterPin(lock, "9999");
        assertNotNull(text(lock.getWindow().getDecorView(), "Wrong PIN"));
        // A wrong PIN shows an error and keeps the lock screen open; the right one finishes it and
        // sets the verified flag to "1".
        assertFalse(lock.isFinishing());
        enterPin(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals("1", pref(PrefsHelper.KEY_MPIN_VERIFIED));

        // Turning the screen is no trip to the background: the PIN is not asked again.
        lockScreen.pause().stop().destroy();
        // A recreate stands for a configuration change such as rotation; the verified flag stays
        // "1" and no lock screen is started.
        account.recreate();
        assertEquals("1", pref(PrefsHelper.KEY_MPIN_VERIFIED));
        assertNull(shadowOf(account.get()).getNextStartedActivity());
    }

    @Test
    public void lockMenuOffersChangePinFingerprintWhereAvailableAndDisables() {
        storeSession();
        SharedPreferences p = PrefsHelper.getPrefs(app);
        PrefsHelper.putString(p, PrefsHelper.PREF_MPIN, "1234");
        PrefsHelper.putString(p, PrefsHelper.KEY_MPIN_VERIFIED, "1");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        View lockTile = account.findViewById(R.id.tile_app_lock);
        // The shadow wraps the same BiometricManager service the app queries, so
        // setCanAuthenticate decides which choices the lock menu offers.
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));

        // No biometrics on the device: no fingerprint choice.
        biometrics.setCanAuthenticate(false);
        lockTile.performClick();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(text(menu, "Change PIN"));
        assertNull(text(menu, "Turn on fingerprint unlock"));
        clickInLatestDialog("Change PIN");
        Intent change = shadowOf(account).getNextStartedActivity();
        assertEquals("SET", change.getStringExtra("mode"));

        biometrics.setCanAuthenticate(true);
        lockTile.performClick();
        clickInLatestDialog("Turn on fingerprint unlock");
        assertEquals("1", pref(PrefsHelper.PREF_FP_ON));
        assertEquals("Fingerprint unlock enabled", ShadowToast.getTextOfLatestToast());

        lockTile.performClick();
        clickInLatestDialog("Disable app lock");
        // "Disable app lock" opens a confirmation dialog, and "Disable" in that second dialog
        // clears the stored PIN and the fingerprint flag.
        clickInLatestDialog("Disable");
        assertEquals("", pref(PrefsHelper.PREF_MPIN));
        assertEquals("", pref(PrefsHelper.PREF_FP_ON));
        assertEquals("App lock disabled", ShadowToast.getTextOfLatestToast());
        // The portal is told about the cleared PIN with the session's retailer id and phone, and
        // the wait ends only once the seed retailer's record is marked mpin_cleared.
        waitFor(() -> portal.received("clear_mpin") != null);
        assertEquals("7", portal.received("clear_mpin").get("shop_id"));
        assertEquals("9876543210", portal.received("clear_mpin").get("phone"));
        waitFor(() -> portal.retailer("9876543210").has("mpin_cleared"));
    }

    @Test
    public void installReferrerWithoutPlayStoreStoresNothing() throws Exception {
        // RetailerApp.onCreate has run the real client to its end; here no Play Store service answers.
        assertTrue(eventLog().contains("\tapp_start\t"));
        SharedPreferences p = PrefsHelper.getPrefs(app);
        // With no Play Store service answering, the referrer is not marked handled and no UTM
        // source or campaign is stored.
        assertFalse(PrefsHelper.getBoolean(p, PrefsHelper.KEY_REFERRER_HANDLED));
        assertFalse(p.contains(PrefsHelper.KEY_UTM_SOURCE));
        assertFalse(p.contains(PrefsHelper.KEY_UTM_CAMPAIGN));
    }
}
