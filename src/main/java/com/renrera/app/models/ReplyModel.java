package com.renrera.app.models;

/**
 * A reply to an answer.
 */
public class ReplyModel extends PostModel {
    private int replyID;

    public void setReplyID(int replyID) { this.replyID = replyID; }
}
