/*
 * Wraps a coded profile reply and turns its data array into ProfileDataModel entries. A missing
 * code reads 0 and a missing array leaves the list null, so callers check both.
 */
package com.fendeno.emilocker.retailer.data.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ProfileModel {

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private List<ProfileDataModel> profileData;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<ProfileDataModel> getProfileData() {
        return profileData;
    }
}
