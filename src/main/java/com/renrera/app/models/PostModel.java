/*
 * Shared base of ProblemModel, AnswersModel, ReplyModel and JobCommentsModel. Each subclass adds
 * its own ids, and these four fields carry the author, text and time that every post has.
 */
package com.renrera.app.models;

/**
 * Shared fields of the user posts: problems, answers, replies and job comments.
 */
public class PostModel {
    /**
     * An int that reads 0 until setUserId is called.
     */
    private int userId;
    private String userName;
    private String description;
    /**
     * Kept as the text given, without parsing.
     */
    private String createdAt;

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
}
