/*
 * Holds one retailer profile as Gson reads it: name parts, shop, email, address, mobile, UPI id
 * and login key, all kept as strings. It fills both ProfileModel's data list and
 * UpdateRetailerDataModel's shop list.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

public class ProfileDataModel {

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("shop_name")
    private String shopName;

    @SerializedName("email")
    private String email;

    @SerializedName("address")
    private String address;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("upi_id")
    private String upiId;

    /**
     * A key absent from the JSON leaves its field null, so callers must check for null before
     * trimming or comparing any of these values.
     */
    @SerializedName("login_key")
    private String loginKey;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getShopName() {
        return shopName;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUpiId() {
        return upiId;
    }

    public String getLoginKey() {
        return loginKey;
    }
}
