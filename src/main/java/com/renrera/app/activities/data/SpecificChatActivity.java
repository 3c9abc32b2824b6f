/*
 * Shows the chat thread about one ad between the signed-in user and another user, and sends new
 * messages to it. getExtraIntents reads the ad and user ids from the launching intent and starts
 * GetChats. GetChats posts a chat request through the shared Volley queue, and its listener passes
 * the JSON to getResponse. getResponse rebuilds chatMessages and populateList swaps them into the
 * ChatView. Typing a message calls sendUserMessage. When the server reports success,
 * getMessageResponse runs GetChats again, so the whole thread is reloaded rather than appended to.
 * The senderId and receiverID fields are shared between these steps: each parse overwrites them,
 * and the next fetch and send read them.
 */
package com.renrera.app.activities.data;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.intentservice.chatui.ChatView;
import co.intentservice.chatui.models.ChatMessage;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ParseError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecificChatActivity extends AppCompatActivity {

    Toolbar toolbar;
    ChatView chatView;
    TextView errorFound, toolbarTitle;
    LinearLayout linearTapToRetry;
    ProgressBar progressBar;
    ProgressBar loadingChats;
    ImageView reloadChat;
    String TAG = "ChatActivity";
    String senderName, date, message, format;
    /**
     * senderId and receiverID start out as the launching extras. Every message parsed in
     * getResponse overwrites them, so the values left by the last message are what the next
     * GetChats and sendUserMessage post.
     */
    int adID, senderId, receiverID,messageSenderID;
    ChatMessage chatMessage;
    ArrayList<ChatMessage> chatMessages;
    long time = 0;
    /**
     * receiverTag and the typing listener below hold no behaviour; ChatView only needs the
     * listener instance.
     */
    int receiverTag = 0;
    ChatMessage.Type type;
    String senderTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Helpers.mainDirections(this);
        setContentView(R.layout.activity_specific_chat);

        toolbar = findViewById(R.id.toolbarChat);
        chatView = findViewById(R.id.chat_view);
        errorFound = findViewById(R.id.tv_errorFound);
        toolbarTitle = findViewById(R.id.tv_chatTitle);
        linearTapToRetry = findViewById(R.id.ll_tapToRetry);
        reloadChat = findViewById(R.id.iv_reloadChat);
        progressBar = findViewById(R.id.pb_loadingProgress);
        loadingChats = findViewById(R.id.pb_loadingChat);
        progressBar.setVisibility(View.VISIBLE);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Runs after the views are bound because it writes the toolbar title and may show the
        // retry row; it also starts the first fetch.
        getExtraIntents();

        // The text is only queued for sending here; the visible thread is replaced by the server's
        // copy once getMessageResponse sees success and reloads.
        chatView.setOnSentMessageListener(new ChatView.OnSentMessageListener() {
            @Override
            public boolean sendMessage(ChatMessage message) {
                //perform actual message sending
                sendUserMessage(message.getMessage());
                return true;
            }
        });

        chatMessages = new ArrayList<>();

        chatView.setTypingListener(new ChatView.TypingListener() {
            @Override
            public void userStartedTyping() {

            }

            @Override
            public void userStoppedTyping() {

            }
        });

        // The reload icon and the retry row both start a fresh GetChats with whatever ids the
        // fields currently hold.
        reloadChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new GetChats().execute();
            }
        });
        linearTapToRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new GetChats().execute();
            }
        });

    }

    private void getExtraIntents() {

        // Missing keys fall back to "" or 0. With no extras bundle at all nothing is fetched, and
        // a later retry tap will post ids of 0.
        if (getIntent().getExtras() != null) {
            toolbarTitle.setText(getIntent().getExtras().getString(Constant.ad_title, ""));
            senderName = getIntent().getExtras().getString(Constant.sender_name, "");
            adID = getIntent().getExtras().getInt(Constant.ad_id, 0);
            receiverID = getIntent().getExtras().getInt(Constant.receiver_id, 0);
            senderId = getIntent().getExtras().getInt(Constant.sender_id, 0);

            Log.d(TAG, "getExtraIntents: ChatExtraIntent " + senderId + " " + receiverID);
            Log.d(TAG, "getExtraIntents: ChatExtraIntent " + adID + " " + senderName);
            Log.d(TAG, "getExtraIntents: ChatExtraIntent " + getIntent().getExtras().getString(Constant.ad_title, ""));
            new GetChats().execute();
        } else {
            linearTapToRetry.setVisibility(View.VISIBLE);
            errorFound.setVisibility(View.VISIBLE);
            errorFound.setText(getString(R.string.textNoChats));
        }
    }

    /**
     * Nothing changes on screen unless the JSON has the all_ads key and success equals 1. Any
     * other reply leaves the previous thread in place with no message. A missing success key, or a
     * malformed entry, throws JSONException, which is only printed, so populateList is skipped for
     * the whole reply.
     */
    private void getResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has(Constant.all_ads)) {

                // The array is read before success is checked, so an all_ads value that is not an
                // array throws even when success is not 1.
                JSONArray jsonArray = jsonObject.getJSONArray(Constant.all_ads);
                if (jsonObject.getInt(Constant.success)==1) {

                    chatMessages = new ArrayList<>();
                    chatMessages.clear();
                    loadingChats.setVisibility(View.GONE);
                    reloadChat.setVisibility(View.VISIBLE);
                    errorFound.setVisibility(View.GONE);
                    linearTapToRetry.setVisibility(View.GONE);

                    Log.d(TAG, "getResponse: chats getResponse "+jsonArray.length());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject messageObject = jsonArray.getJSONObject(i);

                        messageSenderID = messageObject.getInt(Constant.sender_id);

                        // Compares against the static MainActivity.userID, so an entry is drawn as
                        // SENT only when its sender is the signed-in user.
                        if (messageSenderID== MainActivity.userID){

                            //sender is the active user
                            senderId = MainActivity.userID;
                            receiverID = messageObject.getInt(Constant.receiver_id);
                            type = ChatMessage.Type.SENT;
                            senderTag = MainActivity.userName;

                        }else {

                            // For a received message the two ids from the server are swapped. For
                            // a message addressed to the user, senderId therefore becomes the user
                            // again and receiverID the other party, the same shape the SENT branch
                            // leaves.
                            senderId = messageObject.getInt(Constant.receiver_id);
                            receiverID = messageObject.getInt(Constant.sender_id);
                            type = ChatMessage.Type.RECEIVED;
                            senderTag = senderName;

                        }

                        Log.d(TAG, "getResponse: chats ID "+senderId+" "+MainActivity.userID);

                        // The date string must match this pattern for Helpers.convertLongDate; the
                        // result becomes the ChatMessage timestamp.
                        format = "yyyy-MM-dd HH:mm:ss";
                        date = messageObject.getString(Constant.date);
                        time = Helpers.convertLongDate(SpecificChatActivity.this,format,date);
                        message = messageObject.getString(Constant.message);

                        // senderTag is MainActivity.userName for the user's own messages and the
                        // senderName extra for the other side.
                        chatMessage = new ChatMessage(message, time, type, senderTag);

                        chatMessages.add(chatMessage);

                    }

                    // The view is refreshed only after the whole array has been parsed, so one bad
                    // entry aborts the refresh.
                    populateList();
                    
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void populateList() {
        //clear old items to avoid duplications
        chatView.clearMessages();
        //add message list to the chat view
        chatView.addMessages(chatMessages);

    }
    /**
     * Posts one outgoing message. The sender_id parameter is always MainActivity.userID, not the
     * senderId field, while receiverID comes from the last parse or the extras.
     */
    private void sendUserMessage(final String userMessage) {

        final SimpleMultiPartRequest simpleRequest = new SimpleMultiPartRequest(Request.Method.POST,
                Urls.mainUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: sendChat: " + response);
                getMessageResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                int message;

                // NoConnectionError is tested before NetworkError because in Volley it is a
                // subclass of NetworkError; in the reverse order it would show the generic network
                // text. Unmatched errors fall back to the no-connection text.
                if (error instanceof TimeoutError) {
                    message = R.string.timeOutConnection;
                } else if (error instanceof AuthFailureError) {
                    message = R.string.authFailureError;
                } else if (error instanceof ServerError) {
                    message = R.string.serverError;
                } else if (error instanceof NoConnectionError) {
                    message = R.string.noInternetConnection;
                } else if (error instanceof NetworkError) {
                    message = R.string.networkError;
                } else if (error instanceof ParseError) {
                    message = R.string.parseError;
                } else {

                    message = R.string.noInternetConnection;

                }

                Toast.makeText(SpecificChatActivity.this, "" + getString(message), Toast.LENGTH_SHORT).show();

            }
        });
        // Caching is turned off so a repeated POST with the same parameters always reaches the
        // server.
        simpleRequest.setShouldCache(false);
        // The action parameter picks the server operation: user_chat here for sending, chat in
        // GetChats for reading.
        simpleRequest.addStringParam(Constant.action, Urls.user_chat);

        //the sender is the user
        simpleRequest.addStringParam(Constant.sender_id, "" + MainActivity.userID);
        //the receiver is the other user
        simpleRequest.addStringParam(Constant.receiver_id, "" + receiverID);

        simpleRequest.addStringParam(Constant.ad_id, "" + adID);
        simpleRequest.addStringParam(Constant.message, userMessage);

        // The request runs asynchronously in the app-wide queue and this method returns at once;
        // the outcome arrives only through the two listeners above.
        SingletonRequestQueue.getInstance(this.getApplicationContext()).addToRequestQueue(simpleRequest);

    }

    private void getMessageResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            // Reloading the thread after success is what makes the server's stored copy replace
            // the local view. A success value other than 1 shows a toast, and a missing key is
            // only printed.
            if (jsonObject.getInt(Constant.success)==1){

                //go get the chat again
                new GetChats().execute();

                chatView.requestFocus();
            }else {
                //here is an error
                Toast.makeText(SpecificChatActivity.this, ""+getString(R.string.textErrorMessageChat), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this screen; every item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //get chats asynchronously
    private class GetChats extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingChats.setVisibility(View.VISIBLE);
            reloadChat.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            final SimpleMultiPartRequest simpleRequest = new SimpleMultiPartRequest(Request.Method.POST,
                    Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: chats " + response);

                    // Also hides the full-screen progress bar that onCreate made visible, so it
                    // stays up until the first reply or error.
                    if (progressBar != null) {
                        loadingChats.setVisibility(View.GONE);
                        reloadChat.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                    getResponse(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (progressBar != null) {
                        loadingChats.setVisibility(View.GONE);
                        reloadChat.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                    int message;

                    if (error instanceof TimeoutError) {
                        message = R.string.timeOutConnection;
                    } else if (error instanceof AuthFailureError) {
                        message = R.string.authFailureError;
                    } else if (error instanceof ServerError) {
                        message = R.string.serverError;
                    } else if (error instanceof NoConnectionError) {
                        message = R.string.noInternetConnection;
                    } else if (error instanceof NetworkError) {
                        message = R.string.networkError;
                    } else if (error instanceof ParseError) {
                        message = R.string.parseError;
                    } else {
                        message = R.string.noInternetConnection;
                    }
                    // Fetch failures show a dialog, while send failures above use a toast.
                    Dialogs.showMessage(SpecificChatActivity.this, message, 0);

                }
            });

            simpleRequest.setShouldCache(false);
            simpleRequest.addStringParam(Constant.action, Urls.chat);
            simpleRequest.addStringParam(Constant.receiver_id, "" + receiverID);
            // The ids come from the fields, which the previous getResponse may have swapped since
            // the extras were read.
            simpleRequest.addStringParam(Constant.sender_id, "" + senderId);
            simpleRequest.addStringParam(Constant.ad_id, "" + adID);

            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(simpleRequest);

            return null;
        }


    }

}
