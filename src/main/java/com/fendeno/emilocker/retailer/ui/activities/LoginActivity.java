/*
 * Drives the retailer sign-in screen, which offers three routes to a session: phone plus OTP,
 * phone plus password, and Google Sign-In. The OTP route has two steps: sendOtp posts the number,
 * showOtpStep swaps to the code panel and starts the resend countdown, and verifyOtp sends the
 * code along with stored device keys. The password route runs validateLoginInputs before
 * loginWithPassword, which reads the fields that validation filled. Google Sign-In goes from
 * startGoogleSignIn through the account picker and onActivityResult to signInWithGoogle. Every
 * successful route saves the session through SessionManager and opens home, and the OTP and Google
 * routes refuse new accounts unless the stored sign-up flag is "1".
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.fendeno.emilocker.coreui.AppLoader;
import com.fendeno.emilocker.coreui.Brand;
import com.fendeno.emilocker.coreui.BrandUi;
import com.fendeno.emilocker.coreui.DeviceLabel;
import com.fendeno.emilocker.coreui.ServiceStatus;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.AuthModel;
import com.fendeno.emilocker.retailer.data.models.LoginModel;
import com.fendeno.emilocker.retailer.data.models.LoginModelList;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

import helpers.PrefsHelper;
import helpers.SessionManager;
import helpers.SessionTracker;

import java.util.List;

import receivers.ConnectivityReceiver;

import util.DialogHelper;
import util.SdkInit;
import util.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    Button loginButton, requestOtpButton, googleSignInButton;
    ImageView closeIcon, helpIcon;
    TextView registerLink,versionLabel,supportLink;
    /**
     * Request code checked in onActivityResult, so only the result of the Google picker is handled
     * there.
     */
    private static final int RC_GOOGLE_SIGN_IN = 7101;
    EditText phoneInput, passwordInput;
    CheckBox termsCheckBox;
    AppLoader loader;
    /**
     * Registered in onStart and unregistered in onStop. The two calls must stay paired, because
     * unregistering a receiver that is not registered throws.
     */
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    GoogleSignInClient googleSignInClient;
    com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    /**
     * Filled by validateLoginInputs and sendOtp, then read by loginWithPassword, so validation
     * must run before the password request is sent.
     */
    String phoneNumber, password;
    Intent registerIntent;
    // Login sub-views
    View phonePanel, passwordPanel, passwordExtraPanel;
    TabLayout tabLayout;
    Dialog infoDialog;
    // OTP sub-views
    View phoneStepLayout, otpStepLayout;
    EditText otpInput, referralInput;
    TextInputLayout referralLayout;
    TextView otpHintText, resendButton, changeNumberLink;
    Button verifyOtpButton;
    CountDownTimer countDownTimer;
    /** Country dropdown (ISO2|dial). "IN" is the default. */
    Spinner countrySpinner;
    TextInputLayout phonePrefixLayout;
    /**
     * Parallel to countryLabels. The spinner is built from the labels, so a selected position
     * indexes straight into this array: position 2, "UAE (+971)", maps to "AE". Adding a country
     * means adding it to both arrays at the same index.
     */
    private final String[] countryCodes = {"IN","US","AE","GB","CA","AU","SA","SG","NP","BD","PK","LK"};
    private final String[] countryLabels = {"India (+91)","United States (+1)","UAE (+971)","UK (+44)","Canada (+1)","Australia (+61)","Saudi Arabia (+966)","Singapore (+65)","Nepal (+977)","Bangladesh (+880)","Pakistan (+92)","Sri Lanka (+94)"};
    /**
     * Set by showOtpStep. resendOtp and verifyOtp use it instead of the phone field, so editing
     * the field after the code is sent does not change the target number.
     */
    String otpPhone = "";          // phone shown in the OTP step
    /**
     * Snapshot of the stored sign-up flag, taken in showOtpStep. verifyOtp reads it both to decide
     * whether to send the referral code and to reject new accounts.
     */
    boolean signupEnabled = false;
    boolean isNewUser = false;     // server said first-time signup

    /** Shows the sign-up entry only when the stored settings allow sign-up. */
    private void updateSignupVisibility() {
        // Any failure reading the view or the prefs is swallowed and leaves the current visibility
        // unchanged. Only the exact string "1" shows the section; a missing or different value
        // hides it. It runs from initViews and again from onResume, so a flag changed while the
        // screen was in the background is picked up.
        try {
            View reg = findViewById(R.id.register_section);
            if (reg == null) return;
            SharedPreferences sp = PrefsHelper.getPrefs(this);
            reg.setVisibility("1".equals(PrefsHelper.getString(sp, PrefsHelper.KEY_ALLOW_SIGNUP)) ? View.VISIBLE : View.GONE);
        } catch (Throwable ignored) {}
    }

    /** Smoothly fade (cross-fade) between the phone and OTP steps. */
    private void animateLayoutChange() {
        // beginDelayedTransition records the current layout and animates toward whatever the next
        // frame shows. Callers must therefore invoke this before changing step visibility; calling
        // it afterwards would make the swap instant. If it fails, only the animation is lost, not
        // the swap.
        try {
            ViewGroup root = (ViewGroup) phoneStepLayout.getParent();
            android.transition.Transition t = new android.transition.Fade();
            t.setDuration(200);
            android.transition.TransitionManager.beginDelayedTransition(root, t);
        } catch (Throwable ignored) {}
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Dispatches on view id. The OTP buttons, the change-number link and the version label
        // have their own listeners and never reach this switch.
        switch (v.getId()) {
            case R.id.login_button:
                // The password request is sent only after every field check passes. Validation
                // also stores phoneNumber and password for loginWithPassword.
                if (validateLoginInputs()) {
                    loginWithPassword();
                }
                break;

            case R.id.close_icon:
                DialogHelper.showBottomSheet(bottomSheet);
                break;

            case R.id.help_icon:
                SdkInit.openHelp(LoginActivity.this);
                break;

            case R.id.supportLink:
                // Create and set up the dialog in one step:
                Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.dialog_support_form);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

                // Handle the 'Done' button inside dialog
                Button doneButton = dialog.findViewById(R.id.btn_done);
                doneButton.setOnClickListener(doneView -> dismissDialog(dialog, doneView));

                // Show the dialog
                dialog.show();
                break;


            case R.id.register_link:
                registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                registerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(registerIntent);
                break;

            case R.id.request_otp_button:
                sendOtp();
                break;

            case R.id.google_sign_in_button:
                startGoogleSignIn();
                break;
        }
    }

    /** Send an OTP to the entered 10-digit mobile number (step 1 of phone login). */
    private void sendOtp() {
        phoneNumber = phoneInput.getText().toString().trim();
        // The OTP route accepts exactly ten characters whatever country is selected, unlike the
        // password route. For example, "9876543210" passes and "987654321" is rejected before any
        // request is made.
        if (phoneNumber.length() != 10) {
            phoneInput.requestFocus();
            phoneInput.setError(getResources().getString(R.string.error_phone_invalid));
            return;
        }
        if (!termsCheckBox.isChecked()) {
            ToastUtil.show(this, getResources().getString(R.string.toast_terms_required));
            return;
        }
        // The number is copied into a final local, so the callback hands showOtpStep the value
        // that was actually sent even if phoneNumber is reassigned while the request is in flight.
        final String phone = phoneNumber;
        loader.show();
        Retrofit_Client.getInstance().getApi().requestOtp(phone, Brand.adminId(this)).enqueue(new Callback<AuthModel>() {
            @Override
            public void onFailure(Call<AuthModel> call, Throwable t) {
                loader.cancel();
                ToastUtil.show(LoginActivity.this, "" + t.getMessage());
            }

            @Override
            public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                loader.cancel();
                AuthModel resp = response.body();
                // Success is either the isOk flag or a code of 200. Anything else, including a
                // null body from a non-2xx HTTP response, shows the server message or a fixed
                // fallback.
                if (resp != null && (resp.isOk() || resp.getCode() == 200)) {
                    showOtpStep(phone, resp.getTtl(), resp.isNew());
                } else {
                    ToastUtil.show(LoginActivity.this, (resp != null && resp.getMessage() != null) ? resp.getMessage() : "Could not send OTP. Please try again.");
                }
            }
        });
    }

    /** Switch to the OTP step: shows the OTP field + resend countdown. */
    private void showOtpStep(String phone, int ttl, boolean isNew) {
        // A null phone becomes "", so the hint and later requests never see null.
        otpPhone = phone != null ? phone : "";
        SharedPreferences sp = PrefsHelper.getPrefs(this);
        // The sign-up flag and isNew are stored here and reused by verifyOtp, so the referral
        // field and the later check see the same values.
        signupEnabled = "1".equals(PrefsHelper.getString(sp, PrefsHelper.KEY_ALLOW_SIGNUP));
        isNewUser = isNew;
        otpHintText.setText("Enter the code sent to +91 " + otpPhone);
        // Referral code is only relevant (and only shown) for a FIRST-TIME sign-up.
        referralLayout.setVisibility((signupEnabled && isNewUser) ? View.VISIBLE : View.GONE);
        // Clearing the code box stops a code typed in an earlier attempt from being submitted
        // against the new one.
        if (otpInput.getText() != null) otpInput.getText().clear();
        // The fade is set up before the two visibility changes below so that the swap is animated.
        animateLayoutChange();
        phoneStepLayout.setVisibility(View.GONE);
        otpStepLayout.setVisibility(View.VISIBLE);
        otpInput.requestFocus();
        // A missing or non-positive ttl from the server falls back to 30 seconds before Resend is
        // enabled. For example, a ttl of 0 gives a 30 s wait, and a ttl of 60 gives a 60 s wait.
        startResendCountdown(ttl > 0 ? ttl : 30);
    }

    /** Go back from the OTP step to the phone step. */
    private void showPhoneStep() {
        // Stopping the timer keeps it from updating the Resend label while the phone step is
        // shown; the next showOtpStep starts a new one.
        if (countDownTimer != null) countDownTimer.cancel();
        animateLayoutChange();
        otpStepLayout.setVisibility(View.GONE);
        phoneStepLayout.setVisibility(View.VISIBLE);
    }

    /** Starts Google Sign-In once the terms are accepted. */
    private void startGoogleSignIn() {
        // The client is null when initViews found no web client id; the button is then hidden and
        // this returns without doing anything.
        if (googleSignInClient == null) return;
        if (!termsCheckBox.isChecked()) {
            ToastUtil.show(this, getResources().getString(R.string.toast_terms_required));
            return;
        }
        // Signing out first clears the remembered account, so the picker is shown again. The
        // sign-in intent is launched only after sign-out completes.
        googleSignInClient.signOut().addOnCompleteListener(task -> launchGoogleSignIn(task));
    }

    private void launchGoogleSignIn(Task<Void> task) {
        // The result arrives in onActivityResult under RC_GOOGLE_SIGN_IN. The sign-out task passed
        // in is not read.
        startActivityForResult(googleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    /** Disables Resend and counts down {seconds} on its label before re-enabling it. */
    private void startResendCountdown(int seconds) {
        // Any running timer is cancelled first, so two countdowns never write to the same label.
        if (countDownTimer != null) countDownTimer.cancel();
        resendButton.setEnabled(false);
        resendButton.setAlpha(0.5f);
        // Math.max keeps the duration at one second or more even for 0 or negative input. For
        // example, 30 gives a 30,000 ms timer ticking every 1,000 ms.
        countDownTimer = new CountDownTimer(Math.max(1, seconds) * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 29,400 ms remaining shows "29s".
                resendButton.setText("Resend OTP in " + (millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // Only onFinish re-enables the button and restores full opacity, so Resend stays
                // blocked for the whole countdown.
                resendButton.setEnabled(true);
                resendButton.setAlpha(1f);
                resendButton.setText("Resend OTP");
            }
        }.start();
    }

    /** Verify the entered OTP and sign in. */
    private void verifyOtp() {
        // A length below 4 rejects empty or short codes; any upper bound is left to the server.
        String otp = otpInput.getText() != null ? otpInput.getText().toString().trim() : "";
        if (otp.length() < 4) {
            otpInput.requestFocus();
            otpInput.setError("Enter the OTP");
            return;
        }
        // The referral is sent only for a first-time sign-up while sign-up is allowed, matching
        // the visibility rule in showOtpStep. Otherwise "" is sent, even if the hidden field holds
        // text.
        String referral =
                (signupEnabled && isNewUser && referralInput.getText() != null)
                                ? referralInput.getText().toString().trim()
                                : "";
        SharedPreferences sp = PrefsHelper.getPrefs(this);
        // Read from preferences on every call and passed unchanged with the code. signInWithGoogle
        // sends the same three values.
        String secretKey = PrefsHelper.getString(sp, PrefsHelper.SECRET_KEY);
        String ssaid = PrefsHelper.getString(sp, PrefsHelper.SSAID);
        String installId = PrefsHelper.getString(sp, PrefsHelper.INSTALL_ID);
        loader.show();
        Retrofit_Client.getInstance().getApi().verifyOtp(otpPhone, otp, referral, Brand.adminId(this), DeviceLabel.get(this), secretKey, ssaid, installId).enqueue(new Callback<AuthModel>() {
            @Override
            public void onFailure(Call<AuthModel> call, Throwable t) {
                loader.cancel();
                ToastUtil.show(LoginActivity.this, "Network error. Please try again.");
            }

            @Override
            public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                loader.cancel();
                AuthModel resp = response.body();
                // The checks run in order: no body, no retailer in the body, then a new account
                // while sign-up is off. Any of them stops before a session is stored.
                if (resp == null) {
                    ToastUtil.show(LoginActivity.this, "Could not verify. Please try again.");
                    return;
                }
                if (resp.getRetailer() == null) {
                    ToastUtil.show(LoginActivity.this, resp.getMessage() != null ? resp.getMessage() : "Wrong or expired OTP. Please try again.");
                    return;
                }
                // Uses the signupEnabled snapshot from showOtpStep, so a server isNew flag cannot
                // create an account if the stored flag was off when the code was sent.
                if (resp.isNew() && !signupEnabled) {
                    ToastUtil.show(LoginActivity.this, "Sign-up is disabled for this app. Please contact your provider to get an account.");
                    return;
                }
                // Events are logged before the session is saved, and the event chosen depends on
                // the server's isNew flag.
                SessionTracker.logOtpVerified(LoginActivity.this);
                if (resp.isNew())
                    SessionTracker.logSignUp(LoginActivity.this, "otp");
                else SessionTracker.logLogin(LoginActivity.this, "otp");
                // The server token is saved with the retailer before home opens; the password
                // route saves null in its place.
                SessionManager.saveSession(LoginActivity.this, resp.getRetailer(), resp.getToken());
                SessionManager.openHome(LoginActivity.this);
            }
        });
    }

    /**
     * Sign into our backend with a Google ID token.
     */
    private void signInWithGoogle(String idToken) {
        SharedPreferences sp = PrefsHelper.getPrefs(this);
        String secretKey = PrefsHelper.getString(sp, PrefsHelper.SECRET_KEY);
        String ssaid = PrefsHelper.getString(sp, PrefsHelper.SSAID);
        String installId = PrefsHelper.getString(sp, PrefsHelper.INSTALL_ID);
        // This local copy shadows the field and is read fresh here, because this route never
        // passes through showOtpStep.
        final boolean signupEnabled = "1".equals(PrefsHelper.getString(sp, PrefsHelper.KEY_ALLOW_SIGNUP));
        loader.show();
        Retrofit_Client.getInstance().getApi().googleAuth(idToken, Brand.adminId(this), DeviceLabel.get(this), secretKey, ssaid, installId).enqueue(new Callback<AuthModel>() {
            @Override
            public void onFailure(Call<AuthModel> call, Throwable t) {
                loader.cancel();
                ToastUtil.show(LoginActivity.this, "" + t.getMessage());
            }

            @Override
            public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                loader.cancel();
                AuthModel resp = response.body();
                // A body without a retailer counts as failure, and the server message is shown
                // when present.
                if (resp == null || resp.getRetailer() == null) {
                    ToastUtil.show(LoginActivity.this, resp != null && resp.getMessage() != null ? resp.getMessage() : "Google sign-in failed. Please try again.");
                    return;
                }
                if (resp.isNew() && !signupEnabled) {
                    ToastUtil.show(LoginActivity.this, "Sign-up is disabled for this app. Please contact your provider to get an account.");
                    return;
                }
                if (resp.isNew())
                    SessionTracker.logSignUp(LoginActivity.this, "google");
                else SessionTracker.logLogin(LoginActivity.this, "google");
                SessionManager.saveSession(LoginActivity.this, resp.getRetailer(), resp.getToken());
                SessionManager.openHome(LoginActivity.this);
            }
        });
    }

    private void initViews() {
        // The bottom sheet is built once here and shown again on each close-icon tap.
        bottomSheet = DialogHelper.createBottomSheet(this);

        closeIcon = findViewById(R.id.close_icon);
        helpIcon = findViewById(R.id.help_icon);
        phoneInput = findViewById(R.id.phone_input);
        passwordInput = findViewById(R.id.password_input);
        termsCheckBox = findViewById(R.id.terms_checkbox);
        loginButton = findViewById(R.id.login_button);
        requestOtpButton = findViewById(R.id.request_otp_button);
        googleSignInButton = findViewById(R.id.google_sign_in_button);
        passwordPanel = findViewById(R.id.password_verification_layout);
        phonePanel = findViewById(R.id.auth_input_section);
        passwordExtraPanel = findViewById(R.id.password_extra_layout);
        tabLayout = findViewById(R.id.tab_layout);
        // setupTabs runs before the country spinner and prefix layout below are looked up; the tab
        // listener null-checks both of them.
        setupTabs();
        // OTP sub-views
        phoneStepLayout = findViewById(R.id.phone_step_layout);
        otpStepLayout = findViewById(R.id.otp_step_layout);
        otpInput = findViewById(R.id.otp_input);
        referralInput = findViewById(R.id.referral_input);
        referralLayout = findViewById(R.id.referral_layout);
        otpHintText = findViewById(R.id.otp_hint_text);
        resendButton = findViewById(R.id.resend_button);
        changeNumberLink = findViewById(R.id.change_number_link);
        verifyOtpButton = findViewById(R.id.verify_otp_button);
        verifyOtpButton.setOnClickListener(v -> onVerifyClick(v));
        resendButton.setOnClickListener(v -> onResendClick(v));
        changeNumberLink.setOnClickListener(v -> onChangeNumberClick(v));
        // Country dropdown — default India (+91)
        countrySpinner = findViewById(R.id.country_spinner);
        phonePrefixLayout = findViewById(R.id.phone_prefix_layout);
        // The adapter shows countryLabels, so spinner positions line up with countryCodes.
        // Position 0, India, is selected by default.
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countryLabels);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        registerLink = findViewById(R.id.register_link);
        versionLabel = findViewById(R.id.version_label);
        //bottom Label
        registerLink = findViewById(R.id.register_link);
        supportLink = findViewById(R.id.supportLink);
        // A value of 0 means no brand colour, which leaves the default button colour and status
        // bar untouched.
        int brandCol = Brand.color(this, 0);
        // Branded builds append the brand name under the version. Unbranded builds instead make
        // the label open the website.
        if (Brand.has(this)) {
            versionLabel.setText("Version 2.1.386\n" + Brand.name(this, ""));
        } else {
            versionLabel.setText("Version 2.1.386");
            versionLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebsite(v);
                }
            });
        }
        if (brandCol != 0) {
            try {
                loginButton.setBackgroundColor(brandCol);
            } catch (Throwable ignored) {
            }
            Brand.tintStatusBar(this);
        }

        loginButton.setOnClickListener(this);
        requestOtpButton.setOnClickListener(this);
        googleSignInButton.setOnClickListener(this);
        registerLink.setOnClickListener(this);
        updateSignupVisibility();

        // Google Sign-In (requires google-services.json → R.string.default_web_client_id).
        String webClientId = "";
        // getIdentifier returns 0 when the string resource is absent, so a build without that
        // resource hides the Google button instead of failing, and googleSignInClient stays null.
        int resId = getResources().getIdentifier("default_web_client_id", "string", getPackageName());
        if (resId != 0) webClientId = getString(resId);
        if (webClientId.isEmpty()) {
            googleSignInButton.setVisibility(View.GONE);
        } else {
            // requestIdToken with the web client id makes the returned account carry the ID token
            // that onActivityResult reads.
            googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(webClientId).requestEmail().build());
        }
        closeIcon.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
        supportLink.setOnClickListener(this);

        infoDialog = new Dialog(this);
        infoDialog.setContentView(R.layout.dialog_device_info);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        supportLink = findViewById(R.id.supportLink);

        // The loader is created after the listeners are set. All of this runs synchronously on the
        // main thread, so no click can reach a handler that uses the loader before it exists.
        loader = ToastUtil.createLoader(this, getResources().getString(R.string.login_wait_message));

        // Any Firebase user still signed in is signed out each time the screen is created.
        FirebaseAuth.getInstance().signOut();
    }

    private boolean validateLoginInputs() {
        phoneNumber = phoneInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        // Phone format: 10-digit for India; flexible for other codes.
        String countryCode = getSelectedCountryCode();
        // India needs exactly 10 characters, and other countries accept 5 to 15. For example,
        // "12345" fails for IN but passes for AE, and a 16-character entry fails for every
        // country.
        boolean phoneInvalid = ("IN".equals(countryCode)) ? (phoneNumber.length() != 10) : (phoneNumber.length() < 5 || phoneNumber.length() > 15);

        // The checks run in order and stop at the first failure, so an empty phone gets the
        // "required" error rather than the "invalid" one. The terms box is checked last.
        if (phoneNumber.isEmpty()) {
            phoneInput.requestFocus();
            phoneInput.setError(getResources().getString(R.string.error_phone_required));
        } else if (phoneInvalid) {
            phoneInput.requestFocus();
            phoneInput.setError(getResources().getString(R.string.error_phone_invalid));
        } else if (password.isEmpty()) {
            passwordInput.requestFocus();
            passwordInput.setError(getResources().getString(R.string.error_password_required));
        } else if (!termsCheckBox.isChecked()) {
            ToastUtil.show(this, getResources().getString(R.string.toast_terms_required));
        } else {
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SessionTracker.logLoginScreen(this);
        try {
            TextView versionText = findViewById(R.id.version_label);
            if (versionText != null)
                versionText.setText("v 2.1.386");
        } catch (Throwable ignored) {
        }
        SdkInit.init(getApplicationContext());
        // initViews must run after setContentView, because every lookup in it depends on this
        // layout.
        initViews();
        try {
            // Any failure in the status check is swallowed, so it never keeps the login screen
            // from opening.
            ServiceStatus.check(this, findViewById(R.id.ban_banner), findViewById(R.id.service_link), "https://portal.vendor.example/api/v2/");
        } catch (Throwable ignored) {
        }

    }

    @Override
    public void onBackPressed() {
        // If on the OTP step, go back to the phone step instead of exiting.
        if (otpStepLayout != null && otpStepLayout.getVisibility() == View.VISIBLE) {
            showPhoneStep();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the sign-up flag each time the screen returns to the foreground.
        updateSignupVisibility();
    }

    @Override
    protected void onStart() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // RECEIVER_NOT_EXPORTED keeps the receiver from being exported to other apps.
        ContextCompat.registerReceiver(this, connectivityReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(connectivityReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onTick from touching views after the activity is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * The view argument only matches the click-listener signature; the dialog is closed in every
     * case.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void loginWithPassword() {
        // phoneNumber and password come from the last validateLoginInputs call. Unlike the OTP
        // routes, this request also sends the selected country code.
        loader.show();
        int brandAdminId = Brand.adminId(this);
        String brandDeviceLabel = DeviceLabel.get(this);
        Retrofit_Client.getInstance().getApi().loginRetailer(phoneNumber, password, brandAdminId, brandDeviceLabel, getSelectedCountryCode()).enqueue(new Callback<LoginModelList>() {
            @Override
            public void onFailure(Call<LoginModelList> call, Throwable t) {
                ToastUtil.show(LoginActivity.this, "" + t.getMessage());
                loader.cancel();
            }

            @Override
            public void onResponse(Call<LoginModelList> call, Response<LoginModelList> response) {
                loader.cancel();
                if (response.body() == null) {
                    ToastUtil.show(LoginActivity.this, "Login failed. Please try again.");
                    return;
                }
                // Code 200 with a non-empty list signs in with the first entry. Code 406 shows the
                // server message as it is, and any other code shows the message or a fallback.
                switch (response.body().getCode()) {
                    case 200:
                        List<LoginModel> list = response.body().getLoginModelList();
                        if (list == null || list.isEmpty()) {
                            ToastUtil.show(LoginActivity.this, "Login failed. Please try again.");
                            break;
                        }
                        SessionTracker.logLogin(LoginActivity.this, "password");
                        SessionManager.saveSession(LoginActivity.this, list.get(0), null);
                        SessionManager.openHome(LoginActivity.this);
                        break;
                    case 406:
                        ToastUtil.show(LoginActivity.this, response.body().getMessage());
                        break;
                    default:
                        ToastUtil.show(LoginActivity.this, response.body().getMessage() != null ? response.body().getMessage() : "Login failed. Please try again.");
                        break;
                }
            }
        });
    }

    /**
     * Re-send the OTP to the phone number captured in step 1 (Resend button).
     */
    private void resendOtp() {
        // Reuses otpPhone from the current step instead of rereading the input. On success it
        // restarts the countdown with the new ttl, or 30 seconds.
        loader.show();
        Retrofit_Client.getInstance().getApi().requestOtp(otpPhone, Brand.adminId(this)).enqueue(new Callback<AuthModel>() {
            @Override
            public void onFailure(Call<AuthModel> call, Throwable t) {
                loader.cancel();
                ToastUtil.show(LoginActivity.this, "Network error. Please try again.");
            }

            @Override
            public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                loader.cancel();
                AuthModel resp = response.body();
                if (resp != null && (resp.isOk() || resp.getCode() == 200)) {
                    BrandUi.toast(LoginActivity.this, "OTP sent 📲");
                    startResendCountdown(resp.getTtl() > 0 ? resp.getTtl() : 30);
                } else {
                    ToastUtil.show(LoginActivity.this, (resp != null && resp.getMessage() != null) ? resp.getMessage() : "Could not send OTP. Try again.");
                }
            }
        });
    }

    /** Selected country ISO2 code (default "IN" if the spinner isn't ready). */
    private String getSelectedCountryCode() {
        try {
            // getSelectedItemPosition returns -1 when nothing is selected. That, an index past the
            // array, or an exception before the spinner exists all fall back to "IN".
            int idx = countrySpinner.getSelectedItemPosition();
            if (idx >= 0 && idx < countryCodes.length) return countryCodes[idx];
        } catch (Throwable ignored) {}
        return "IN";
    }

    /** Two tabs: OTP (phone) / Password (phone + password). */
    private void setupTabs() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the password tab, and any other position shows the OTP layout.
                boolean pwd = tab.getPosition() == 1;
                try {
                    android.view.ViewGroup root = (android.view.ViewGroup) phonePanel.getParent();
                    android.transition.Transition fade = new android.transition.Fade();
                    fade.setDuration(180);
                    // The fade is set up before the visibility changes below so that the tab swap
                    // is animated.
                    android.transition.TransitionManager.beginDelayedTransition(root, fade);
                } catch (Throwable ignored) {}
                phonePanel.setVisibility(pwd ? View.GONE : View.VISIBLE);
                passwordPanel.setVisibility(pwd ? View.VISIBLE : View.GONE);
                passwordExtraPanel.setVisibility(pwd ? View.VISIBLE : View.GONE);
                // Country selector shows only on the password/login tab; hidden for the OTP tab.
                if (countrySpinner != null) countrySpinner.setVisibility(pwd ? View.VISIBLE : View.GONE);
                // The OTP tab hides the country spinner and shows a fixed +91 prefix. The password
                // tab clears the prefix and shows the spinner instead.
                if (phonePrefixLayout != null) phonePrefixLayout.setPrefixText(pwd ? "" : "+91  ");
                if (pwd) passwordInput.requestFocus();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    /** Handles the Google Sign-In result and hands {idToken} to signInWithGoogle. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the superclass call above.
        if (requestCode != RC_GOOGLE_SIGN_IN) return;
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch below
            // handles it.
            GoogleSignInAccount gAcct = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            String idToken = (gAcct != null) ? gAcct.getIdToken() : null;
            // An account without an ID token cannot be sent to the backend, so the user is asked
            // to retry.
            if (idToken == null || idToken.isEmpty()) {
                ToastUtil.show(LoginActivity.this, "Could not read the Google account. Please try again.");
                return;
            }
            signInWithGoogle(idToken);
        } catch (ApiException e) {
            int code = e.getStatusCode();
            Log.e("LoginGoogle", "Google sign-in failed: status=" + code + " " + CommonStatusCodes.getStatusCodeString(code), e);
            String msg;
            // Code 12501 returns without any toast. The other listed codes get specific messages,
            // and any unlisted code shows its number.
            switch (code) {
                case 12501:
                    return;
                case 10:
                    msg = "Setup error: this app is not registered for Google Sign-In (SHA-1 missing in the project). Contact support.";
                    break;
                case 7:
                    msg = "Network error — check the connection and retry";
                    break;
                case 12500:
                    msg = "Sign-in failed — add a Google account / update Play Services, then retry";
                    break;
                default:
                    msg = "Google sign-in failed (code " + code + ")";
            }
            ToastUtil.show(LoginActivity.this, msg);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onVerifyClick(View v) {
        verifyOtp();
    }

    private void onResendClick(View v) {
        // The Resend button is disabled during the countdown, so this fires only after onFinish
        // has re-enabled it.
        resendOtp();
    }

    private void onChangeNumberClick(View v) {
        showPhoneStep();
    }

    private void openWebsite(View v) {
        // Opens the vendor website in whatever app handles ACTION_VIEW for web links.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example"));
        startActivity(browserIntent);
    }
}
