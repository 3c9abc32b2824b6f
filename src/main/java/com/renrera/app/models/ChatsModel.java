/*
 * Holds one conversation as fields filled through setters. It keeps the ids of the chat, reply,
 * both users and the ad, the message, several status values as ints, and display text for the row.
 * There is no constructor, so int fields read 0 and String fields read null until they are set.
 */
package com.renrera.app.models;

/**
 * A conversation row of the chats list.
 */
public class ChatsModel {
    private int chatID;
    private int replyID;
    private int senderID;
    private int receiverID;
    private int adID;
    private String message;
    private int status;
    private int trashStatus;
    /**
     * favouritStaus and favouritStausSender are stored apart, as are trashSender and
     * trashReceiver, so each can hold a different value for the same chat.
     */
    private int favouritStaus;
    private int favouritStausSender;
    /**
     * Kept as a String exactly as set; nothing here parses it.
     */
    private String date;
    private int blockStatus;
    private int trashSender;
    private int trashReceiver;
    /**
     * A plain int count, 0 until set; nothing here increments it.
     */
    private int unReadCount;
    /**
     * Separate from message. Neither setter touches the other field.
     */
    private String latestMessage;
    private String senderName;
    private String adTitle;
    private String adImage;

    public void setChatID(int chatID) { this.chatID = chatID; }
    public void setReplyID(int replyID) { this.replyID = replyID; }
    public int getSenderID() { return senderID; }
    public void setSenderID(int senderID) { this.senderID = senderID; }
    public int getReceiverID() { return receiverID; }
    public void setReceiverID(int receiverID) { this.receiverID = receiverID; }
    public int getAdID() { return adID; }
    public void setAdID(int adID) { this.adID = adID; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public void setStatus(int status) { this.status = status; }
    public void setTrashStatus(int trashStatus) { this.trashStatus = trashStatus; }
    public void setFavouritStaus(int favouritStaus) { this.favouritStaus = favouritStaus; }
    public void setFavouritStausSender(int favouritStausSender) { this.favouritStausSender = favouritStausSender; }
    public void setDate(String date) { this.date = date; }
    public void setBlockStatus(int blockStatus) { this.blockStatus = blockStatus; }
    public void setTrashSender(int trashSender) { this.trashSender = trashSender; }
    public void setTrashReceiver(int trashReceiver) { this.trashReceiver = trashReceiver; }
    public void setUnReadCount(int unReadCount) { this.unReadCount = unReadCount; }
    public void setLatestMessage(String latestMessage) { this.latestMessage = latestMessage; }
    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }
    public String getAdTitle() { return adTitle; }
    public void setAdTitle(String adTitle) { this.adTitle = adTitle; }
    public String getAdImage() { return adImage; }
    public void setAdImage(String adImage) { this.adImage = adImage; }
}
