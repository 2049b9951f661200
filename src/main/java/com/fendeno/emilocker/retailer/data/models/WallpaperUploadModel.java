/*
 * Holds the status flag of a wallpaper upload reply; if the key is absent, status reads false.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

public class WallpaperUploadModel {

    @SerializedName("status")
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
