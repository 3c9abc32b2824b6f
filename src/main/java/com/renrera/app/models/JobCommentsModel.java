/*
 * Adds a comment id and its job's id to PostModel's author, text and date fields.
 */
package com.renrera.app.models;

/**
 * A comment on a job.
 */
public class JobCommentsModel extends PostModel {
    private int commentID;
    private int jobID;

    public void setCommentID(int commentID) { this.commentID = commentID; }
    public void setJobID(int jobID) { this.jobID = jobID; }
}
