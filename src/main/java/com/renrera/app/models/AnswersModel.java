/*
 * Holds an answer. It adds ids, like and dislike counts and a reply list to the author, text and
 * date fields inherited from PostModel.
 */
package com.renrera.app.models;

import java.util.ArrayList;

/**
 * An answer to a problem, with its replies.
 */
public class AnswersModel extends PostModel {
    private int answerID;
    private int questionID;
    /**
     * Likes and dislikes are kept as text, so nothing here adds to them as numbers.
     */
    private String likes;
    private String dislikes;
    /**
     * Null until setReplyModels is called. The getter returns this same list, so a caller that
     * adds to it changes the answer's replies.
     */
    private ArrayList<ReplyModel> replyModels;

    public int getAnswerID() { return answerID; }
    public void setAnswerID(int answerID) { this.answerID = answerID; }
    public int getQuestionID() { return questionID; }
    public void setQuestionID(int questionID) { this.questionID = questionID; }
    public String getLikes() { return likes; }
    public void setLikes(String likes) { this.likes = likes; }
    public String getDislikes() { return dislikes; }
    public void setDislikes(String dislikes) { this.dislikes = dislikes; }
    public ArrayList<ReplyModel> getReplyModels() { return replyModels; }
    public void setReplyModels(ArrayList<ReplyModel> replyModels) { this.replyModels = replyModels; }
}
