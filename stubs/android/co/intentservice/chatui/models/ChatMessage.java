// Stand-in for the chat-ui library's co.intentservice.chatui.models.ChatMessage: one message of a
// ChatView, either sent by the user or received from the other side.
package co.intentservice.chatui.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatMessage {

    public enum Type {
        SENT, RECEIVED
    }

    private final String message;
    private final long timestamp;
    private final Type type;
    private final String sender;

    public ChatMessage(String message, long timestamp, Type type, String sender) {
        this.message = message;
        this.timestamp = timestamp;
        this.type = type;
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public Type getType() {
        return type;
    }

    public String getSender() {
        return sender;
    }

    /** "hh:mm a" within the last day, else "dd MMM - hh:mm a". */
    public String getFormattedTime() {
        boolean today = System.currentTimeMillis() - timestamp < 24 * 60 * 60 * 1000L;
        return new SimpleDateFormat(today ? "hh:mm a" : "dd MMM - hh:mm a", Locale.getDefault()).format(new Date(timestamp));
    }
}
