/*
 * Holds a reply that refreshes the retailer's state: the shop profile list, five counters, and two
 * feature switches, all read by Gson.
 */
package com.fendeno.emilocker.retailer.data.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class UpdateRetailerDataModel {

    @SerializedName("code")
    private int code;

    @SerializedName("shop")
    private List<ProfileDataModel> shop;

    /**
     * The lock, unlock, all and both key counters are boxed Integer, so an absent key stays null
     * and must be checked before unboxing. By contrast, code and the two switches are primitives,
     * so a missing code reads 0 and a missing switch reads false.
     */
    @SerializedName("lock")
    private Integer lock;

    @SerializedName("unlock")
    private Integer unlock;

    @SerializedName("all")
    private Integer all;

    @SerializedName("key_dlc")
    private Integer keyDlc;

    @SerializedName("key_apple")
    private Integer keyApple;

    @SerializedName("referral_enabled")
    private boolean referralEnabled;

    @SerializedName("ad_broadcast_enabled")
    private boolean adBroadcastEnabled;

    public int getCode() {
        return code;
    }

    public List<ProfileDataModel> getShop() {
        return shop;
    }

    public Integer getLock() {
        return lock;
    }

    public Integer getUnlock() {
        return unlock;
    }

    public Integer getAll() {
        return all;
    }

    public Integer getKeyDlc() {
        return keyDlc;
    }

    public Integer getKeyApple() {
        return keyApple;
    }

    public boolean isReferralEnabled() {
        return referralEnabled;
    }

    public boolean isAdBroadcastEnabled() {
        return adBroadcastEnabled;
    }
}
