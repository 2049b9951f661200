package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

/**
 * One customer row. Amounts and counts arrive as text, as the customer form sends them.
 */
public class AllUserModel {

    @SerializedName("is_deleted")
    private String isDeleted;

    @SerializedName("mobile_amount")
    private String mobileAmount;

    @SerializedName("down_payment")
    private String downPayment;

    @SerializedName("processing_fee")
    private String processingFee;

    @SerializedName("amount_paid")
    private String amountPaid;

    @SerializedName("number_of_emi")
    private String numberOfEmi;

    @SerializedName("emi_start_date")
    private String emiStartDate;

    public String getIsDeleted() {
        return isDeleted;
    }

    public String getMobileAmount() {
        return mobileAmount;
    }

    public String getDownPayment() {
        return downPayment;
    }

    public String getProcessingFee() {
        return processingFee;
    }

    public String getAmountPaid() {
        return amountPaid;
    }

    public String getNumberOfEmi() {
        return numberOfEmi;
    }

    /** yyyy-MM-dd, or empty when the customer has no EMI plan. */
    public String getEmiStartDate() {
        return emiStartDate;
    }
}
