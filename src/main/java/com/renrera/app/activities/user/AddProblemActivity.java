/*
 * Lets a user report a problem with a title and a description and sends it to the server. The
 * button handler validates both fields and starts SendRequest, which shows a blocking progress
 * dialog and queues a multipart POST on the shared Volley queue. The Volley listeners dismiss the
 * dialog and either map the error to a message or pass the body to getInfoResponse, which closes
 * the screen on success.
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

public class AddProblemActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText addProblemTitle, addProblemDescription;
    ProgressDialog progressDialog;
    FancyButton buttonAddProblem;

    String TAG = AddProblemActivity.class.getSimpleName();
    /**
     * Filled from the text fields on each tap and read later when the request is built; both start
     * as "".
     */
    String problemTitle = "", problemDescription = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helpers.mainDirections(AddProblemActivity.this);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_add_problem);

        toolbar = findViewById(R.id.toolbarAddProblem);

        addProblemDescription = findViewById(R.id.et_addProblemDescription);
        addProblemTitle = findViewById(R.id.et_addProblemTitle);
        buttonAddProblem = findViewById(R.id.btn_addProblem);

        // Cannot be closed by back or an outside touch, so only the response and error listeners
        // remove it, which also blocks repeat taps while a request is pending.
        progressDialog = new ProgressDialog(AddProblemActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.pleaseWait));

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        buttonAddProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on every tap so the request always carries the current text.
                problemTitle = addProblemTitle.getText().toString();
                problemDescription = addProblemDescription.getText().toString();
                // Title is checked before description and only the first failure is reported;
                // isEmpty does not trim, so text of only spaces is accepted.
                if (problemTitle.isEmpty()) {
                    YoYo.with(Techniques.Shake).duration(100).playOn(addProblemTitle);
                    addProblemTitle.requestFocus();
                    addProblemTitle.setError(getString(R.string.textAddProblemTitle));
                } else if (problemDescription.isEmpty()) {
                    YoYo.with(Techniques.Shake).duration(100).playOn(addProblemDescription);
                    addProblemDescription.requestFocus();
                    addProblemDescription.setError(getString(R.string.textAddProblemDescription));
                } else {
                    // Each valid tap starts a new task; no other guard against repeats exists
                    // besides the modal dialog.
                    new SendRequest().execute();
                }
            }
        });
    }


    /**
     * onPreExecute shows the dialog on the UI thread; doInBackground just builds and enqueues the
     * request and returns right away. The actual result comes back through the Volley listeners on
     * the main thread, so the dialog is dismissed there rather than in onPostExecute.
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
                            // Cancelled before parsing so the dialog never outlives the reply,
                            // even when parsing fails.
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
                            // NoConnectionError must be tested before NetworkError because in
                            // Volley it extends NetworkError; an unlisted error type falls back to
                            // the no-connection message.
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
                            Dialogs.showMessage(AddProblemActivity.this, message, Toast.LENGTH_SHORT);
                        }
                    });
            // Every submission hits the network instead of a stored reply.
            request.setShouldCache(false);

            request.addStringParam(Constant.action, Urls.addUserProblem);
            // The "" prefix turns the static value into text whatever its type; a null reference
            // becomes "null".
            request.addStringParam(Constant.user_id, "" + MainActivity.userID);
            request.addStringParam(Constant.user_name, "" + MainActivity.userName);
            request.addStringParam(Constant.title, problemTitle);
            request.addStringParam(Constant.description, problemDescription);
            // Network work happens on Volley's threads; this line only queues the request.
            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(request);

            return null;
        }
    }

    /**
     * A success value of 1 clears both fields, shows a toast and closes after 1000 ms. Any other
     * value, malformed JSON or a missing success field shows the failure toast and keeps the input
     * for a retry.
     */
    private void getInfoResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt(Constant.success);
            if (success == 1) {
                addProblemTitle.setText("");
                addProblemDescription.setText("");
                Toast.makeText(AddProblemActivity.this, getString(R.string.textProblemSuccess), Toast.LENGTH_SHORT).show();
                // The Handler is created on the main thread, where the listener runs, and closes
                // the screen 1000 ms after the success toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);

            } else {
                Toast.makeText(AddProblemActivity.this, getString(R.string.textProblemFailed), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(AddProblemActivity.this, getString(R.string.textProblemFailed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; super is still called and its result returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
