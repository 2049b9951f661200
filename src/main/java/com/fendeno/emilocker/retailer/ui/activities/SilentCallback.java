/*
 * A callback for the server-side PIN clear. Both methods are empty, so neither success nor failure
 * of that call is shown to the user.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import com.fendeno.emilocker.retailer.data.models.ResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SilentCallback implements Callback<ResponseModel> {
    @Override public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {}
    @Override public void onFailure(Call<ResponseModel> call, Throwable t) {}

    final AccountActivity activity;

    SilentCallback(AccountActivity activity) {
        this.activity = activity;
    }
}
