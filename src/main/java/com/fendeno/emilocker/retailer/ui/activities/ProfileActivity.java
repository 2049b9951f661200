/*
 * Lets a signed-in retailer view and edit the store profile, set an optional password and draw a
 * signature. onCreate calls initViews, which reads phone, token and retailer id from preferences,
 * binds the buttons and loads the profile; every later server call reuses those three values. The
 * profile fetch fills the form and keeps the returned list in profiles, which saveProfile reads to
 * send the UPI ID back unchanged. The two broadcast receivers are registered in onStart and
 * removed in onStop, so they are active only while the screen is visible.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.fendeno.emilocker.coreui.AppLoader;
import com.fendeno.emilocker.coreui.BrandUi;
import com.fendeno.emilocker.coreui.PremiumDialog;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.ProfileDataModel;
import com.fendeno.emilocker.retailer.data.models.ProfileModel;
import com.fendeno.emilocker.retailer.data.models.ResponseModel;

import helpers.PrefsHelper;

import java.util.List;

import receivers.ConnectivityReceiver;

import util.CrashReporter;
import util.ScreenTracker;
import util.ToastUtil;

import receivers.OpenActivityReceiver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Each receiver is created once per activity and is registered and unregistered on every
     * start/stop pair.
     */
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    OpenActivityReceiver openActivityReceiver = new OpenActivityReceiver();

    AppLoader loader;

    SharedPreferences prefs;
    TextInputEditText shopNameInput, nameInput, emailInput, mobileInput, addressInput;
    TextView passwordLink;

    /**
     * Null until a fetch returns code 200; only the first entry is ever read, both for filling the
     * form and for the UPI ID.
     */
    List<ProfileDataModel> profiles;

    /**
     * Read once in initViews and not refreshed afterwards, so a token changed in preferences while
     * this screen is open is not picked up.
     */
    String phone, token;
    int retailerId;

    /**
     * Must run after setContentView because it looks up views; the loader made here is needed by
     * loadProfile at the end of this method.
     */
    private void initViews() {
        loader = ToastUtil.createLoader(this, getResources().getString(R.string.login_loader_text));
        shopNameInput = findViewById(R.id.shopNameInput);
        nameInput = findViewById(R.id.nameInput);
        emailInput = findViewById(R.id.emailInput);
        mobileInput = findViewById(R.id.mobileInput);
        addressInput = findViewById(R.id.addressInput);

        prefs = PrefsHelper.getPrefs(this);
        phone = PrefsHelper.getString(prefs, PrefsHelper.PHONE);
        token = PrefsHelper.getString(prefs, PrefsHelper.TOKEN);
        retailerId = PrefsHelper.getInt(prefs, PrefsHelper.RETAILER_ID);

        ScreenTracker.logScreen(this, getResources().getString(R.string.profile_screen_name));

        // Optional password add/change.
        passwordLink = findViewById(R.id.profilePasswordLink);
        passwordLink.setOnClickListener(v -> showPasswordDialog());

        // Every field is editable, then one Update Profile button saves the full form.
        shopNameInput.setEnabled(true);
        nameInput.setEnabled(true);
        emailInput.setEnabled(true);
        addressInput.setEnabled(true);

        // Save (Update Profile) button  -  show + bind it.
        android.widget.Button saveBtn = findViewById(R.id.profileSaveButton);
        // The save and signature buttons are null-checked, so a layout without them still opens,
        // just without those actions.
        if (saveBtn != null) {
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setText("Update Profile");
            saveBtn.setOnClickListener(v -> saveProfile());
        }

        // "Your signature" → opens the signature pad.
        View sigBtn = findViewById(R.id.profileSignatureButton);
        if (sigBtn != null) sigBtn.setOnClickListener(v -> showSignatureDialog());

        // Runs last, after the fields and the loader exist, because its callback writes into them.
        loadProfile();
    }

    /** Set / change the password via the PremiumDialog. */
    private void showPasswordDialog() {
        com.google.android.material.textfield.TextInputLayout layout =
                new com.google.android.material.textfield.TextInputLayout(this);
        layout.setHint("New password");
        layout.setBoxBackgroundMode(com.google.android.material.textfield.TextInputLayout.BOX_BACKGROUND_OUTLINE);
        layout.setEndIconMode(com.google.android.material.textfield.TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        com.google.android.material.textfield.TextInputEditText input =
                new com.google.android.material.textfield.TextInputEditText(layout.getContext());
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The field sits inside its own TextInputLayout so the length error appears under the
        // field and the end icon can toggle visibility.
        layout.addView(input);

        PremiumDialog dlg = new PremiumDialog(this)
                .icon("\uD83D\uDD12").title("Set / change password")
                .subtitle("Optional \u2014 add a password to also log in with it. OTP & Google keep working.");
        dlg.addView(layout);
        dlg.primary("Save", () -> {
                    String password = (input.getText() != null) ? input.getText().toString().trim() : "";
                    // The length check uses the trimmed text, so "  abc12  " counts as 5
                    // characters and is rejected before any request is made.
                    if (password.length() < 6) { layout.setError("At least 6 characters"); return; }
                    // The dialog is dismissed and the loader shown before the request, and both
                    // callbacks cancel the loader.
                    dlg.dismiss();
                    loader.show();
                    Retrofit_Client.getInstance().getApi()
                        .setPassword(password, retailerId, token)
                        .enqueue(new Callback<ResponseModel>() {
                            @Override public void onResponse(Call<ResponseModel> c, Response<ResponseModel> r) {
                                loader.cancel();
                                // Success requires a body with code 200; otherwise the server's
                                // message is shown when present, or "Save failed".
                                if (r.body() != null && r.body().getCode() == 200)
                                    BrandUi.toast(ProfileActivity.this, "Password saved \u2713");
                                else
                                    BrandUi.toast(ProfileActivity.this, r.body() != null && r.body().getMessage() != null
                                            ? r.body().getMessage() : "Save failed");
                            }
                            @Override public void onFailure(Call<ResponseModel> c, Throwable t) {
                                loader.cancel();
                                BrandUi.toast(ProfileActivity.this, "Network error, try again");
                            }
                        });
                })
                .secondary("Cancel", null).show();
    }

    /** "Your signature" — draw and save the retailer's signature. */
    private void showSignatureDialog() {
        // density converts dp to pixels: on a density of 2.0 the pad is 170 × 2 = 340 px tall and
        // the border padding is 2 × 2 = 4 px.
        float density = getResources().getDisplayMetrics().density;
        PremiumDialog dlg = new PremiumDialog(this)
                .icon("\u270D\uFE0F").title("Your signature")
                .subtitle("Draw below. Used on your agreements & documents.");
        final com.fendeno.emilocker.coreui.SignaturePadView pad =
                new com.fendeno.emilocker.coreui.SignaturePadView(this);
        android.widget.FrameLayout padWrap = new android.widget.FrameLayout(this);
        padWrap.setBackgroundColor(0xFFE5E7EB);
        int borderPad = Math.round(2 * density);
        padWrap.setPadding(borderPad, borderPad, borderPad, borderPad);
        padWrap.addView(pad, new android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(170 * density)));
        dlg.addView(padWrap);

        android.widget.TextView clear = new android.widget.TextView(this);
        clear.setText("Clear"); clear.setTextColor(0xFF2563EB);
        clear.setPadding(0, Math.round(8 * density), 0, 0);
        // Clearing only resets the pad locally; nothing is sent to the server.
        clear.setOnClickListener(v -> pad.clear());
        dlg.addView(clear);

        dlg.primary("Save", () -> {
            // isSigned stops an empty pad from being uploaded.
            if (!pad.isSigned()) {
                BrandUi.toast(this, "Please sign to continue");
                return;
            }
            // The same data URL is uploaded and, after a 200 reply, decoded for the preview, so
            // the preview shows exactly what was sent.
            String dataUrl = pad.toDataUrl();
            Retrofit_Client.getInstance().getApi()
                .setRetailerSignature(retailerId, token, dataUrl)
                .enqueue(new Callback<ResponseModel>() {
                    @Override public void onResponse(Call<ResponseModel> c, Response<ResponseModel> r) {
                        if (r.body() != null && r.body().getCode() == 200) {
                            BrandUi.toast(ProfileActivity.this, "Signature saved \u2713");
                            showSignatureImage(dataUrl);
                        } else {
                            BrandUi.toast(ProfileActivity.this, "Save failed");
                        }
                    }
                    @Override public void onFailure(Call<ResponseModel> c, Throwable t) {
                        BrandUi.toast(ProfileActivity.this, "Network error, try again");
                    }
                });
        }).secondary("Cancel", null).show();
    }

    /** Decode a data URL / base64 image and show it in the signature preview
     *  so the retailer sees their signature after saving. */
    private void showSignatureImage(String dataUrl) {
        try {
            android.widget.ImageView iv = findViewById(R.id.profileSignatureImage);
            // The image view is looked up at call time and may be absent; a null view or null
            // input leaves the screen unchanged.
            if (iv == null || dataUrl == null) return;
            // Everything up to and including the first comma is dropped, so
            // "data:image/png;base64,XYZ" becomes "XYZ", while input without a comma is treated as
            // plain base64.
            String b64 = dataUrl.contains(",") ? dataUrl.substring(dataUrl.indexOf(',') + 1) : dataUrl;
            byte[] bytes = android.util.Base64.decode(b64, android.util.Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, and then the preview
            // is left as it was; invalid base64 throws and is swallowed by the catch.
            android.graphics.Bitmap bmp = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bmp != null) { iv.setImageBitmap(bmp); iv.setVisibility(View.VISIBLE); }
        } catch (Throwable ignore) {}
    }

    /** Send the editable form to the server and show a toast. */
    private void saveProfile() {
        String shopName = readText(shopNameInput);
        String ownerName = readText(nameInput);
        String email = readText(emailInput);
        String address = readText(addressInput);
        // UPI ID isn't editable here  -  pass the existing value through unchanged.
        String upi = (profiles != null && !profiles.isEmpty() && profiles.get(0).getUpiId() != null)
                ? profiles.get(0).getUpiId() : "";

        // Only the store and retailer names are required; email and address may be sent empty.
        if (shopName.isEmpty() || ownerName.isEmpty()) {
            BrandUi.toast(this, "Store name and retailer name are required");
            return;
        }

        // The busy flag is set before the request and cleared in both callbacks.
        CrashReporter.setBusy(this, true, R.id.profile_screen);
        Retrofit_Client.getInstance().getApi()
                .updateProfile(shopName, ownerName, email, address, upi, retailerId, token)
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        loader.cancel();
                        CrashReporter.setBusy(ProfileActivity.this, false, R.id.profile_screen);
                        if (response.body() != null && response.body().getCode() == 200) {
                            // Only the owner name is written back to preferences on success; the
                            // other fields are kept only on the server and in the form.
                            PrefsHelper.putString(prefs, PrefsHelper.RETAILER_NAME, ownerName);
                            BrandUi.toast(ProfileActivity.this, "Profile updated ✓");
                        } else {
                            String msg = (response.body() != null && response.body().getMessage() != null)
                                    ? response.body().getMessage() : "Update failed";
                            BrandUi.toast(ProfileActivity.this, msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        loader.cancel();
                        CrashReporter.setBusy(ProfileActivity.this, false, R.id.profile_screen);
                        BrandUi.toast(ProfileActivity.this, "Network error, try again");
                    }
                });
    }

    private String readText(TextInputEditText f) {
        // A null field or null text reads as "", and all text is trimmed, so a field holding only
        // spaces counts as empty.
        return (f == null || f.getText() == null) ? "" : f.getText().toString().trim();
    }

    public void loadProfile() {
        loader.show();

        Call<ProfileModel> call = Retrofit_Client.getInstance().getApi().getProfile(phone, retailerId, token);

        call.enqueue(new Callback<ProfileModel>() {
            @Override
            public void onResponse(Call<ProfileModel> call, Response<ProfileModel> response) {
                if (response.body() != null) {
                    // Only codes 200, 403, 401 and 406 are handled; any other code, or a null
                    // body, only lifts the loader.
                    switch (response.body().getCode()) {
                        case 200:
                            loader.show();
                            profiles = response.body().getProfileData();

                            if (profiles != null && !profiles.isEmpty()) {

                                // Fetched Data Set Here
                                String fullName = profiles.get(0).getFirstName()+" "+profiles.get(0).getLastName();
                                nameInput.setText(fullName);
                                addressInput.setText(profiles.get(0).getAddress());
                                shopNameInput.setText(profiles.get(0).getShopName());
                                emailInput.setText(profiles.get(0).getEmail());
                                mobileInput.setText(profiles.get(0).getMobile());
                            }
                            loader.cancel();
                            CrashReporter.setBusy(ProfileActivity.this, false, R.id.profile_screen);
                            break;

                        case 403:
                            // Code 403 stores the approval-pending flag, then opens
                            // ApprovalPendingActivity and finishes, so going back does not return
                            // to this screen.
                            PrefsHelper.putBoolean(prefs, PrefsHelper.APPROVAL_PENDING, true);
                            loader.cancel();
                            CrashReporter.setBusy(ProfileActivity.this, false, R.id.profile_screen);
                            Intent intent = new Intent(ProfileActivity.this, ApprovalPendingActivity.class);
                            startActivity(intent);
                            finish();

                            break;

                        case 401:
                            // Code 401 is passed to ToastUtil.handleUnauthorized.
                            ToastUtil.handleUnauthorized(ProfileActivity.this);
                            break;

                        case 406:
                            // Code 406 shows the server's message and keeps the retailer on this
                            // screen.
                            ToastUtil.showMessage(ProfileActivity.this, response.body().getMessage());
                            loader.cancel();
                            CrashReporter.setBusy(ProfileActivity.this, false, R.id.profile_screen);
                            break;

                        default:
                            loader.cancel();
                            CrashReporter.setBusy(ProfileActivity.this, false, R.id.profile_screen);
                            break;
                    }
                } else {
                    loader.cancel();
                    CrashReporter.setBusy(ProfileActivity.this, false, R.id.profile_screen);
                }
            }

            @Override
            public void onFailure(Call<ProfileModel> call, Throwable t) {
                // On a network failure the loader and busy flag are cleared without a message, and
                // the form keeps whatever it already held.
                loader.cancel();
                CrashReporter.setBusy(ProfileActivity.this, false, R.id.profile_screen);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Setup runs before initViews, whose requests call CrashReporter.setBusy.
        CrashReporter.setup(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Listens for connectivity change broadcasts only while the activity is started.
        ContextCompat.registerReceiver(this, connectivityReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter openActivityFilter = new IntentFilter("OPEN_NEW_ACTIVITY");
        // The open-activity receiver listens only for the "OPEN_NEW_ACTIVITY" action.
        ContextCompat.registerReceiver(this, openActivityReceiver, openActivityFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // These calls match the registrations in onStart; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two methods must stay paired.
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }

}
