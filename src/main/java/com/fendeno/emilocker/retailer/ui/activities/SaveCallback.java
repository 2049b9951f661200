/*
 * Reports the UPI save result on the activity reached through the ProfileCallback that started it.
 * Success needs a body with code 200, and the message depends on whether the saved UPI was empty.
 * Nothing is shown once the activity is finishing.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import com.fendeno.emilocker.coreui.BrandUi;
import com.fendeno.emilocker.retailer.data.models.ResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SaveCallback implements Callback<ResponseModel> {
    @Override
    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
        if (!profileCallback.activity.isFinishing()) {
            if (response.body() != null && response.body().getCode() == 200) {
                // An empty upi, for example "", shows "UPI cleared"; any other value shows "UPI
                // saved".
                BrandUi.success(profileCallback.activity, upi.isEmpty() ? "UPI cleared" : "UPI saved");
            } else {
                BrandUi.error(profileCallback.activity, "Save failed — try again");
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseModel> call, Throwable t) {
        if (!profileCallback.activity.isFinishing()) {
            BrandUi.error(profileCallback.activity, "Save failed — try again");
        }
    }

    final String upi;
    final ProfileCallback profileCallback;

    SaveCallback(ProfileCallback profileCallback, String upi) {
        this.profileCallback = profileCallback;
        this.upi = upi;
    }
}
