/*
 * Gson model for an agreement response whose getters replace missing values with defaults: a null
 * code gives 0, a null signature flag gives false and a null url gives an empty string.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AgreementModel {

    @SerializedName("code")
    @Expose
    private Integer code;

    @SerializedName("has_signature")
    @Expose
    private Boolean hasSignature;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("message")
    @Expose
    private String message;

    public Integer getCode() {
        return code == null ? 0 : code;
    }

    public boolean getHasSignature() {
        return hasSignature != null && hasSignature;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }
}
