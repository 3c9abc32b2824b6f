/*
 * A paid package offer. It keeps the record id, ads_validity and is_package as ints, and the
 * title, responces, price and discount_price as text.
 */
package com.renrera.app.models;

public class PremiumPackageModel {
    private int recordId;
    /**
     * An int that reads 0 until set; nothing here converts it to a date or duration.
     */
    private int ads_validity;
    private int is_package;
    private String title;
    private String responces;
    /**
     * Both prices are Strings, and nothing here compares them or computes a difference.
     */
    private String price;
    private String discount_price;

    public int getRecordId() { return recordId; }
    public void setRecordId(int recordId) { this.recordId = recordId; }
    public int getAds_validity() { return ads_validity; }
    public void setAds_validity(int ads_validity) { this.ads_validity = ads_validity; }
    public void setIs_package(int is_package) { this.is_package = is_package; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getResponces() { return responces; }
    public void setResponces(String responces) { this.responces = responces; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getDiscount_price() { return discount_price; }
    public void setDiscount_price(String discount_price) { this.discount_price = discount_price; }
}
