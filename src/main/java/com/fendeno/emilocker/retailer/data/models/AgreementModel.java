package com.fendeno.emilocker.retailer.data.models;

import u3.Expose;
import u3.SerializedName;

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

    /**
     * Null fields read as 0, false and "", so callers need no null checks.
     */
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
