/*
 * Builds a PIN screen in code whose behaviour depends on the mode extra, which is read once in
 * onCreate. In set mode there is a confirm field and the button goes to savePin. Any other value,
 * including no extra at all, sends the button to checkPin. Both success paths write
 * KEY_MPIN_VERIFIED as "1" and then finish. In verify mode, pressing back moves the whole task to
 * the background. A fingerprint prompt is offered only when PREF_FP_ON is "1" and a weak biometric
 * can authenticate.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import helpers.PrefsHelper;

/**
 * App lock PIN. Mode "SET" (extra "mode") stores a new 4-digit PIN entered twice; mode "VERIFY"
 * unlocks with the stored PIN or, when turned on and available, a fingerprint.
 */
public class MpinActivity extends AppCompatActivity {

    /**
     * This one constant drives both the input length filter and the digit pattern in savePin, so
     * changing it changes both. With 4, the pattern is four digits exactly.
     */
    private static final int PIN_LENGTH = 4;

    private SharedPreferences prefs;
    private EditText pinInput, confirmInput;
    private TextView statusText;
    private BiometricPrompt biometricPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PrefsHelper.getPrefs(this);
        // Only the exact string "SET" selects set mode. Calling equals on the literal means a
        // missing extra gives false rather than an exception.
        boolean setMode = "SET".equals(getIntent().getStringExtra("mode"));
        setTitle(setMode ? "Set PIN" : "Enter PIN");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);

        TextView heading = new TextView(this);
        heading.setText(setMode ? "Choose a 4-digit PIN to lock the app" : "Enter your PIN to unlock");
        root.addView(heading);

        pinInput = pinField(setMode ? "New PIN" : "PIN");
        root.addView(pinInput);
        // confirmInput is created only in set mode and stays null otherwise. savePin, which reads
        // it, is reachable only from set mode.
        if (setMode) {
            confirmInput = pinField("Confirm PIN");
            root.addView(confirmInput);
        }

        Button okButton = new Button(this);
        okButton.setText(setMode ? "Save PIN" : "Unlock");
        okButton.setOnClickListener(v -> {
            if (setMode) savePin();
            else checkPin();
        });
        root.addView(okButton);

        statusText = new TextView(this);
        root.addView(statusText);

        if (!setMode) {
            // Leaving the lock screen must not reveal the screen below: the app goes to the background.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    moveTaskToBack(true);
                }
            });
            // biometricPrompt is assigned only inside this branch, so showFingerprint may run only
            // when fingerprintOn was true at creation. Both of its callers sit within this branch.
            if (fingerprintOn()) {
                biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this),
                        new BiometricPrompt.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                                unlock();
                            }
                        });
                Button fpButton = new Button(this);
                fpButton.setText("Use fingerprint");
                fpButton.setOnClickListener(v -> showFingerprint());
                root.addView(fpButton);
                // Posting defers the prompt until the view hierarchy is attached, so it opens over
                // the finished screen rather than during onCreate.
                root.post(this::showFingerprint);
            }
        }
        setContentView(root);
    }

    private EditText pinField(String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        // Number-password input masks the digits, and the length filter stops typing past
        // PIN_LENGTH. savePin still checks for exactly that many digits, because a shorter entry
        // passes the filter.
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        return field;
    }

    private boolean fingerprintOn() {
        // Both conditions must hold: the stored flag is "1", and the device can authenticate right
        // now with a weak biometric. If either fails, no fingerprint button or automatic prompt
        // appears.
        return "1".equals(PrefsHelper.getString(prefs, PrefsHelper.PREF_FP_ON))
                && BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                        == BiometricManager.BIOMETRIC_SUCCESS;
    }

    private void showFingerprint() {
        // Device credential is not among the allowed authenticators, so a negative button text is
        // required. Tapping Use PIN closes the prompt and leaves the PIN field available.
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Unlock")
                .setSubtitle("Touch the fingerprint sensor")
                .setNegativeButtonText("Use PIN")
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .build();
        biometricPrompt.authenticate(info);
    }

    private void savePin() {
        // The checks run in order: format first, then match. So "12" entered twice reports the
        // length error, not a mismatch.
        String pin = pinInput.getText().toString().trim();
        String confirm = confirmInput.getText().toString().trim();
        if (!pin.matches("\\d{" + PIN_LENGTH + "}")) {
            statusText.setText("PIN must be " + PIN_LENGTH + " digits");
            return;
        }
        if (!pin.equals(confirm)) {
            statusText.setText("PINs do not match");
            // On a mismatch only the confirm field is cleared, so the first entry stays and the
            // user retypes just the second.
            confirmInput.setText("");
            return;
        }
        PrefsHelper.putString(prefs, PrefsHelper.PREF_MPIN, pin);
        // The user has just proved the PIN, so the screen below is not locked again at once.
        PrefsHelper.putString(prefs, PrefsHelper.KEY_MPIN_VERIFIED, "1");
        Toast.makeText(this, "PIN set", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void checkPin() {
        String pin = pinInput.getText().toString().trim();
        // Empty input is refused before comparing, so a stored value that trims to empty can never
        // unlock. The stored value is trimmed so that it compares like the trimmed input.
        if (!pin.isEmpty() && pin.equals(PrefsHelper.getString(prefs, PrefsHelper.PREF_MPIN).trim())) {
            unlock();
        } else {
            // A failed attempt clears the field so the next try starts blank.
            pinInput.setText("");
            statusText.setText("Wrong PIN");
        }
    }

    /**
     * This is the shared end of both unlock paths, a PIN match and a fingerprint success. It
     * records the verified flag before closing the screen.
     */
    private void unlock() {
        PrefsHelper.putString(prefs, PrefsHelper.KEY_MPIN_VERIFIED, "1");
        finish();
    }
}
