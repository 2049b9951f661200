package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

public class ResponseModel {

    @SerializedName("code")
    private Integer code;

    @SerializedName("message")
    private String message;

    @SerializedName("profile_image")
    private String profileImage;

    /**
     * A missing code reads as 0, so callers can compare it with 200 without a null check.
     */
    public Integer getCode() {
        return code == null ? 0 : code;
    }

    public String getMessage() {
        return message;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
