/*
 * Checks for a 10-digit mobile number, then sends it with Brand.adminId to the requestOtp call on
 * the shared Retrofit client. On success it starts OtpVerifyActivity with the phone number and an
 * OTP lifetime in the extras. The request button is disabled while the call is in flight and
 * re-enabled in both callbacks, so repeated taps cannot queue duplicate requests.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fendeno.emilocker.coreui.Brand;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.AuthModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Sign-up step 1: asks for an OTP for a mobile number, then hands over to OtpVerifyActivity. */
public class RegisterActivity extends AppCompatActivity {

    private EditText phoneInput;
    private Button requestOtpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Register");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);

        TextView intro = new TextView(this);
        intro.setText("Enter your mobile number to get a one-time code.");
        root.addView(intro);

        phoneInput = new EditText(this);
        phoneInput.setHint("Mobile number");
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // The filter caps input at 10 characters, but a phone keyboard can still enter symbols
        // such as + or a space. requestOtp therefore checks for exactly ten digits, so "98765
        // 4321" is refused.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        root.addView(phoneInput);

        requestOtpButton = new Button(this);
        requestOtpButton.setText("Request OTP");
        requestOtpButton.setOnClickListener(v -> requestOtp());
        root.addView(requestOtpButton);

        setContentView(root);
    }

    private void requestOtp() {
        final String phone = phoneInput.getText().toString().trim();
        if (!phone.matches("\\d{10}")) {
            phoneInput.requestFocus();
            phoneInput.setError("Enter a valid 10-digit mobile number");
            return;
        }
        requestOtpButton.setEnabled(false);
        // phone is final because the callback uses it later to build the next screen's extras.
        Retrofit_Client.getInstance().getApi().requestOtp(phone, Brand.adminId(this)).enqueue(new Callback<AuthModel>() {
            @Override
            public void onFailure(Call<AuthModel> call, Throwable t) {
                requestOtpButton.setEnabled(true);
                Toast.makeText(RegisterActivity.this, "Network error. Please try again.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                requestOtpButton.setEnabled(true);
                AuthModel resp = response.body();
                // Either ok being true or code being 200 counts as success, so a reply that sets
                // only one of them still passes. A null body, which Retrofit gives for a non-2xx
                // status, falls through to the error toast.
                if (resp != null && (resp.isOk() || resp.getCode() == 200)) {
                    Intent intent = new Intent(RegisterActivity.this, OtpVerifyActivity.class);
                    intent.putExtra("phone", phone);
                    // A ttl of 0 or less becomes 30, and that includes a missing ttl, which Gson
                    // leaves at 0. A ttl of 45 is passed unchanged.
                    intent.putExtra("ttl", resp.getTtl() > 0 ? resp.getTtl() : 30);
                    startActivity(intent);
                } else {
                    // Shows the server's message when the reply carries one; otherwise it shows a
                    // generic retry line.
                    Toast.makeText(RegisterActivity.this,
                            (resp != null && resp.getMessage() != null) ? resp.getMessage() : "Could not send OTP. Please try again.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
