/*
 * Runs a contact form that checks four text fields, posts them as a multipart request through a
 * shared Volley queue and reacts to the JSON reply. A click calls checkInputs, which copies the
 * field texts into the name, mail, subject and message fields; only when all four are non-empty
 * does it start SendMessage, which reads those same fields, so checkInputs must run first. The
 * progress dialog is shown in onPreExecute and closed by whichever Volley listener fires, then
 * getResponse either closes the screen or shows an error dialog.
 */
package com.renrera.app.activities.data;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.renrera.app.R;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.volley.SingletonRequestQueue;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own touch events so the subject and message fields can scroll inside the scrolling
 * parent.
 */
public class SendMessageActivity extends AppCompatActivity implements View.OnTouchListener {


    Toolbar toolbar;
    FancyButton sendMessage;
    EditText inputName, inputMail, inputSubject, inputMessage;
    /**
     * Snapshots of the inputs taken at the last click; they stay untrimmed, so a field holding
     * only spaces counts as filled.
     */
    String name, mail, subject, message;
    ProgressDialog progressDialog;
    String TAG = "ContactUsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the slide animations for this screen as soon as it is created, before the layout is
        // set.
        this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Helpers.mainDirections(this);
        setContentView(R.layout.activity_send_message);

        // Runs after setContentView because the banner view it loads into comes from that layout.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");
        AdView mAdView = findViewById(R.id.publisherAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        toolbar = findViewById(R.id.toolbarSendMessage);
        sendMessage = findViewById(R.id.btn_sendMessage);
        inputName = findViewById(R.id.et_senderName);
        inputMail = findViewById(R.id.et_senderMail);
        inputSubject = findViewById(R.id.et_messageSubject);
        inputMessage = findViewById(R.id.et_messageBody);

        progressDialog = new ProgressDialog(this);
        // The dialog can't be dismissed by touch or back, so it stays up until one of the two
        // Volley listeners cancels it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.pleaseWait));

        // Blank title so the toolbar shows no default label; the up arrow is enabled on the action
        // bar that setSupportActionBar has just installed.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Fonts.applyFontToFancyButton(sendMessage, this);

        // Only these two fields get the touch handler; name and mail are left to default touch
        // handling.
        inputSubject.setOnTouchListener(this);
        inputMessage.setOnTouchListener(this);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkInputs();
            }
        });

    }

    /**
     * Checks the fields in the order name, mail, subject, message and stops at the first empty
     * one, which is shaken, given an error and focused. For example, with name filled but mail and
     * subject empty, only mail is flagged. The request starts only when every field has text.
     */
    private void checkInputs() {
        this.name = inputName.getText().toString();
        this.mail = inputMail.getText().toString();
        this.subject = inputSubject.getText().toString();
        this.message = inputMessage.getText().toString();

        if (this.name.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(100).playOn(inputName);
            inputName.setError(getString(R.string.inputNameCanNotEmpty));
            inputName.requestFocus();
        } else if (this.mail.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(100).playOn(inputMail);
            inputMail.setError(getString(R.string.inputMailCanNotEmpty));
            inputMail.requestFocus();
        } else if (this.subject.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(100).playOn(inputSubject);
            inputSubject.setError(getString(R.string.inputSubjectCanNotEmpty));
            inputSubject.requestFocus();
        } else if (this.message.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(100).playOn(inputMessage);
            inputMessage.setError(getString(R.string.inputMessageCanNotEmpty));
            inputMessage.requestFocus();
        } else {
            new SendMessage().execute();
        }
    }

    /**
     * Only a success value of exactly 1 shows the toast and closes the screen; any other value
     * shows an error dialog and keeps the inputs, as does a reply that is not JSON or lacks the key.
     */
    private void getResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt(Constant.success) == 1) {
                Toast.makeText(this, "" + this.getString(R.string.textSuccessMessage), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Dialogs.showMessage(SendMessageActivity.this, R.string.textErrorMessage, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Dialogs.showMessage(SendMessageActivity.this, R.string.textErrorMessage, 0);
        }
    }

    // Lets the multi-line fields scroll on their own instead of the parent taking the touch
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.et_messageSubject || view.getId() == R.id.et_messageBody) {
            // While a finger is down on the field, the parent is told not to take the gesture, so
            // the text scrolls rather than the page.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    // On lift the parent is allowed to intercept again, so later touches elsewhere
                    // still scroll the page.
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // Returning false leaves the event to the EditText itself, so focus and cursor placement
        // still work.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The task only builds and enqueues the request; Volley does the network work, and its
     * listeners run on the main thread, where touching the dialog and views is allowed.
     */
    private class SendMessage extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null)
                progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // POSTs to Urls.mainUrl, with one listener for a reply and one for any failure.
            SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse: chats " + response);

                            // The dialog is cancelled before getResponse so it is gone whether the
                            // screen finishes or an error dialog follows.
                            if (progressDialog != null)
                                progressDialog.cancel();
                            getResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progressDialog != null)
                                progressDialog.cancel();

                            // Falls back to the no-connection message for any error type not
                            // matched below.
                            int errorText = R.string.noInternetConnection;

                            if (error instanceof TimeoutError) {
                                errorText = R.string.timeOutConnection;
                            } else if (error instanceof AuthFailureError) {
                                errorText = R.string.authFailureError;
                            } else if (error instanceof ServerError) {
                                errorText = R.string.serverError;
                            } else if (error instanceof NoConnectionError) {
                                errorText = R.string.noInternetConnection;
                            } else if (error instanceof NetworkError) {
                                errorText = R.string.networkError;
                            } else if (error instanceof ParseError) {
                                errorText = R.string.parseError;
                            }

                            Dialogs.showMessage(SendMessageActivity.this, errorText, 0);
                        }
                    });

            // Caching is off so each submit reaches the server rather than reusing an earlier
            // reply.
            simpleMultiPartRequest.setShouldCache(false);

            // The action value Urls.contactus goes with the four values that checkInputs stored.
            simpleMultiPartRequest.addStringParam(Constant.action, Urls.contactus);
            simpleMultiPartRequest.addStringParam(Constant.name, name);
            simpleMultiPartRequest.addStringParam(Constant.email_id, mail);
            simpleMultiPartRequest.addStringParam(Constant.subject, subject);
            simpleMultiPartRequest.addStringParam(Constant.message, message);


            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(simpleMultiPartRequest);

            // Returns at once; the reply arrives later through the listeners, not through this
            // task.
            return null;
        }
    }
}
