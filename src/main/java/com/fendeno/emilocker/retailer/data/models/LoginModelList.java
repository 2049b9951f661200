/*
 * Holds a coded reply whose data array Gson turns into LoginModel entries. A missing code reads 0,
 * and a missing data array leaves the list null.
 */
package com.fendeno.emilocker.retailer.data.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class LoginModelList {

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private List<LoginModel> loginModelList;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<LoginModel> getLoginModelList() {
        return loginModelList;
    }
}
