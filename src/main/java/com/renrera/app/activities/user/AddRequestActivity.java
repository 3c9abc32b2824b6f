/*
 * Lets a user submit a request consisting of a single address typed into one field. The button
 * handler rejects an empty address or starts SendRequest, which shows a blocking progress dialog
 * and queues a multipart POST with only the action, user id and address. The Volley listeners
 * dismiss the dialog; errors are mapped to a message, and a reply goes to getInfoResponse, which
 * closes the screen on success.
 */
package com.renrera.app.activities.user;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.volley.SingletonRequestQueue;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRequestActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText addRequestAddress;
    ProgressDialog progressDialog;
    FancyButton buttonAddRequest;

    String TAG = AddRequestActivity.class.getSimpleName();
    /**
     * Set from the field on each tap and read when the request is built.
     */
    String requestAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helpers.mainDirections(AddRequestActivity.this);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_add_request);

        toolbar = findViewById(R.id.toolbarAddRequest);

        addRequestAddress = findViewById(R.id.et_addRequestAddress);
        buttonAddRequest = findViewById(R.id.btn_addRequest);

        // Not cancelable by back or an outside touch, so it stays until a listener cancels it and
        // keeps the button from being tapped again mid-request.
        progressDialog = new ProgressDialog(AddRequestActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.pleaseWait));

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Reads the address on each tap; an empty one shakes the field, focuses it and shows an
        // inline error instead of sending.
        buttonAddRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAddress = addRequestAddress.getText().toString();
                // isEmpty does not trim, so an address of only spaces is sent.
                if (requestAddress.isEmpty()) {
                    YoYo.with(Techniques.Shake).duration(100).playOn(addRequestAddress);
                    addRequestAddress.requestFocus();
                    addRequestAddress.setError(getString(R.string.inputAddressCanNotEmpty));
                } else {
                    // Every valid tap starts a new task.
                    new SendRequest().execute();
                }
            }
        });
    }


    /**
     * onPreExecute shows the dialog on the UI thread and doInBackground only queues the Volley
     * request, returning at once. The outcome is delivered later to the listeners on the main
     * thread, so the dialog is dismissed there and not in onPostExecute.
     */
    private class SendRequest extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            SimpleMultiPartRequest request = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse: User Info " + response);
                            // Dismissed before parsing so it is gone even if the reply cannot be
                            // read.
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            getInfoResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            int message;
                            // NoConnectionError comes before NetworkError since in Volley it is a
                            // NetworkError subclass; reversing them would hide the more specific
                            // message. Unlisted types show the no-connection text.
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
                            Dialogs.showMessage(AddRequestActivity.this, message, Toast.LENGTH_SHORT);
                        }
                    });
            // Each send goes to the network rather than reusing a stored reply.
            request.setShouldCache(false);

            // The address is sent in the title field
            request.addStringParam(Constant.action, Urls.addUserRequest);
            // Only the action, user id and address are sent; no name or phone goes with this
            // request.
            request.addStringParam(Constant.user_id, "" + MainActivity.userID);
            request.addStringParam(Constant.title, requestAddress);
            // Volley performs the network call on its own threads; this only adds the request to
            // the shared queue.
            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(request);

            return null;
        }
    }

    /**
     * A success value of 1 shows a toast and closes after 2000 ms. The field is not cleared, since
     * the screen is closing. Any other value, or a reply that is not the expected JSON, shows the
     * failure toast and keeps the address for a retry.
     */
    private void getInfoResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt(Constant.success);
            if (success == 1) {
                Toast.makeText(AddRequestActivity.this, getString(R.string.textRequestSuccess), Toast.LENGTH_SHORT).show();
                // Runs on the main thread where the listener is called, closing the screen 2000 ms
                // after the success toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);

            } else {
                Toast.makeText(AddRequestActivity.this, getString(R.string.textRequestFailed), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(AddRequestActivity.this, getString(R.string.textRequestFailed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, and super is still called for its return
        // value.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
