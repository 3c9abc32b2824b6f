/*
 * Shows the user's chats or notifications fetched from the server in a one-column RecyclerView,
 * with an error text and a tap-to-retry row when loading fails. onCreate wires the views, shares
 * the chatsModels list with ChatsAdapter and starts GetChats; the retry row and swipe-to-refresh
 * start it again. GetChats only queues a Volley POST: its success listener passes the raw text to
 * getResponse, which rebuilds chatsModels and calls populateList, while its error listener maps
 * the Volley error type to a message. Visibility of the list, error text and retry row is set by
 * whichever of these runs last.
 */
package com.renrera.app.activities.data;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.renrera.app.adapters.ChatsAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.models.ChatsModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used for displaying the chats by users.
 */

public class ChatActivity extends AppCompatActivity {

    /**
     * Log tag for the response dump in the success listener.
     */
    String TAG = "ChatActivity";
    Toolbar toolbar;
    RecyclerView chatsList;
    SwipeRefreshLayout refreshLayout;
    TextView errorFound;
    LinearLayout linearTapToRetry;
    ProgressBar progressBar;
    TextView toolbarTitle;
    /**
     * Scratch model reused for each JSON entry in getResponse; after a parse it refers to the last
     * entry added.
     */
    ChatsModel chatsModel;
    /**
     * Backing list shared with chatsAdapter; getResponse clears and refills it in place so the
     * adapter keeps the same reference.
     */
    ArrayList<ChatsModel> chatsModels;
    ChatsAdapter chatsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Helpers.mainDirections(this);
        setContentView(R.layout.activity_chat);

        toolbar = findViewById(R.id.toolbarChat);
        refreshLayout = findViewById(R.id.swl_refreshList);
        errorFound = findViewById(R.id.tv_errorFound);
        toolbarTitle = findViewById(R.id.tv_chatTitle);
        chatsList = findViewById(R.id.rv_listChats);
        linearTapToRetry = findViewById(R.id.ll_tapToRetry);
        progressBar = findViewById(R.id.pb_loadingProgress);
        // The spinner shows until the first reply or error arrives; both listeners hide it.
        progressBar.setVisibility(View.VISIBLE);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar here because setSupportActionBar was just called
        // with it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A grid with span count 1 lays rows out like a vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        chatsList.setLayoutManager(layoutManager);

        chatsList.setHasFixedSize(true);
        chatsList.setItemAnimator(new DefaultItemAnimator());
        chatsList.setItemViewCacheSize(20);
        chatsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        chatsModels = new ArrayList<>();
        // The adapter is created now but attached to the RecyclerView only in populateList, so no
        // rows show until a successful parse.
        chatsAdapter = new ChatsAdapter(this, chatsModels);
        // Must run after toolbarTitle is found, since it writes the title text.
        getExtraIntents();

        linearTapToRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap or swipe starts a new task and request; nothing cancels one still in
                // flight.
                new GetChats().execute();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetChats().execute();
            }
        });

        // Initial load when the screen opens.
        new GetChats().execute();
    }

    /**
     * Function used for checking the user if wants chats or notifications
     */
    private void getExtraIntents() {
        // With no extras the title from the layout stays as it is.
        if (getIntent().getExtras() != null) {
            String typeIntent = getIntent().getExtras().getString(Constant.typeIntent, "");
            // Case-insensitive match; any other value gets the notifications title.
            if (typeIntent.equalsIgnoreCase(Constant.typeChat)) {
                toolbarTitle.setText(getString(R.string.title_chats));
            } else {
                toolbarTitle.setText(getString(R.string.title_notifications));
            }
        }
    }

    /**
     * Function used for getting the response as list of chats from web-server
     */
    private class GetChats extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            SimpleMultiPartRequest volleyRequestForChatNotifications = new SimpleMultiPartRequest(com.android.volley.Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: chats " + response);
                    if (progressBar != null) {
                        // The list is hidden before parsing; populateList shows it again only when
                        // entries were parsed.
                        chatsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        // Stops the swipe spinner so a pull-to-refresh does not stay stuck.
                        refreshLayout.setRefreshing(false);
                    }
                    getResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                    // Default message, kept when none of the branches below matches.
                    int errorMessage = R.string.noInternetConnection;
                    // In Volley NoConnectionError is a subclass of NetworkError, so the empty
                    // NoConnectionError branch must stay before the NetworkError test to keep the
                    // no-internet message for it.
                    if (error instanceof TimeoutError) {
                        errorMessage = R.string.timeOutConnection;
                    } else if (error instanceof AuthFailureError) {
                        errorMessage = R.string.authFailureError;
                    } else if (error instanceof ServerError) {
                        errorMessage = R.string.serverError;
                    } else if (error instanceof NoConnectionError) {
                    } else if (error instanceof NetworkError) {
                        errorMessage = R.string.networkError;
                    } else if (error instanceof ParseError) {
                        errorMessage = R.string.parseError;
                    }
                    chatsList.setVisibility(View.GONE);
                    linearTapToRetry.setVisibility(View.VISIBLE);
                    errorFound.setVisibility(View.VISIBLE);
                    // setText with a resource id shows the string for that id.
                    errorFound.setText(errorMessage);

                }
            });
            // Caching is off, so every refresh asks the server again instead of reusing an earlier
            // reply.
            volleyRequestForChatNotifications.setShouldCache(false);
            volleyRequestForChatNotifications.addStringParam(Constant.action, Urls.unread_chat_notifications);
            // Multipart fields are strings, so the user id is turned into text by concatenation.
            volleyRequestForChatNotifications.addStringParam(Constant.receiver_id, "" + MainActivity.userID);
            // The request is sent only once it is added to the shared queue; doInBackground ends
            // right after.
            SingletonRequestQueue.getInstance(ChatActivity.this.getApplicationContext()).addToRequestQueue(volleyRequestForChatNotifications);
            return null;
        }
    }

    /**
     * Function helps in getting the json response from the server which provides the list of
     * different chats or notifications for the user.
     *
     * @param response raw json text returned by the server
     */
    private void getResponse(String response) {
        // A reply without the all_ads key changes nothing on screen. Bad JSON or a missing field
        // throws JSONException: parsing stops there, populateList is skipped and the error text
        // and retry row are shown.
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has(Constant.all_ads)) {
                // all_ads is read before success is checked, so a reply whose all_ads is not an
                // array throws even when success is not 1.
                JSONArray chats = jsonObject.getJSONArray(Constant.all_ads);
                // Only success == 1 replaces the list; a missing success key throws and lands in
                // the catch.
                if (jsonObject.getInt(Constant.success) == 1) {
                    // Cleared before the loop; if an entry fails part way, the entries parsed so
                    // far stay in the list but the adapter is not notified.
                    chatsModels.clear();
                    errorFound.setVisibility(View.GONE);
                    linearTapToRetry.setVisibility(View.GONE);
                    for (int i = 0; i < chats.length(); i++) {
                        // Each listed key must be present with a fitting type, or getInt or
                        // getString throws and the error layout is shown.
                        JSONObject chatObject = chats.getJSONObject(i);
                        chatsModel = new ChatsModel();
                        chatsModel.setChatID(chatObject.getInt(Constant.chat_id));
                        chatsModel.setReplyID(chatObject.getInt(Constant.reply_id));
                        chatsModel.setSenderID(chatObject.getInt(Constant.sender_id));
                        chatsModel.setReceiverID(chatObject.getInt(Constant.receiver_id));
                        chatsModel.setAdID(chatObject.getInt(Constant.ad_id));
                        chatsModel.setMessage(chatObject.getString(Constant.message));
                        chatsModel.setStatus(chatObject.getInt(Constant.status));
                        chatsModel.setTrashStatus(chatObject.getInt(Constant.trash_status));
                        chatsModel.setFavouritStaus(chatObject.getInt(Constant.favourite_status));
                        chatsModel.setFavouritStausSender(chatObject.getInt(Constant.favourite_status_sender));
                        chatsModel.setDate(chatObject.getString(Constant.date));
                        chatsModel.setBlockStatus(chatObject.getInt(Constant.block_status));
                        chatsModel.setTrashSender(chatObject.getInt(Constant.trash_sender));
                        chatsModel.setTrashReceiver(chatObject.getInt(Constant.trash_receiver));
                        chatsModel.setUnReadCount(chatObject.getInt(Constant.unread_count));
                        chatsModel.setLatestMessage(chatObject.getString(Constant.latest_message));
                        chatsModel.setSenderName(chatObject.getString(Constant.sender_name));
                        chatsModel.setAdTitle(chatObject.getString(Constant.ad_title));
                        chatsModel.setAdImage(chatObject.getString(Constant.ad_image));
                        chatsModels.add(chatsModel);
                    }
                    // Example: {"success":1,"all_ads":[]} clears the list, skips the loop, and
                    // populateList then shows the no-chats text.
                    populateList();
                } else if (!jsonObject.getString(Constant.msg).contains("No Chat")) {
                    // Reached when success is not 1 and msg does not contain "No Chat"; a missing
                    // msg key throws instead.
                    chatsList.setVisibility(View.GONE);
                    linearTapToRetry.setVisibility(View.VISIBLE);
                    errorFound.setVisibility(View.VISIBLE);
                    errorFound.setText(getString(R.string.textErrorMessage));
                } else {
                    // Example: {"success":0,"all_ads":[],"msg":"No Chat found"} contains "No Chat"
                    // and lands here, showing the no-chats text with the retry row.
                    chatsList.setVisibility(View.GONE);
                    linearTapToRetry.setVisibility(View.VISIBLE);
                    errorFound.setVisibility(View.VISIBLE);
                    errorFound.setText(getString(R.string.textNoChats));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Same layout as a failed reply, so the user can tap to retry.
            chatsList.setVisibility(View.GONE);
            linearTapToRetry.setVisibility(View.VISIBLE);
            errorFound.setVisibility(View.VISIBLE);
            errorFound.setText(getString(R.string.textErrorMessage));
        }
    }

    /**
     * Function used to display the list of chats or the notifications fetched from the web-server
     */
    private void populateList() {
        // An empty list after a success reply counts as no chats rather than as an error.
        if (chatsModels.size() > 0) {
            chatsList.setVisibility(View.VISIBLE);
            linearTapToRetry.setVisibility(View.GONE);
            errorFound.setVisibility(View.GONE);
        } else {
            chatsList.setVisibility(View.GONE);
            linearTapToRetry.setVisibility(View.VISIBLE);
            errorFound.setVisibility(View.VISIBLE);
            errorFound.setText(getString(R.string.textNoChats));
        }
        // setAdapter attaches the adapter on the first call; on later calls it binds the same
        // adapter again.
        chatsAdapter.notifyDataSetChanged();
        chatsList.setAdapter(chatsAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home, and it closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
