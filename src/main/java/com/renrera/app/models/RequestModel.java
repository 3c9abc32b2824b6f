/*
 * Holds a request's ids, title, times, int status and user type, plus the phone and offerdBy text
 * shown with it. Every value comes through a setter, so unset ints read 0 and unset Strings read
 * null.
 */
package com.renrera.app.models;

/**
 * A wanted request row.
 */
public class RequestModel {
    private int recordID;
    private int userID;
    private String title;
    /**
     * The creation and modification times are Strings kept as given; nothing here parses or orders
     * them.
     */
    private String createdOn;
    private String modifyOn;
    /**
     * An int read back through getStatus exactly as stored, 0 until set.
     */
    private int status;
    private String sellerPhone;
    private String offerdBy;
    private int userType;

    public void setRecordID(int recordID) { this.recordID = recordID; }
    public void setUserID(int userID) { this.userID = userID; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setCreatedOn(String createdOn) { this.createdOn = createdOn; }
    public String getModifyOn() { return modifyOn; }
    public void setModifyOn(String modifyOn) { this.modifyOn = modifyOn; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getSellerPhone() { return sellerPhone; }
    public void setSellerPhone(String sellerPhone) { this.sellerPhone = sellerPhone; }
    public String getOfferdBy() { return offerdBy; }
    public void setOfferdBy(String offerdBy) { this.offerdBy = offerdBy; }
    public void setUserType(int userType) { this.userType = userType; }
}
