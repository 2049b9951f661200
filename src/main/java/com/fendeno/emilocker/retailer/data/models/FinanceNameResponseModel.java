package com.fendeno.emilocker.retailer.data.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FinanceNameResponseModel {

    @SerializedName("data")
    private List<FinanceNameModel> profileData;

    public List<FinanceNameModel> getProfileData() {
        return profileData;
    }
}
