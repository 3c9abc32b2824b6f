/*
 * Extends MyAdsModel with seven String fields for the ad's category and seller, each set on its
 * own by the caller. There is no constructor, so any field not set stays null. Only city and
 * sellerName have getters in this class, and the ad fields come from the parent.
 */
package com.renrera.app.models;

/**
 * A featured ad row: the ad row plus its category and seller details.
 */
public class AllFeaturedModel extends MyAdsModel {
    private String mainCategory;
    private String categoryName;
    private String mainCategoryName;
    private String city;
    private String sellerName;
    private String sellerPhone;
    private String userTypeApproved;

    public void setMainCategory(String mainCategory) { this.mainCategory = mainCategory; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public void setMainCategoryName(String mainCategoryName) { this.mainCategoryName = mainCategoryName; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getSellerName() { return sellerName; }
    public void setSellerName(String sellerName) { this.sellerName = sellerName; }
    public void setSellerPhone(String sellerPhone) { this.sellerPhone = sellerPhone; }
    public void setUserTypeApproved(String userTypeApproved) { this.userTypeApproved = userTypeApproved; }
}
