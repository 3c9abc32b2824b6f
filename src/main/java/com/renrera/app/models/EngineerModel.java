/*
 * Holds one job as set by the caller: the ids of the job and its poster, the poster's name, title,
 * category, phone, description, position text, creation time and a comment count. There is no
 * constructor, so unset ints read 0 and unset Strings read null.
 */
package com.renrera.app.models;

/**
 * A job row.
 */
public class EngineerModel {
    private int id;
    private int userId;
    private String usernName;
    private String title;
    private String category;
    private String phone;
    private String description;
    /**
     * One String holds both coordinates; nothing here splits or checks it.
     */
    private String latLng;
    /**
     * Kept as the text given, without parsing.
     */
    private String createdAt;
    /**
     * An int count, 0 until setComments is called.
     */
    private int comments;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getUsernName() { return usernName; }
    public void setUsernName(String usernName) { this.usernName = usernName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getLatLng() { return latLng; }
    public void setLatLng(String latLng) { this.latLng = latLng; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public void setComments(int comments) { this.comments = comments; }
}
