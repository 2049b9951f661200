/*
 * Gson model for a response listing users under the "user" key, with a numeric code and a message.
 */
package com.fendeno.emilocker.retailer.data.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AllUserListModel {

    @SerializedName("user")
    List<AllUserModel> allUserModels;

    int code;
    String message;

    /**
     * Integer.parseInt throws NumberFormatException when code is null or not a number, so a caller
     * must pass a numeric string.
     */
    public AllUserListModel(String message, String code, List<AllUserModel> allUserModels) {
        this.message = message;
        this.code = Integer.parseInt(code);
        this.allUserModels = allUserModels;
    }

    public List<AllUserModel> getAllUserModels() {
        return allUserModels;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setAllUserModels(List<AllUserModel> allUserModels) {
        this.allUserModels = allUserModels;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
