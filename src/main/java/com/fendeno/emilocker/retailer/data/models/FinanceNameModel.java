/*
 * Holds one finance name and its id, which Gson reads as text from the finance_name_id and
 * finance_name keys.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

public class FinanceNameModel {

    @SerializedName("finance_name_id")
    private String financeNameId;

    @SerializedName("finance_name")
    private String financeName;

    public String getFinanceNameId() {
        return financeNameId;
    }

    public String getFinanceName() {
        return financeName;
    }
}
