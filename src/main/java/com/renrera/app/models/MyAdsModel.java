/*
 * Holds one ad as plain String fields, set one by one through setters. AllFeaturedModel extends it
 * with category and seller details. Every value is text, including ids, price, views and
 * coordinates, so any number must be parsed by the caller. There is no constructor, so each field
 * is null until set.
 */
package com.renrera.app.models;

/**
 * An ad row of the ad lists (my ads, favourites, a seller's ads, search).
 */
public class MyAdsModel {
    /**
     * recordId and adID are separate fields with their own setters; neither is derived from the
     * other.
     */
    private String recordId;
    private String sellerID;
    private String adID;
    private String categoryId;
    private String adType;
    private String adTitle;
    /**
     * Price is text as given, so this class does no formatting or arithmetic on it.
     */
    private String adPrice;
    private String adDescription;
    private String notifyMe;
    private String markFeatured;
    private String createdOn;
    private String modifyOn;
    private String views;
    /**
     * Read back through getStatues exactly as stored; nothing here maps it to a fixed set of
     * values.
     */
    private String statues;
    /**
     * Latitude and longitude are two separate Strings, unlike the single latLng field of
     * EngineerModel.
     */
    private String lat;
    private String lng;
    /**
     * One image reference per ad, stored as given.
     */
    private String img;

    public String getRecordId() { return recordId; }
    public void setRecordId(String recordId) { this.recordId = recordId; }
    public void setSellerID(String sellerID) { this.sellerID = sellerID; }
    public String getAdID() { return adID; }
    public void setAdID(String adID) { this.adID = adID; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getAdType() { return adType; }
    public void setAdType(String adType) { this.adType = adType; }
    public String getAdTitle() { return adTitle; }
    public void setAdTitle(String adTitle) { this.adTitle = adTitle; }
    public String getAdPrice() { return adPrice; }
    public void setAdPrice(String adPrice) { this.adPrice = adPrice; }
    public String getAdDescription() { return adDescription; }
    public void setAdDescription(String adDescription) { this.adDescription = adDescription; }
    public void setNotifyMe(String notifyMe) { this.notifyMe = notifyMe; }
    public void setMarkFeatured(String markFeatured) { this.markFeatured = markFeatured; }
    public void setCreatedOn(String createdOn) { this.createdOn = createdOn; }
    public String getModifyOn() { return modifyOn; }
    public void setModifyOn(String modifyOn) { this.modifyOn = modifyOn; }
    public void setViews(String views) { this.views = views; }
    public String getStatues() { return statues; }
    public void setStatues(String statues) { this.statues = statues; }
    public void setLat(String lat) { this.lat = lat; }
    public void setLng(String lng) { this.lng = lng; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
}
