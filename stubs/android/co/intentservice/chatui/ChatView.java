// Stand-in for the chat-ui library's co.intentservice.chatui.ChatView: a scrolling list of message
// bubbles (sent ones at the end side, received ones at the start side with the sender's name) above
// an input field and a send button. A non-empty typed text goes to the OnSentMessageListener; when
// it returns true the message is added to the list and the input cleared.
package co.intentservice.chatui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import co.intentservice.chatui.models.ChatMessage;

public class ChatView extends LinearLayout {

    public interface OnSentMessageListener {
        boolean sendMessage(ChatMessage chatMessage);
    }

    public interface TypingListener {
        void userStartedTyping();

        void userStoppedTyping();
    }

    private final ScrollView mScroll;
    private final LinearLayout mMessages;
    private final EditText mInput;
    private OnSentMessageListener mSentListener;
    private TypingListener mTypingListener;
    private boolean mTyping;
    private final Runnable mStoppedTyping = () -> {
        mTyping = false;
        if (mTypingListener != null) mTypingListener.userStoppedTyping();
    };

    public ChatView(Context context) {
        this(context, null);
    }

    /**
     * Attributes from XML go only to LinearLayout here; this stub reads none of the library's own
     * chat attributes, such as bubble colours or the input hint, which the real ChatView applies.
     */
    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroll = new ScrollView(context);
        mMessages = new LinearLayout(context);
        mMessages.setOrientation(VERTICAL);
        mScroll.addView(mMessages);
        addView(mScroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        mInput = new EditText(context);
        mInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mInput.setOnEditorActionListener((v, actionId, event) -> actionId == EditorInfo.IME_ACTION_SEND && send());
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!mTyping && mTypingListener != null) mTypingListener.userStartedTyping();
                mTyping = true;
                removeCallbacks(mStoppedTyping);
                postDelayed(mStoppedTyping, 1500);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ImageButton sendButton = new ImageButton(context);
        sendButton.setImageResource(android.R.drawable.ic_menu_send);
        sendButton.setOnClickListener(v -> send());
        bar.addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sendButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSentMessageListener(OnSentMessageListener listener) {
        mSentListener = listener;
    }

    public void setTypingListener(TypingListener listener) {
        mTypingListener = listener;
    }

    public void addMessages(ArrayList<ChatMessage> messages) {
        for (ChatMessage m : messages) addMessage(m);
    }

    public void clearMessages() {
        mMessages.removeAllViews();
    }

    private boolean send() {
        String text = mInput.getText().toString();
        if (text.trim().isEmpty()) return false;
        ChatMessage message = new ChatMessage(text, System.currentTimeMillis(), ChatMessage.Type.SENT, null);
        if (mSentListener != null && mSentListener.sendMessage(message)) {
            addMessage(message);
            mInput.setText("");
        }
        return true;
    }

    private void addMessage(ChatMessage m) {
        boolean sent = m.getType() == ChatMessage.Type.SENT;
        TextView bubble = new TextView(getContext());
        bubble.setText((sent || m.getSender() == null ? "" : m.getSender() + "\n") + m.getMessage() + "\n" + m.getFormattedTime());
        bubble.setBackgroundColor(sent ? 0xFFDCF8C6 : 0xFFEEEEEE);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        bubble.setPadding(pad, pad, pad, pad);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = sent ? Gravity.END : Gravity.START;
        lp.setMargins(pad, pad / 2, pad, pad / 2);
        mMessages.addView(bubble, lp);
        mScroll.post(() -> mScroll.fullScroll(FOCUS_DOWN));
    }
}
