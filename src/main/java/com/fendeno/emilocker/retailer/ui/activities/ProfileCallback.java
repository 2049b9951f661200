/*
 * Handles the profile fetch started by AccountActivity.fetchProfile. On a good response it takes
 * the first profile record and shows a UPI dialog filled with its current UPI ID. Save sends
 * updateProfile with the fetched shop name, name, email and address plus the edited UPI, and
 * SaveCallback reports the outcome. The "upload instead" link closes the dialog and opens the
 * activity's payment-QR picker.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendeno.emilocker.coreui.BrandUi;
import com.fendeno.emilocker.coreui.PremiumDialog;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.ProfileDataModel;
import com.fendeno.emilocker.retailer.data.models.ProfileModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ProfileCallback implements Callback<ProfileModel> {
    /** Closes the UPI dialog and opens the payment QR image picker instead. */
    private void openQrUploadFallback(PremiumDialog dialog, View view) {
        // Dismissal is guarded so that the QR picker still opens even if closing the dialog
        // throws.
        try {
            dialog.dismiss();
        } catch (Throwable t) {
        }
        activity.pickPaymentQr();
    }

    private void saveUpi(EditText upiInput, PremiumDialog dialog, String shopName, String name, String email, String address, int storeId, String mobile) {
        // The UPI is trimmed and may be empty; an empty value is still sent, and SaveCallback then
        // reports it as cleared.
        String upi = upiInput.getText().toString().trim();
        dialog.dismiss();

        Retrofit_Client.getInstance().getApi()
                .updateProfile(shopName, name, email, address, upi, storeId, mobile)
                .enqueue(new SaveCallback(this, upi));
    }

    @Override
    public void onResponse(Call<ProfileModel> call, Response<ProfileModel> response) {
        if (activity.isFinishing()) {
            return;
        }
        // A null body, a code other than 200, or a null or empty profile list each show an error,
        // and no dialog appears.
        if (response.body() == null || response.body().getCode() != 200
                || response.body().getProfileData() == null || response.body().getProfileData().isEmpty()) {
            BrandUi.error(activity, "Couldn't load profile — try again");
            return;
        }
        // Only the first record is used.
        ProfileDataModel profile = response.body().getProfileData().get(0);
        String shopName = profile.getShopName();
        String email = profile.getEmail();
        String address = profile.getAddress();
        String first = profile.getFirstName() == null ? "" : profile.getFirstName();
        String last = profile.getLastName() == null ? "" : profile.getLastName();
        // Missing parts become empty strings, so first "Ravi" with a null last name gives "Ravi".
        String name = (first + " " + last).trim();

        PremiumDialog dialog = new PremiumDialog(activity)
                .icon("💳").title("UPI for Payments")
                .subtitle("Customers pay their EMI to this UPI — it's shown as a scan-to-pay QR on the locked device.");
        EditText upiInput = dialog.addInput("yourvpa@bank", 32);
        upiInput.setText(profile.getUpiId() != null ? profile.getUpiId() : "");
        // link that offers a QR image upload instead of a typed VPA
        TextView uploadInstead = new TextView(activity);
        uploadInstead.setText("📷  Or upload a QR image instead");
        uploadInstead.setTextColor(0xFF1B6CF7);
        uploadInstead.setTextSize(14f);
        // The padding is 4 x 2.5 = 10 dp converted to pixels; at density 3.0 that is 30 px.
        int padding = Math.round(4 * 2.5f * activity.getResources().getDisplayMetrics().density);
        uploadInstead.setPadding(0, padding, 0, padding);
        uploadInstead.setClickable(true);
        uploadInstead.setOnClickListener(clicked -> openQrUploadFallback(dialog, clicked));
        dialog.addView(uploadInstead);
        dialog.secondary("Cancel", () -> dialog.dismiss());
        dialog.primary("Save", () -> saveUpi(upiInput, dialog, shopName, name, email, address, storeId, mobile));
        dialog.show();
    }

    @Override
    public void onFailure(Call<ProfileModel> call, Throwable t) {
        if (!activity.isFinishing()) {
            BrandUi.error(activity, "Network error");
        }
    }

    /**
     * These fields are package-private so that SaveCallback can reach the activity through its
     * ProfileCallback.
     */
    final AccountActivity activity;
    final int storeId;
    final String mobile;

    ProfileCallback(AccountActivity activity, int storeId, String mobile) {
        this.activity = activity;
        this.storeId = storeId;
        this.mobile = mobile;
    }
}
