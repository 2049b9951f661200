/*
 * Holds the reply to an auth request, with each field filled by Gson from its SerializedName key
 * and the signed-in retailer nested as a LoginModel. Keys absent from the JSON keep Java defaults:
 * a missing ttl reads 0, and a missing ok or is_new reads false.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

public class AuthModel {

    @SerializedName("ok")
    private boolean ok;

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("ttl")
    private int ttl;

    @SerializedName("is_new")
    private boolean isNew;

    @SerializedName("token")
    private String token;

    @SerializedName("retailer")
    private LoginModel retailer;

    public boolean isOk() {
        return ok;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getTtl() {
        return ttl;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getToken() {
        return token;
    }

    public LoginModel getRetailer() {
        return retailer;
    }
}
