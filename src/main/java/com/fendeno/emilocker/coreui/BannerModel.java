/*
 * A Gson-mapped holder for one banner record. Each field is filled from the JSON key in its
 * annotation, and a key missing from the reply leaves the Java default: 0, null or false.
 */
package com.fendeno.emilocker.coreui;

import com.google.gson.annotations.SerializedName;

/**
 * One banner from the portal.
 */
public class BannerModel {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("link_url")
    private String linkUrl;

    @SerializedName("popup")
    private boolean popup;

    public int getId() { return id; }

    public String getTitle() { return title; }

    public String getImageUrl() { return imageUrl; }

    public String getLinkUrl() { return linkUrl; }

    public boolean isPopup() { return popup; }
}
