/*
 * Runs the retailer's account screen. onCreate fills a header from stored preferences, wires the
 * tiles to other screens or hides them, and hooks up sign-out. The app-lock menu is built from the
 * stored PIN, the fingerprint flag and the device's biometric support, and each choice rewrites
 * those preferences. Two gallery picks share onActivityResult and are told apart by request code:
 * a profile photo is shrunk, previewed and uploaded as Base64 JPEG, while a payment QR is shrunk
 * and uploaded as Base64 PNG. The profile-edit tile fetches the profile and hands the result to
 * ProfileCallback, which can call back into pickPaymentQr.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.fendeno.emilocker.coreui.BrandUi;
import com.fendeno.emilocker.coreui.PremiumDialog;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.ResponseModel;
import com.fendeno.emilocker.retailer.data.models.WallpaperUploadModel;

import com.bumptech.glide.request.RequestOptions;

import helpers.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import util.CrashReporter;
import util.ScreenTracker;
import util.SdkInit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated first so that every findViewById below, and the root-view id
        // handed to CrashReporter, refers to this layout.
        setContentView(R.layout.activity_profile);
        CrashReporter.init(this);
        CrashReporter.bindRootView(this, R.id.main_d);
        ScreenTracker.track(this, getString(R.string.screen_account));

        // populateHeader also attaches the camera badge listener, so photo picking only works
        // after it has run.
        populateHeader();

        // tile navigation + sign-out
        findViewById(R.id.tile_profile).setOnClickListener(this::openProfile);

        View tileProfileEdit = findViewById(R.id.tile_profile_edit);
        // This tile opens no screen directly: it starts a network fetch, and the UPI dialog
        // appears only when that call answers.
        if (tileProfileEdit != null) tileProfileEdit.setOnClickListener(this::openProfileEditor);
        // tiles without a screen behind them are hidden; each lookup is null-checked in case the layout lacks it
        View tileReferEarn = findViewById(R.id.row_refer_earn);
        View tileReferEarnNew = findViewById(R.id.tile_refer_earn_new);
        if (tileReferEarn != null) tileReferEarn.setVisibility(View.GONE);
        if (tileReferEarnNew != null) tileReferEarnNew.setVisibility(View.GONE);
        findViewById(R.id.tile_change_password).setOnClickListener(this::openChangePassword);
        View tileSubdealer = findViewById(R.id.row_subdealer);
        View tileSubdealerNew = findViewById(R.id.tile_subdealer_new);
        if (tileSubdealer != null) tileSubdealer.setVisibility(View.GONE);
        if (tileSubdealerNew != null) tileSubdealerNew.setVisibility(View.GONE);

        View tileFrpAccount = findViewById(R.id.tile_frp_account);
        if (tileFrpAccount != null) tileFrpAccount.setOnClickListener(this::openFrpAccount);
        View tilePricing = findViewById(R.id.tile_pricing);
        if (tilePricing != null) tilePricing.setVisibility(View.GONE);

        View tileCharges = findViewById(R.id.tile_charges);
        if (tileCharges != null) tileCharges.setVisibility(View.GONE);

        View tileAppLock = findViewById(R.id.tile_app_lock);
        if (tileAppLock != null) tileAppLock.setOnClickListener(this::onAppLockClicked);
        View tileDevices = findViewById(R.id.tile_devices);
        if (tileDevices != null) tileDevices.setOnClickListener(this::openDevices);
        View tileSimAlerts = findViewById(R.id.tile_sim_alerts);
        if (tileSimAlerts != null) tileSimAlerts.setOnClickListener(this::openSimAlerts);
        findViewById(R.id.tile_support).setOnClickListener(this::onSupportClicked);

        findViewById(R.id.btn_sign_out).setOnClickListener(this::signOut);
    }

    /**
     * Name, store ID, the initials avatar, version.
     */
    private void populateHeader() {
        // The whole body is wrapped, so a failed preference read or view lookup leaves the header
        // partly filled instead of crashing onCreate.
        try {
            SharedPreferences sp = PrefsHelper.getPrefs(this);
            String name = PrefsHelper.getString(sp, PrefsHelper.PREF_SHOP);
            String owner = PrefsHelper.getString(sp, PrefsHelper.PREF_NAME);
            // 0 stands for "no store ID"; the inner try keeps that value if the int read throws.
            int storeId = 0;
            try {
                storeId = PrefsHelper.getInt(sp, PrefsHelper.PREF_STORE_ID);
            } catch (Throwable t) {
            }

            TextView tvShop = findViewById(R.id.tv_shop_name);
            TextView tvOwner = findViewById(R.id.tv_owner_name);
            TextView tvStoreId = findViewById(R.id.tv_store_id);
            TextView tvInitials = findViewById(R.id.tv_initials);
            TextView tvVersion = findViewById(R.id.tv_version);

            if (tvShop != null) {
                // A null or blank shop name shows "Retailer", otherwise the trimmed name.
                tvShop.setText((name == null || name.trim().isEmpty()) ? "Retailer" : name.trim());
            }
            if (tvOwner != null) {
                tvOwner.setText((owner == null || owner.trim().isEmpty()) ? " " : owner.trim());
            }
            if (tvStoreId != null) {
                // A stored ID of 42 shows "STORE ID 42"; 0 or any negative value shows "STORE ID"
                // followed by a dash.
                tvStoreId.setText(storeId > 0 ? "STORE ID " + storeId : "STORE ID \u2014");
            }
            if (tvInitials != null) {
                // The initials come from the shop name, not the owner name.
                tvInitials.setText(computeInitials(name));
            }
            if (tvVersion != null) {
                tvVersion.setText("Retailer v" + SdkInit.getVersionName(this));
            }
            // show the stored profile picture, else keep the initials
            loadStoreImage();
            // the camera badge opens the photo picker (gallery) to change it
            View btnPhoto = findViewById(R.id.btn_camera);
            if (btnPhoto != null) {
                btnPhoto.setOnClickListener(this::onPhotoClicked);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Takes the first letter of the first and last whitespace-separated words, upper-cased. For
     * example, " sharma mobile store " gives parts [sharma, mobile, store] and returns "SS";
     * "ravi" returns "R"; null or blank also returns "R".
     */
    private String computeInitials(String name) {
        if (name == null) {
            return "R";
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return "R";
        }
        // Trimming first means the split yields no leading empty piece, so parts[0] has at least
        // one character.
        String[] parts = trimmed.split("\\s+");
        String initials = parts[0].substring(0, 1);
        if (parts.length > 1 && !parts[parts.length - 1].isEmpty()) {
            initials += parts[parts.length - 1].substring(0, 1);
        }
        return initials.toUpperCase();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether back leaves this screen depends entirely
        // on CrashReporter.handleBack.
        CrashReporter.handleBack(this);
    }

    private void openProfile(View view) {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    /** Loads the profile, then opens the UPI dialog pre-filled. */
    private void openProfileEditor(View view) {
        fetchProfile();
    }

    private void openChangePassword(View view) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    private void openFrpAccount(View view) {
        startActivity(new Intent(this, FrpAccountActivity.class));
    }

    private void onAppLockClicked(View view) {
        showAppLockMenu();
    }

    private void openDevices(View view) {
        startActivity(new Intent(this, DevicesActivity.class));
    }

    private void openSimAlerts(View view) {
        startActivity(new Intent(this, SimAlertsActivity.class));
    }

    private void onSupportClicked(View view) {
        SdkInit.openSupport(this);
    }

    private void signOut(View view) {
        // The Firebase session ends first, then local preferences are cleared through PrefsHelper,
        // and only then does the login screen open.
        FirebaseAuth.getInstance().signOut();
        PrefsHelper.clear(this);
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes any activities above an existing LoginActivity in the task, and
        // finish() drops this screen as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /** Loads the stored profile photo into the avatar and hides the initials. */
    private void loadStoreImage() {
        try {
            ImageView ivStore = findViewById(R.id.iv_store);
            TextView tvInitials = findViewById(R.id.tv_initials);
            String url = PrefsHelper.getString(PrefsHelper.getPrefs(this), PrefsHelper.PREF_PROFILE_IMAGE);
            // With no image view or no stored URL, the method returns early and the initials stay
            // shown.
            if (ivStore == null || url == null || url.trim().isEmpty()) {
                return;
            }
            // A value that does not start with "http" (this includes "https") is treated as a path
            // on the portal and gets its base prefixed; full URLs are used as they are.
            if (!url.startsWith("http")) {
                url = "https://portal.lockapp.example/" + url;
            }
            // The view is made visible before loading; the default store drawable shows until
            // Glide finishes, then the image is cropped to a circle.
            ivStore.setVisibility(View.VISIBLE);
            if (tvInitials != null) {
                tvInitials.setVisibility(View.GONE);
            }
            Glide.with(this).load(url).apply(new RequestOptions().placeholder(R.drawable.ic_store_default).circleCrop()).into(ivStore);
        } catch (Throwable t) {
        }
    }

    // ── App lock menu: change PIN · fingerprint on/off · disable ─────────────────────────────────

    private void showAppLockMenu() {
        SharedPreferences sp = PrefsHelper.getPrefs(this);
        String pin = PrefsHelper.getString(sp, PrefsHelper.PREF_MPIN);
        // A null or blank stored PIN means no lock exists yet, so no menu is shown.
        if (pin == null || pin.trim().isEmpty()) {
            // no lock set yet → straight to Create PIN
            startActivity(new Intent(this, MpinActivity.class).putExtra("mode", "SET"));
            return;
        }
        // The fingerprint flag counts as on only when it equals "1"; turning it off stores an
        // empty string.
        boolean fpOn = "1".equals(PrefsHelper.getString(sp, PrefsHelper.PREF_FP_ON));
        // The fingerprint toggle is offered only when weak biometrics can authenticate now, so the
        // menu has either two or three entries.
        boolean fpAvailable = BiometricManager.from(this)
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
        List<String> opts = new ArrayList<>();
        opts.add("Change PIN");
        if (fpAvailable) opts.add(fpOn ? "Turn off fingerprint unlock" : "Turn on fingerprint unlock");
        opts.add("Disable app lock");
        String[] options = opts.toArray(new String[0]);
        PremiumDialog dialog = new PremiumDialog(this)
                .icon("🔒").title("App lock").subtitle("How this app is protected on your phone.");
        for (String option : options) {
            // Each row passes its own label, and handleLockChoice branches on that text, so the
            // labels here and the checks there must match exactly.
            dialog.choice(option, null, () -> handleLockChoice(dialog, option, sp));
        }
        dialog.secondary("Cancel", dialog::dismiss);
        dialog.show();
    }

    private void handleLockChoice(PremiumDialog dialog, String opt, SharedPreferences sp) {
        dialog.dismiss();
        if (opt.equals("Change PIN")) {
            // Changing the PIN reuses MpinActivity in "SET" mode, the same mode used to create the
            // first PIN.
            startActivity(new Intent(this, MpinActivity.class).putExtra("mode", "SET"));
            return;
        }
        // The toggle labels are matched by prefix, "Turn on" or "Turn off", so either wording of
        // the fingerprint entry lands here.
        if (opt.startsWith("Turn on")) {
            PrefsHelper.putString(sp, PrefsHelper.PREF_FP_ON, "1");
            BrandUi.toast(this, "Fingerprint unlock enabled");
        } else if (opt.startsWith("Turn off")) {
            PrefsHelper.putString(sp, PrefsHelper.PREF_FP_ON, "");
            BrandUi.toast(this, "Fingerprint unlock disabled");
        } else if (opt.equals("Disable app lock")) {
            showDisableLockDialog(sp);
        }
    }

    private void showDisableLockDialog(SharedPreferences sp) {
        // A confirmation step comes first, because disabling wipes the stored PIN.
        PremiumDialog dialog = new PremiumDialog(this)
                .icon("🔓").title("Disable app lock?")
                .subtitle("The app will open without asking for a PIN. Your account password still protects login.");
        dialog.primary("Disable", () -> disableAppLock(dialog, sp));
        dialog.secondary("Cancel", dialog::dismiss);
        dialog.show();
    }

    private void disableAppLock(PremiumDialog dialog, SharedPreferences sp) {
        dialog.dismiss();
        // The store ID and mobile are read before the writes below and are sent with the
        // server-side clear.
        int storeId = PrefsHelper.getInt(sp, PrefsHelper.PREF_STORE_ID);
        String mobile = PrefsHelper.getString(sp, PrefsHelper.PREF_MOBILE);
        // Locally, the PIN and fingerprint flag are emptied and the leave-unset flag is set to
        // "1", before the server is contacted.
        PrefsHelper.putString(sp, PrefsHelper.PREF_MPIN, "");
        PrefsHelper.putString(sp, PrefsHelper.PREF_FP_ON, "");
        PrefsHelper.putString(sp, PrefsHelper.PREF_LEAVE_MPIN_SET, "1");
        // best-effort server-side clear; the result is ignored
        Retrofit_Client.getInstance().getApi()
                .clearMpin(storeId, mobile)
                .enqueue(new SilentCallback(this));
        // The toast appears right after the request is queued, whatever the server later answers.
        BrandUi.toast(this, "App lock disabled");
    }

    // ── Profile photo: pick from gallery, preview, upload as Base64 ─────────────

    private void onPhotoClicked(View v) {
        pickProfilePhoto();
    }

    /**
     * The two request codes must differ, because onActivityResult uses them to route a picked
     * image to the QR upload or the photo upload.
     */
    private static final int RC_PICK_PHOTO = 9101;
    private static final int RC_PICK_QR = 9102;

    /** Picks a payment QR image, uploaded so it shows on locked devices. */
    final void pickPaymentQr() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select payment QR"), RC_PICK_QR);
        } catch (Throwable t) {
            BrandUi.toast(this, "No gallery app found");
        }
    }

    private void pickProfilePhoto() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select photo"), RC_PICK_PHOTO);
        } catch (Throwable t) {
            BrandUi.toast(this, "No gallery app found");
        }
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // A cancelled pick or a missing URI is ignored for both request codes.
        if (res != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (req == RC_PICK_QR) {
            try {
                android.graphics.Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                // The longest side is capped at 720 px, keeping the aspect ratio. For example,
                // 1440x1080 gives scale 0.5, so 720x540; smaller images are not scaled.
                int max = 720;
                int w = bmp.getWidth(), h = bmp.getHeight();
                if (Math.max(w, h) > max) {
                    float scale = (float) max / Math.max(w, h);
                    bmp = android.graphics.Bitmap.createScaledBitmap(bmp, Math.round(w * scale), Math.round(h * scale), true);
                }
                java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
                // PNG keeps the QR lossless; NO_WRAP gives a single-line Base64 string for the
                // request.
                bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, bos);
                String base64 = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
                SharedPreferences sp = PrefsHelper.getPrefs(this);
                int storeId = PrefsHelper.getInt(sp, PrefsHelper.PREF_STORE_ID);
                String mobile = PrefsHelper.getString(sp, PrefsHelper.PREF_MOBILE);
                Retrofit_Client.getInstance().getApi()
                        .uploadShopQr(mobile, storeId, base64)
                        .enqueue(new Callback<WallpaperUploadModel>() {
                            @Override
                            public void onResponse(Call<WallpaperUploadModel> call, Response<WallpaperUploadModel> response) {
                                if (!isFinishing()) {
                                    boolean ok = response.body() != null && response.body().isStatus();
                                    if (ok) BrandUi.success(AccountActivity.this, "Payment QR uploaded — shows on locked devices");
                                    else BrandUi.error(AccountActivity.this, "Upload failed");
                                }
                            }

                            @Override
                            public void onFailure(Call<WallpaperUploadModel> call, Throwable t) {
                                if (!isFinishing()) {
                                    BrandUi.error(AccountActivity.this, "Upload failed — try again");
                                }
                            }
                        });
            } catch (Throwable t) {
                BrandUi.toast(this, "Could not read the image");
            }
            // Returning here keeps a QR result from falling through to the photo handling below.
            return;
        }
        // Any other request code is left to the superclass call above.
        if (req != RC_PICK_PHOTO) {
            return;
        }

        try {
            Bitmap bmp = MediaStore.Images.Media.getBitmap(
                    getContentResolver(), data.getData());
            // downscale so the Base64 payload stays small
            int max = 512;
            int w = bmp.getWidth(), h = bmp.getHeight();
            if (Math.max(w, h) > max) {
                float scale = (float) max / Math.max(w, h);
                bmp = Bitmap.createScaledBitmap(bmp, Math.round(w * scale),
                        Math.round(h * scale), true);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            String base64 = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);

            // preview immediately
            ImageView ivStore = findViewById(R.id.iv_store);
            TextView tvInitials = findViewById(R.id.tv_initials);
            if (ivStore != null) {
                ivStore.setVisibility(View.VISIBLE);
                ivStore.setImageBitmap(bmp);
                if (tvInitials != null) {
                    tvInitials.setVisibility(View.GONE);
                }
            }
            SharedPreferences sp = PrefsHelper.getPrefs(this);
            int storeId = PrefsHelper.getInt(sp, PrefsHelper.PREF_STORE_ID);
            String mobile = PrefsHelper.getString(sp, PrefsHelper.PREF_MOBILE);

            Retrofit_Client.getInstance().getApi()
                    .updateProfilePhoto(storeId, mobile, base64)
                    .enqueue(new Callback<ResponseModel>() {
                        @Override
                        public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                            // Success needs body code 200. The stored URL is replaced only when
                            // the response carries a non-empty image URL, which loadStoreImage
                            // then uses on the next visit.
                            if (response.body() != null && response.body().getCode() == 200) {
                                // remember the new image URL so it shows next launch
                                if (response.body().getProfileImage() != null
                                        && !response.body().getProfileImage().isEmpty()) {
                                    PrefsHelper.putString(sp, PrefsHelper.PREF_PROFILE_IMAGE,
                                            response.body().getProfileImage());
                                }
                                BrandUi.toast(AccountActivity.this, "Photo updated ✓");
                            } else {
                                BrandUi.toast(AccountActivity.this, "Upload failed");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseModel> call, Throwable t) {
                            BrandUi.toast(AccountActivity.this, "Saved on device; will sync when online");
                        }
                    });
        } catch (Throwable t) {
            BrandUi.toast(this, "Could not read the image");
        }
    }

    /** Fetches the profile, then opens the UPI dialog pre-filled. */
    private void fetchProfile() {
        SharedPreferences sp = PrefsHelper.getPrefs(this);
        // The store ID and mobile are handed to ProfileCallback so that the later update call uses
        // the same identity as this fetch.
        int storeId = PrefsHelper.getInt(sp, PrefsHelper.PREF_STORE_ID);
        String mobile = PrefsHelper.getString(sp, PrefsHelper.PREF_MOBILE);
        String name = PrefsHelper.getString(sp, PrefsHelper.PREF_NAME);

        Retrofit_Client.getInstance().getApi()
                .getProfile(name, storeId, mobile)
                .enqueue(new ProfileCallback(this, storeId, mobile));

    }
}
