package com.renrera.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an ad row in a page of the ad lists. A new instance, with every field null, is
 * the list's loading footer.
 */
public class AllAdvertisesModel {
    @SerializedName("record_id")
    private Integer recordID;
    @SerializedName("ad_title")
    private String adTitle;
    @SerializedName("description")
    private String adDescription;
    @SerializedName("modify_on")
    private String modifyOn;
    @SerializedName("price")
    private String adPrice;
    @SerializedName("city")
    private String city;
    @SerializedName("seller_name")
    private String sellerName;
    @SerializedName("img")
    private String img;
    @SerializedName("ad_type")
    private Integer adType;

    public Integer getRecordID() { return recordID; }
    public String getAdTitle() { return adTitle; }
    public String getAdDescription() { return adDescription; }
    public String getModifyOn() { return modifyOn; }
    public String getAdPrice() { return adPrice; }
    public String getCity() { return city; }
    public String getSellerName() { return sellerName; }
    public String getImg() { return img; }
    public Integer getAdType() { return adType; }
}
