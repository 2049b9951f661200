/*
 * Carries the retailer record that Gson builds from a login reply. It is reached through
 * AuthModel.getRetailer or as an entry of LoginModelList. The identity and shop fields are plain
 * values, and the id is an int, so a reply without an id reads 0.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in retailer. The feature flags are null when the portal leaves them out, so the
 * session keeps each screen's own default for them.
 */
public class LoginModel {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("shop_name")
    private String shopName;

    @SerializedName("profile_image")
    private String profileImage;

    /**
     * This login_token key is separate from AuthModel's top-level token key, and the two are
     * filled independently from their own JSON keys.
     */
    @SerializedName("login_token")
    private String loginToken;

    /**
     * These six flags are boxed Boolean rather than boolean, so an absent key stays null and can
     * be told apart from an explicit false. A caller must check for null before unboxing: a test
     * such as if (getUseTopShortcut()) throws NullPointerException when the key was left out.
     */
    @SerializedName("use_top_shortcut")
    private Boolean useTopShortcut;

    @SerializedName("self_enrol_enabled")
    private Boolean selfEnrolEnabled;

    @SerializedName("running_phone_enabled")
    private Boolean runningPhoneEnabled;

    @SerializedName("pc_tool_enabled")
    private Boolean pcToolEnabled;

    @SerializedName("enrol_device_enabled")
    private Boolean enrolDeviceEnabled;

    @SerializedName("dpc_bridge_enabled")
    private Boolean dpcBridgeEnabled;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getShopName() {
        return shopName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public Boolean getUseTopShortcut() {
        return useTopShortcut;
    }

    public Boolean getSelfEnrolEnabled() {
        return selfEnrolEnabled;
    }

    public Boolean getRunningPhoneEnabled() {
        return runningPhoneEnabled;
    }

    public Boolean getPcToolEnabled() {
        return pcToolEnabled;
    }

    public Boolean getEnrolDeviceEnabled() {
        return enrolDeviceEnabled;
    }

    public Boolean getDpcBridgeEnabled() {
        return dpcBridgeEnabled;
    }
}
