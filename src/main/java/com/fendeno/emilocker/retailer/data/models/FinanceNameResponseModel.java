/*
 * Wraps the list of FinanceNameModel entries that Gson builds from the reply's data array.
 */
package com.fendeno.emilocker.retailer.data.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FinanceNameResponseModel {

    @SerializedName("data")
    private List<FinanceNameModel> financeNames;

    public List<FinanceNameModel> getFinanceNames() {
        return financeNames;
    }
}
