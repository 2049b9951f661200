/*
 * Lets the retailer view and change the account email stored under PrefsHelper.KEY_FRP_ACCOUNT.
 * onCreate builds the layout in code, then loads the stored value into both the input field and
 * the status line. save validates the input, writes it back under the same key, and refreshes the
 * status line through showCurrent, so the screen always shows what was last stored.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import helpers.PrefsHelper;

/** Sets the Google account that enrolled devices ask for after a factory reset. */
public class FrpAccountActivity extends AppCompatActivity {

    private TextView currentText;
    private EditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("FRP Account");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);

        currentText = new TextView(this);
        root.addView(currentText);

        emailInput = new EditText(this);
        emailInput.setHint("Google account email");
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(emailInput);

        Button saveButton = new Button(this);
        saveButton.setText("Save");
        saveButton.setOnClickListener(v -> save());
        root.addView(saveButton);

        setContentView(root);

        // The stored value is trimmed before it is shown. Because showCurrent calls isEmpty on it,
        // this line needs PrefsHelper.getString to return a non-null string when the key has never
        // been set.
        String current = PrefsHelper.getString(PrefsHelper.getPrefs(this), PrefsHelper.KEY_FRP_ACCOUNT).trim();
        emailInput.setText(current);
        showCurrent(current);
    }

    private void save() {
        String email = emailInput.getText().toString().trim();
        // The platform email pattern rejects an empty field, so a stored account cannot be cleared
        // from this screen. On failure nothing is written, and the error stays on the focused
        // field.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.requestFocus();
            emailInput.setError("Enter a valid email");
            return;
        }
        SharedPreferences prefs = PrefsHelper.getPrefs(this);
        PrefsHelper.putString(prefs, PrefsHelper.KEY_FRP_ACCOUNT, email);
        showCurrent(email);
        Toast.makeText(this, "FRP account saved", Toast.LENGTH_SHORT).show();
    }

    private void showCurrent(String email) {
        // An empty value, as on first use before any save, shows the no-account line instead of a
        // blank address.
        currentText.setText(email.isEmpty() ? "No FRP account set" : "Current FRP account: " + email);
    }
}
