/*
 * Runs the second step of phone login: it shows a code-entry form for the number passed in the
 * intent, lets the user ask for a fresh code once a countdown ends, and sends the typed code with
 * stored device identifiers to the verify call. onCreate wires both buttons and starts the
 * countdown from the intent's ttl, and each accepted resend restarts it with the server's ttl. A
 * verify reply is accepted only when it carries a retailer and, for a new account, only when
 * sign-up is allowed. On acceptance the sign-in is logged, the session is saved and SessionManager
 * decides the next screen.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fendeno.emilocker.coreui.AppLoader;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.AuthModel;

import helpers.PrefsHelper;
import helpers.SessionManager;
import helpers.SessionTracker;

import util.ToastUtil;

/** OtpVerifyActivity — the OTP screen.
 *
 *  Reads the phone passed via intent extras, calls verify-otp from the verify button,
 *  and routes through {@link SessionManager} on success.
 */
public class OtpVerifyActivity extends AppCompatActivity {

    /**
     * Never null once onCreate has run, because a missing extra becomes the empty string; both
     * resend and verify send this same value.
     */
    private String phone;
    /**
     * Read once in onCreate and true only when the stored preference is exactly "1"; it decides
     * whether the referral field is shown, whether a referral code is sent, and whether a new
     * account is accepted.
     */
    private boolean signupAllowed;     // whether this app lets new retailers sign up
    private TextView resendView;
    /**
     * The single countdown for the resend link; every start replaces it so two timers never write
     * to resendView at once.
     */
    private CountDownTimer resendTimer;
    private AppLoader loader;
    private TextInputEditText otpInput, referralInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        // Status bar tinting is cosmetic, so any throwable from it is swallowed and the screen
        // still opens.
        try { com.fendeno.emilocker.coreui.Brand.tintStatusBar(this); } catch (Throwable ignored) {}

        phone = getIntent().getStringExtra("phone");
        if (phone == null) phone = "";
        // Without a "ttl" extra the first wait is 30 seconds.
        int ttl = getIntent().getIntExtra("ttl", 30);
        // Putting the literal first makes a missing (null) preference read as false instead of
        // throwing.
        signupAllowed = "1".equals(PrefsHelper.getString(PrefsHelper.getPrefs(this), PrefsHelper.SIGNUP_ALLOWED));

        loader = ToastUtil.createLoader(this, getResources().getString(R.string.login_loader_text));
        otpInput      = findViewById(R.id.otpInput);
        referralInput = findViewById(R.id.referralInput);
        resendView    = findViewById(R.id.resendView);
        Button verifyBtn = findViewById(R.id.verifyOtpButton);
        TextView sub = findViewById(R.id.otpSub);
        sub.setText("Enter the code sent to +91 " + phone);

        // Referral code is OPTIONAL and only relevant for a brand-new account  -  so it is
        // only shown when this app allows sign-up.
        com.google.android.material.textfield.TextInputLayout referralLayout =
                findViewById(R.id.referralLayout);
        // The layout lookup is null-checked, so a layout without this field still opens.
        if (referralLayout != null) referralLayout.setVisibility(signupAllowed ? View.VISIBLE : View.GONE);

        verifyBtn.setOnClickListener(this::onVerifyClick);
        resendView.setOnClickListener(this::onResendClick);

        // The resend link starts disabled, so no second code can be requested until this first
        // countdown ends.
        startResendTimer(ttl);
    }

    private void onVerifyClick(View v) { verifyOtp(); }

    private void onResendClick(View v) { resendOtp(); }

    /** Re-request an OTP on the current phone. */
    private void resendOtp() {
        loader.show();
        // Asks for a new code for the same phone and brand admin id, showing the loader until
        // either callback cancels it.
        com.fendeno.emilocker.retailer.data.api.Retrofit_Client.getInstance().getApi()
            .requestOtp(phone, com.fendeno.emilocker.coreui.Brand.adminId(this))
            .enqueue(new retrofit2.Callback<AuthModel>() {
                @Override public void onResponse(retrofit2.Call<AuthModel> call, retrofit2.Response<AuthModel> response) {
                    loader.cancel();
                    AuthModel res = response.body();
                    // A reply counts as sent if either isOk() is true or its code is 200.
                    if (res != null && (res.isOk() || res.getCode() == 200)) {
                        com.fendeno.emilocker.coreui.BrandUi.toast(OtpVerifyActivity.this, "OTP sent \uD83D\uDCF2");
                        // The server's ttl is used only when positive; a ttl of 0 falls back to a
                        // 30-second wait.
                        startResendTimer(res.getTtl() > 0 ? res.getTtl() : 30);
                    } else {
                        // The server's message is preferred; a null body or null message gets the
                        // generic text.
                        ToastUtil.showMessage(OtpVerifyActivity.this,
                                (res != null && res.getMessage() != null)
                                        ? res.getMessage() : "Could not send OTP. Try again.");
                    }
                }
                @Override public void onFailure(retrofit2.Call<AuthModel> call, Throwable t) {
                    loader.cancel();
                    ToastUtil.showMessage(OtpVerifyActivity.this, "Network error. Please try again.");
                }
            });
    }

    /** Disable the resend link for {@code ttlSeconds}, then re-enable it. */
    private void startResendTimer(int ttlSeconds) {
        // Cancelling the previous timer stops its onFinish from re-enabling the link in the middle
        // of the new countdown.
        if (resendTimer != null) resendTimer.cancel();
        resendView.setEnabled(false);
        resendView.setAlpha(0.5f);
        // Math.max keeps the duration at least one second: ttl 45 gives 45000 ms ticking every
        // 1000 ms, while ttl 0 or a negative value gives 1000 ms.
        resendTimer = new CountDownTimer(Math.max(1, ttlSeconds) * 1000L, 1000L) {
            @Override public void onTick(long ms) {
                // Integer division truncates, so 2999 ms remaining is shown as "2s".
                resendView.setText("Resend OTP in " + (ms / 1000) + "s");
            }
            @Override public void onFinish() {
                resendView.setEnabled(true);
                resendView.setAlpha(1.0f);
                resendView.setText("Resend OTP");
            }
        }.start();
    }

    private void verifyOtp() {
        String otp = (otpInput.getText() != null) ? otpInput.getText().toString().trim() : "";
        // Codes shorter than 4 characters after trimming are stopped here with a field error and
        // no network call; longer codes are not capped.
        if (otp.length() < 4) {
            otpInput.requestFocus();
            otpInput.setError("Enter the OTP");
            return;
        }
        // Referral code only matters for a new signup on a signup-enabled app.
        String refCode = (signupAllowed && referralInput.getText() != null)
                ? referralInput.getText().toString().trim() : "";

        // Device identifiers kept in SharedPreferences, sent along with the OTP.
        android.content.SharedPreferences prefs = PrefsHelper.getPrefs(this);
        // These identifiers are read at click time, so values stored after the screen opened are
        // included.
        String secretKey = PrefsHelper.getString(prefs, PrefsHelper.SECRET_KEY);
        String ssaid     = PrefsHelper.getString(prefs, PrefsHelper.SSAID);
        String installId = PrefsHelper.getString(prefs, PrefsHelper.INSTALL_ID);
        int    adminId   = com.fendeno.emilocker.coreui.Brand.adminId(this);
        String devLabel  = com.fendeno.emilocker.coreui.DeviceLabel.get(this);

        loader.show();
        Retrofit_Client.getInstance().getApi()
            .verifyOtp(phone, otp, refCode, adminId, devLabel, secretKey, ssaid, installId)
            .enqueue(new retrofit2.Callback<AuthModel>() {
                @Override public void onResponse(retrofit2.Call<AuthModel> call, retrofit2.Response<AuthModel> response) {
                    loader.cancel();
                    AuthModel res = response.body();
                    // Retrofit gives a null body for non-2xx replies, so those land here with the
                    // generic message.
                    if (res == null) {
                        ToastUtil.showMessage(OtpVerifyActivity.this, "Could not verify. Please try again.");
                        return;
                    }
                    // A reply without a retailer is treated as a failed verification; no session
                    // is saved.
                    if (res.getRetailer() == null) {
                        ToastUtil.showMessage(OtpVerifyActivity.this,
                                (res.getMessage() != null) ? res.getMessage()
                                        : "Wrong or expired OTP. Please try again.");
                        return;
                    }
                    // First-time OTP signup is refused when sign-up is disabled for this app.
                    if (res.isNew() && !signupAllowed) {
                        ToastUtil.showMessage(OtpVerifyActivity.this,
                            "Sign-up is disabled for this app. Please contact your provider to get an account.");
                        return;
                    }
                    // Record this sign-in (new vs returning).
                    SessionTracker.recordSignIn(OtpVerifyActivity.this);
                    if (res.isNew()) SessionTracker.logSignup(OtpVerifyActivity.this, "otp");
                    else             SessionTracker.logLogin(OtpVerifyActivity.this, "otp");

                    // The session is stored before continueAfterLogin is called, so the next step
                    // runs with the retailer and token already saved.
                    SessionManager
                            .saveSession(OtpVerifyActivity.this, res.getRetailer(), res.getToken());
                    SessionManager.continueAfterLogin(OtpVerifyActivity.this);
                }
                @Override public void onFailure(retrofit2.Call<AuthModel> call, Throwable t) {
                    loader.cancel();
                    ToastUtil.showMessage(OtpVerifyActivity.this, "Network error. Please try again.");
                }
            });
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer update the link's view after the screen is
        // gone.
        if (resendTimer != null) resendTimer.cancel();
        super.onDestroy();
    }
}
