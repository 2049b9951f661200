/*
 * Drives LoginActivity, RegisterActivity, OtpVerifyActivity, ProfileActivity and DashboardActivity
 * in Robolectric against the PortalServer provided by AppTest. Each test checks which screen is
 * started next, what the portal received and what was stored through PrefsHelper. Portal replies
 * arrive on other threads, so the tests poll with waitFor or started rather than assume one looper
 * idle is enough. The helpers at the end build a fresh login screen, fill the password tab, move
 * to the OTP step and click with a main-looper idle. fetchBrand sets the portal's allow_signup
 * flag and fetches the brand config, which decides whether sign-up and referral views appear.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendeno.emilocker.coreui.Brand;
import com.fendeno.emilocker.retailer.data.api.Connection;
import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;
import com.fendeno.emilocker.retailer.ui.activities.OtpVerifyActivity;
import com.fendeno.emilocker.retailer.ui.activities.ProfileActivity;
import com.fendeno.emilocker.retailer.ui.activities.RegisterActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import helpers.PrefsHelper;

/** The sign-in jobs of the login, register and OTP screens, against the portal stand-in. */
public class SignInTest extends AppTest {

    /**
     * The seeded account. The assertions below show it has id 7, the name Anil Kumar, the shop
     * City Mobiles and the password retail123.
     */
    private static final String SEED_PHONE = "9876543210";

    @Test
    public void passwordLoginSavesSessionAndOpensDashboard() {
        LoginActivity a = passwordLogin();
        assertEquals(DashboardActivity.class.getName(), started(a).getComponent().getClassName());
        SharedPreferences p = PrefsHelper.getPrefs(app);
        assertEquals("7", PrefsHelper.getString(p, PrefsHelper.KEY_RETAILER_ID));
        assertEquals(portal.retailer(SEED_PHONE).get("login_token").getAsString(),
                PrefsHelper.getString(p, PrefsHelper.KEY_AUTH_TOKEN));
        assertEquals("Anil Kumar", PrefsHelper.getString(p, PrefsHelper.KEY_USER_NAME));
        assertEquals(SEED_PHONE, PrefsHelper.getString(p, PrefsHelper.KEY_USER_PHONE));
        assertEquals("City Mobiles", PrefsHelper.getString(p, PrefsHelper.KEY_SHOP_NAME));
        // With the country spinner left at index 0, the login request carries country_code IN.
        assertEquals("IN", portal.received("login_retailer").get("country_code"));
    }

    @Test
    public void passwordLoginRules() {
        LoginActivity a = login();
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        EditText phone = a.findViewById(R.id.phone_input);
        EditText password = a.findViewById(R.id.password_input);
        // The checks fire in a fixed order: phone required, phone format, password required, then
        // the terms checkbox. Each step below clears exactly one of them.
        click(a, R.id.login_button);
        assertEquals(a.getString(R.string.error_phone_required), String.valueOf(phone.getError()));
        // Twelve digits are rejected while country index 0 is selected.
        type(a, R.id.phone_input, "987654321012");
        click(a, R.id.login_button);
        assertEquals(a.getString(R.string.error_phone_invalid), String.valueOf(phone.getError()));
        ((Spinner) a.findViewById(R.id.country_spinner)).setSelection(1);
        // With country index 1 the format rule changes: four digits are rejected, but the same
        // twelve digits pass, as the next click shows.
        type(a, R.id.phone_input, "1234");
        click(a, R.id.login_button);
        assertEquals(a.getString(R.string.error_phone_invalid), String.valueOf(phone.getError()));
        type(a, R.id.phone_input, "987654321012");
        click(a, R.id.login_button);
        assertEquals(a.getString(R.string.error_password_required), String.valueOf(password.getError()));
        type(a, R.id.password_input, "wrong-pass");
        // Everything is filled but the terms box is unticked, so only a toast appears.
        click(a, R.id.login_button);
        assertEquals(a.getString(R.string.toast_terms_required), ShadowToast.getTextOfLatestToast());
        // None of the failed checks above reached the portal.
        assertNull(portal.received("login_retailer"));
        ((Spinner) a.findViewById(R.id.country_spinner)).setSelection(0);
        type(a, R.id.phone_input, SEED_PHONE);
        // The box is now ticked and the number and password are well formed, so the request is
        // sent and the portal rejects the password.
        tick(a);
        click(a, R.id.login_button);
        // The portal's rejection arrives asynchronously, so the toast is polled for.
        waitFor(() -> "Invalid phone or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        // The assertion expects the retailer id key to read as an empty string after a failed
        // login.
        assertEquals("", PrefsHelper.getString(PrefsHelper.getPrefs(app), PrefsHelper.KEY_RETAILER_ID));
    }

    @Test
    public void otpLoginSignsInWithTheStandInsCode() {
        LoginActivity a = login();
        requestOtp(a, SEED_PHONE);
        // The +91 prefix follows from the default country selection.
        assertEquals("Enter the code sent to +91 " + SEED_PHONE, text(a, R.id.otp_hint_text));
        assertFalse(a.findViewById(R.id.resend_button).isEnabled());
        // The countdown is running, so Resend is disabled. The pattern accepts one or two digits
        // with an optional leading 1 to 3, such as "Resend OTP in 9s" or "Resend OTP in 29s".
        assertTrue(text(a, R.id.resend_button).matches("Resend OTP in [1-3]?\\ds"));
        // portal.lastOtp returns the code the portal issued for this number, so the correct code
        // is typed.
        type(a, R.id.otp_input, portal.lastOtp(SEED_PHONE));
        click(a, R.id.verify_otp_button);
        assertEquals(DashboardActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals(portal.retailer(SEED_PHONE).get("login_token").getAsString(),
                PrefsHelper.getString(PrefsHelper.getPrefs(app), PrefsHelper.KEY_AUTH_TOKEN));
    }

    @Test
    public void otpLoginRulesAndSteps() {
        LoginActivity a = login();
        // Nine digits fail the format check even with terms ticked, and no request_otp is sent.
        type(a, R.id.phone_input, "987654321");
        tick(a);
        click(a, R.id.request_otp_button);
        assertEquals(a.getString(R.string.error_phone_invalid), String.valueOf(((EditText) a.findViewById(R.id.phone_input)).getError()));
        assertNull(portal.received("request_otp"));
        requestOtp(a, SEED_PHONE);
        EditText otp = a.findViewById(R.id.otp_input);
        // A three-digit code is rejected on the screen itself, and no verify_otp request is made.
        type(a, R.id.otp_input, "123");
        click(a, R.id.verify_otp_button);
        assertEquals("Enter the OTP", String.valueOf(otp.getError()));
        assertNull(portal.received("verify_otp"));
        // Picks a six-digit code that is sure to differ from the issued one: 111111 if the issued
        // code is 000000, and 000000 otherwise.
        type(a, R.id.otp_input, portal.lastOtp(SEED_PHONE).equals("000000") ? "111111" : "000000");
        click(a, R.id.verify_otp_button);
        waitFor(() -> "Wrong or expired OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Advancing the main looper's clock by 30 seconds runs the resend countdown to its end
        // without real waiting.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(a.findViewById(R.id.resend_button).isEnabled());
        assertEquals("Resend OTP", text(a, R.id.resend_button));
        click(a, R.id.resend_button);
        waitFor(() -> "OTP sent \uD83D\uDCF2".equals(ShadowToast.getTextOfLatestToast()));
        // A successful resend starts the countdown again, so the button is disabled once more.
        assertFalse(a.findViewById(R.id.resend_button).isEnabled());

        // The change-number link goes back to the phone step.
        click(a, R.id.change_number_link);
        assertEquals(View.VISIBLE, a.findViewById(R.id.phone_step_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.otp_step_layout).getVisibility());
        requestOtp(a, SEED_PHONE);
        // Back from the OTP step returns to the phone step instead of closing the login screen.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.phone_step_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.otp_step_layout).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void signUpThroughRegisterAndOnTheLoginScreen() {
        // Sign-up is allowed before the login screen is built, so the register section is shown.
        fetchBrand(true);
        LoginActivity a = login();
        assertEquals(View.VISIBLE, a.findViewById(R.id.register_section).getVisibility());
        click(a, R.id.register_link);
        Intent reg = started(a);
        assertEquals(RegisterActivity.class.getName(), reg.getComponent().getClassName());
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, reg).setup().get();
        // The register form is reached by position: child 1 is the phone field and child 2 the
        // button that is clicked. Reordering that layout breaks these lines.
        ViewGroup form = (ViewGroup) ((ViewGroup) r.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("9000000001");
        form.getChildAt(2).performClick();
        Intent verify = started(r);
        assertEquals(OtpVerifyActivity.class.getName(), verify.getComponent().getClassName());
        // The intent to the verify screen carries a ttl extra of 30.
        assertEquals(30, verify.getIntExtra("ttl", 0));
        OtpVerifyActivity o = Robolectric.buildActivity(OtpVerifyActivity.class, verify).setup().get();
        assertEquals("Enter the code sent to +91 9000000001", text(o, R.id.otpSub));
        // For this new number, with sign-up allowed, the referral field is shown.
        assertEquals(View.VISIBLE, o.findViewById(R.id.referralLayout).getVisibility());
        type(o, R.id.otpInput, portal.lastOtp("9000000001"));
        type(o, R.id.referralInput, "REF42");
        click(o, R.id.verifyOtpButton);
        assertEquals(DashboardActivity.class.getName(), started(o).getComponent().getClassName());
        // The referral code typed on the verify screen is forwarded in the verify_otp request.
        assertEquals("REF42", portal.received("verify_otp").get("referral_code"));
        // The stored retailer id must match the id the portal gave the newly created account.
        assertEquals(portal.retailer("9000000001").get("id").getAsString(),
                PrefsHelper.getString(PrefsHelper.getPrefs(app), PrefsHelper.KEY_RETAILER_ID));

        // The same sign-up through the login screen's own OTP step, with a second unseeded number.
        LoginActivity b = login();
        requestOtp(b, "9000000002");
        assertEquals(View.VISIBLE, b.findViewById(R.id.referral_layout).getVisibility());
        type(b, R.id.otp_input, portal.lastOtp("9000000002"));
        type(b, R.id.referral_input, "REF43");
        click(b, R.id.verify_otp_button);
        assertEquals(DashboardActivity.class.getName(), started(b).getComponent().getClassName());
        assertEquals("REF43", portal.received("verify_otp").get("referral_code"));
    }

    @Test
    public void signUpDisabledRefusesNewAccounts() {
        // With sign-up turned off, the register section is hidden and verifying any unseeded
        // number is refused.
        fetchBrand(false);
        String refused = "Sign-up is disabled for this app. Please contact your provider to get an account.";
        LoginActivity a = login();
        assertEquals(View.GONE, a.findViewById(R.id.register_section).getVisibility());
        // A second code for the same new number is refused too: the first try kept no account.
        for (int attempt = 0; attempt < 2; attempt++) {
            // Clears earlier toasts so that the waitFor in this attempt cannot be satisfied by the
            // previous attempt's refusal.
            ShadowToast.reset();
            requestOtp(a, "9000000003");
            assertEquals(View.GONE, a.findViewById(R.id.referral_layout).getVisibility());
            type(a, R.id.otp_input, portal.lastOtp("9000000003"));
            click(a, R.id.verify_otp_button);
            waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(a).getNextStartedActivity());
            // Returns to the phone step so the next attempt can request a new code.
            click(a, R.id.change_number_link);
        }
        // After both refusals, the portal holds no account for the number.
        assertNull(portal.retailer("9000000003"));

        // The verify screen is built directly with phone and ttl extras instead of being reached
        // through RegisterActivity.
        Intent verify = new Intent(app, OtpVerifyActivity.class).putExtra("phone", "9000000004").putExtra("ttl", 30);
        OtpVerifyActivity o = Robolectric.buildActivity(OtpVerifyActivity.class, verify).setup().get();
        assertEquals(View.GONE, o.findViewById(R.id.referralLayout).getVisibility());
        // Runs out the 30-second countdown so the resend view accepts the click.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        click(o, R.id.resendView);
        waitFor(() -> "OTP sent \uD83D\uDCF2".equals(ShadowToast.getTextOfLatestToast()));
        type(o, R.id.otpInput, portal.lastOtp("9000000004"));
        click(o, R.id.verifyOtpButton);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(o).getNextStartedActivity());
        assertEquals("", PrefsHelper.getString(PrefsHelper.getPrefs(app), PrefsHelper.KEY_RETAILER_ID));
    }

    @Test
    public void googleSignInThroughTheStandIn() {
        LoginActivity a = login();
        tick(a);
        click(a, R.id.google_sign_in_button);
        Intent signIn = started(a);
        // The click must start the Google sign-in intent, whose result is then delivered by hand
        // below.
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        // The result carries an id_token extra. The portal maps it to the seeded account, as the
        // retailer id 7 stored below shows.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id_token", "google-token-anil"));
        assertEquals(DashboardActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals("google-token-anil", portal.received("google_auth").get("id_token"));
        assertEquals("7", PrefsHelper.getString(PrefsHelper.getPrefs(app), PrefsHelper.KEY_RETAILER_ID));
    }

    @Test
    public void googleSignInFailures() {
        LoginActivity a = login();
        tick(a);
        click(a, R.id.google_sign_in_button);
        Intent signIn = started(a);
        // A result with neither a token nor a status code gives the read-failure toast.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertEquals("Could not read the Google account. Please try again.", ShadowToast.getTextOfLatestToast());
        // Status code 7 has its own network message; another code such as 8 falls into the generic
        // message, which shows the code.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("status_code", 7));
        assertEquals("Network error — check the connection and retry", ShadowToast.getTextOfLatestToast());
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("status_code", 8));
        assertEquals("Google sign-in failed (code 8)", ShadowToast.getTextOfLatestToast());
        // The toast count is taken so that the next step can show a cancelled result adds no
        // toast.
        int shown = ShadowToast.shownToastCount();
        shadowOf(a).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent().putExtra("status_code", 12501));
        assertEquals(shown, ShadowToast.shownToastCount());
        // None of the failed results sent anything to the portal or opened another screen.
        assertNull(portal.received("google_auth"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void unauthorizedReplyClearsSessionAndDashboardOpensLogin() {
        // A stored session is created first, then the portal's token for the account is changed,
        // so the session the app holds no longer matches.
        storeSession();
        portal.retailer(SEED_PHONE).addProperty("login_token", "revoked");
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        SharedPreferences p = PrefsHelper.getPrefs(app);
        // The interceptor clears the session on OkHttp's thread, before the reply reaches the screen.
        long deadline = System.currentTimeMillis() + 10000;
        // The session is cleared off the main thread, so this loop yields instead of idling the
        // looper and fails if the token is not empty within 10 seconds.
        while (!PrefsHelper.getString(p, PrefsHelper.KEY_AUTH_TOKEN).isEmpty()) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.yield();
        }
        // The retailer id is cleared along with the token.
        assertEquals("", PrefsHelper.getString(p, PrefsHelper.KEY_RETAILER_ID));
        // Each poll consumes one started intent, so any other screens started before LoginActivity
        // are skipped.
        waitFor(() -> {
            Intent next = shadowOf(d).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(d.isFinishing());
    }

    @Test
    public void signInAfterApprovalPendingEndsOnTheDashboard() {
        storeSession();
        portal.retailer(SEED_PHONE).addProperty("status", "pending");
        // Building ProfileActivity while the account is pending makes the app set the
        // APPROVAL_PENDING flag, which is awaited next.
        Robolectric.buildActivity(ProfileActivity.class).setup();
        waitFor(() -> PrefsHelper.getBoolean(PrefsHelper.getPrefs(app), PrefsHelper.APPROVAL_PENDING));
        portal.retailer(SEED_PHONE).addProperty("status", "active");
        // The account is now active; a password login after the flag was set must lead to a
        // dashboard that does not finish itself.
        Intent home = started(passwordLogin());
        assertFalse(Robolectric.buildActivity(DashboardActivity.class, home).setup().get().isFinishing());
    }

    @Test
    public void loginScreenControls() {
        LoginActivity a = login();
        // Before any brand config is fetched, the register section is hidden and the version label
        // is clickable.
        assertEquals(View.GONE, a.findViewById(R.id.register_section).getVisibility());
        click(a, R.id.version_label);
        assertEquals("https://vendor.example", started(a).getDataString());
        click(a, R.id.close_icon);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The close icon shows a bottom sheet, which is dismissed so that the next dialog read is
        // the support one.
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.dismiss();
        click(a, R.id.supportLink);
        Dialog support = ShadowDialog.getLatestDialog();
        assertTrue(support.isShowing());
        // The support dialog's done button closes it.
        support.findViewById(R.id.btn_done).performClick();
        assertFalse(support.isShowing());

        fetchBrand(true);
        LoginActivity b = login();
        assertEquals(View.VISIBLE, b.findViewById(R.id.register_section).getVisibility());
        // Once the brand config is loaded, the label shows the version and the brand name on two
        // lines and no longer has a click listener.
        assertEquals("Version 2.1.386\nDemo Retail", text(b, R.id.version_label));
        assertFalse(b.findViewById(R.id.version_label).hasOnClickListeners());
        // With the brand config loaded, the help icon opens the brand's help page as a VIEW
        // intent.
        click(b, R.id.help_icon);
        Intent help = started(b);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://vendor.example/help", help.getDataString());
    }

    @Test
    public void serviceBannerShowsWhenTheStandInSaysUnavailable() {
        JsonObject service = new JsonObject();
        service.addProperty("available", false);
        service.addProperty("message", "Service paused");
        service.addProperty("link", "https://vendor.example/status");
        // The portal's service entry is set before the login screen is built; the banner appears
        // asynchronously, so it is polled for.
        portal.state.add("service", service);
        LoginActivity a = login();
        waitFor(() -> a.findViewById(R.id.ban_banner).getVisibility() == View.VISIBLE);
        assertEquals("https://vendor.example/status", text(a, R.id.service_link));
    }

    /**
     * Builds a new login screen on each call, so a screen built after fetchBrand is built with the
     * fetched settings already stored.
     */
    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Tab 1 is the password tab; it is filled with the seeded account's credentials and the terms
     * box ticked before login is clicked. Callers use started to wait for the result.
     */
    private LoginActivity passwordLogin() {
        LoginActivity a = login();
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        type(a, R.id.phone_input, SEED_PHONE);
        type(a, R.id.password_input, "retail123");
        tick(a);
        click(a, R.id.login_button);
        return a;
    }

    /** Fetches the stand-in's brand config as the app does at start, with the given sign-up flag. */
    private void fetchBrand(boolean allowSignup) {
        // Changes the first brand in the portal's state, so the fetch below returns the chosen
        // allow_signup value.
        portal.state.getAsJsonArray("brands").get(0).getAsJsonObject().addProperty("allow_signup", allowSignup);
        Brand.fetchAsync(app, "0", Connection.URL);
        // contains rather than getBoolean ends the wait whether the stored flag is true or false.
        waitFor(() -> PrefsHelper.getPrefs(app).contains(PrefsHelper.KEY_ALLOW_SIGNUP));
    }

    /**
     * Types the number, ticks the terms box and requests a code, then waits for the asynchronous
     * reply to show the OTP step.
     */
    private void requestOtp(LoginActivity a, String phone) {
        type(a, R.id.phone_input, phone);
        tick(a);
        click(a, R.id.request_otp_button);
        waitFor(() -> a.findViewById(R.id.otp_step_layout).getVisibility() == View.VISIBLE);
    }

    /**
     * Every request path checks this box first; passwordLoginRules shows that leaving it unticked
     * only produces a toast.
     */
    private static void tick(Activity a) {
        ((CheckBox) a.findViewById(R.id.terms_checkbox)).setChecked(true);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click runs work that was already posted to the main thread. It does not
     * wait for network replies, which is why the tests poll afterwards.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the next screen the activity starts. */
    private static Intent started(Activity a) {
        // peek leaves the intent in place while polling; the get that follows consumes it, so the
        // next call sees the next started screen.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }
}
