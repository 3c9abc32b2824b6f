/*
 * Verifies a one-time code for the user whose id arrives in the launching intent, and starts a
 * 30-second countdown at the end of which the resend link is enabled. Submitting the text field
 * runs sendRequest, whose Volley callback passes the JSON reply to getResponse; on success the
 * user id and a logged-in flag go into SplashActivity's shared preferences and MainActivity
 * replaces the task. The resend link runs sendCodeAgainRequest, whose reply goes to
 * getResendCodeResponse, which restarts MyCountDownTimer. Both requests share one non-cancelable
 * progress dialog, shown before queueing and closed in either callback, and both send userID,
 * which getExtraIntent fills during onCreate.
 */
package com.renrera.app.activities.sign;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
import com.goodiebag.pinview.Pinview;
import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.main.SplashActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity implements View.OnClickListener {
    Pinview pinview;
    FancyButton submit;
    EditText editVerificationCode;
    TextView resendCode, textTimerCode;
    /**
     * Shared by sendRequest and sendCodeAgainRequest; set non-cancelable so neither back nor an
     * outside touch dismisses it while a request is in flight, leaving the response or error
     * listener to close it.
     */
    ProgressDialog progressDialog;
    /**
     * Replaced by a new instance, not restarted, when a resend succeeds; onDestroy cancels
     * whichever instance is current at that moment.
     */
    CountDownTimer countDownTimer;

    /**
     * Filled by getExtraIntent; stays 0 when the intent has no extras or no user_id key, and that
     * 0 is still sent by both requests.
     */
    int userID;
    int inputUserCode = 0;
    String TAG = "OTPActivity";
    String otp = "";
    /**
     * Read from the text field in checkInputs just before sendRequest runs, which sends it as the
     * entered code.
     */
    String confirmCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Helpers.splashDirections(this);
        // setContentView has to come before the findViewById calls below, which can only find
        // views in an inflated layout.
        setContentView(R.layout.activity_otp);

        pinview = findViewById(R.id.pv_OtpView);
        submit = findViewById(R.id.btn_submit);
        editVerificationCode = findViewById(R.id.et_verificationCode);
        resendCode = findViewById(R.id.tv_resendCode);
        textTimerCode = findViewById(R.id.tv_textTimerCode);
        progressDialog = new ProgressDialog(OTPActivity.this);
        progressDialog.setMessage(getString(R.string.pleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);

        // Runs before the timer starts and before the click listeners are attached, so userID is
        // set before either request can be started.
        getExtraIntent();

        pinview.setFocusable(false);


        // 30 000 ms in total with a tick about every 1 000 ms; each tick writes the remaining
        // whole seconds into textTimerCode.
        countDownTimer = new MyCountDownTimer(30 * 1000, 1000);
        countDownTimer.start();

        submit.setOnClickListener(this);
        resendCode.setOnClickListener(this);
    }


    /**
     * Only an empty field is rejected; any other text, spaces included, is sent unchanged and the
     * server decides whether it matches. Example: an empty field gets an error, focus and a 200 ms
     * shake, while "12 4" starts sendRequest.
     */
    private void checkInputs() {
        confirmCode = editVerificationCode.getText().toString();
        if (confirmCode.isEmpty()) {
            editVerificationCode.setError(getString(R.string.textEnterVerificationCodePlease));
            editVerificationCode.requestFocus();
            YoYo.with(Techniques.Shake).duration(200).playOn(editVerificationCode);
        } else {
            new sendRequest().execute();
        }
    }


    @Override
    public void onClick(View view) {
        // Each case block is followed by break, so a click runs one branch; ids not listed are
        // ignored.
        switch (view.getId()) {
            case R.id.btn_submit: {
                checkInputs();
            }
            break;
            case R.id.tv_resendCode: {
                new sendCodeAgainRequest().execute();
            }
            break;
        }
    }


    /**
     * Expects a JSON object with integer success and string msg; a missing key or a non-JSON body
     * throws JSONException, which is only printed, so the user stays on this screen with the
     * dialog already closed.
     */
    private void getResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt(Constant.success);
            String msg = jsonObject.getString(Constant.msg);
            Log.d(TAG, "getResponse: " + msg);
            // success 1 logs the user in, 0 shows the generic error message, and any other value
            // shows nothing.
            if (success == 1) {
                // Save User ID in Shared
                SplashActivity.sharedPreferenceUtilsSplash.setValue(Constant.user_id, userID);
                SplashActivity.sharedPreferenceUtilsSplash.setValue(Constant.loginChecked, true);
                Toast.makeText(this, "" + getString(R.string.textSuccessVerified), Toast.LENGTH_SHORT).show();
                //Start Main Activity
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                // finishAffinity closes this activity and the activities beneath it with the same
                // affinity, so back from MainActivity does not lead back to this screen.
                finishAffinity();
            } else if (success == 0) {
                Dialogs.showMessage(this, R.string.textErrorMessage, Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success 1, stores the otp value from the reply, confirms by toast and restarts the
     * countdown two seconds later; 0 shows the generic error. Unlike getResponse it does not read
     * msg.
     */
    private void getResendCodeResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt(Constant.success);
            if (success == 1) {
                otp = jsonObject.getString(Constant.otp);
                Log.d(TAG, "getResendCodeResponse: OTP received");
                Toast.makeText(this, "" + getString(R.string.textSendCodeToPhone), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The old timer is cancelled first so two timers never write to
                        // textTimerCode at once; the new one again counts 30 seconds.
                        countDownTimer.cancel();
                        countDownTimer = new MyCountDownTimer(30 * 1000, 1000);
                        countDownTimer.start();
                    }
                }, 2000);
            } else if (success == 0) {
                Dialogs.showMessage(this, R.string.textErrorMessage, Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A missing extras bundle only produces a toast; the activity stays open with userID at 0. A
     * bundle without the user_id key also yields 0, through getInt's default.
     */
    private void getExtraIntent() {
        if (getIntent().getExtras() != null) {
            userID = getIntent().getExtras().getInt(Constant.user_id);
            Log.d(TAG, "getExtraIntent: User ID: " + userID);
            Log.d(TAG, "getExtraIntent: Confirm Code: " + confirmCode);
        } else {
            Toast.makeText(this, "" + getString(R.string.textErrorMessage), Toast.LENGTH_SHORT).show();
        }
    }


    // Code check request
    private class sendRequest extends AsyncTask<Void, Void, Void> {

        /**
         * onPreExecute runs on the UI thread before doInBackground, so the dialog is showing
         * before the request is queued.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        /**
         * Only builds the POST and adds it to the shared Volley queue, then returns at once; the
         * network call runs on Volley's threads and the listeners are delivered on the main
         * thread, which is why they can close the dialog and touch views.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    getResponse(response);
                    Log.d(TAG, "onResponse: " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // Starts at the no-connection message, and the chain overrides it by error
                    // type. In Volley NoConnectionError is a subclass of NetworkError, so its
                    // empty branch must stay before the NetworkError test to keep the
                    // no-connection text; unlisted types also keep that default.
                    int errorMessage = R.string.noInternetConnection;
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

                    Dialogs.showMessage(OTPActivity.this, errorMessage, Toast.LENGTH_SHORT);
                }
            });
            // Caching is off, so a repeated verification always reaches the server instead of
            // reusing an earlier reply.
            simpleMultiPartRequest.setShouldCache(false);
            simpleMultiPartRequest.addStringParam(Constant.action, Urls.vrerifyregistrationotp);
            // The user id goes under the verification key, turned into text by string
            // concatenation; e.g. userID 42 is sent as "42".
            simpleMultiPartRequest.addStringParam(Constant.verification, "" + userID);
            simpleMultiPartRequest.addStringParam(Constant.otp_verify, confirmCode);

            Map<String, String> headers = new HashMap<String, String>();
            // Language header read from SplashActivity's static field at the moment the request is
            // built.
            headers.put(Constant.lang, SplashActivity.phoneLanguage);
            simpleMultiPartRequest.setHeaders(headers);
            SingletonRequestQueue.getInstance(OTPActivity.this.getApplicationContext()).addToRequestQueue(simpleMultiPartRequest);
            return null;
        }
    }


    // Resend code Request
    private class sendCodeAgainRequest extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        /**
         * Same pattern as sendRequest: builds the POST, queues it and returns at once, with the
         * reply handled on the main thread by getResendCodeResponse.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    getResendCodeResponse(response);
                    // The response carries the OTP, so its body is not logged
                    Log.d(TAG, "onResponse: received");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }

                    // Same type-to-message mapping as in sendRequest, with the same ordering need
                    // between NoConnectionError and NetworkError.
                    int errorMessage = R.string.noInternetConnection;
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
                    Dialogs.showMessage(OTPActivity.this, errorMessage, Toast.LENGTH_SHORT);
                }
            });
            simpleMultiPartRequest.setShouldCache(false);
            simpleMultiPartRequest.addStringParam(Constant.action, Urls.resend_otp);
            // Unlike the verify request, this one sends the id under the user_id key.
            simpleMultiPartRequest.addStringParam(Constant.user_id, "" + userID);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put(Constant.lang, SplashActivity.phoneLanguage);
            simpleMultiPartRequest.setHeaders(headers);
            SingletonRequestQueue.getInstance(OTPActivity.this.getApplicationContext()).addToRequestQueue(simpleMultiPartRequest);
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the current timer so no tick or onFinish runs against the views of a destroyed
        // activity.
        countDownTimer.cancel();
        super.onDestroy();
    }

    // CountDown Timer
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder: 30 000 ms left shows 30, 29 400 ms shows 29.
            long seconds = millisUntilFinished / 1000;
            textTimerCode.setText(String.valueOf(seconds));
        }

        @Override
        public void onFinish() {
            // Enables the resend link, sets the label to 0 directly instead of relying on a final
            // tick, and recolours the link to the dark primary colour.
            resendCode.setEnabled(true);
            textTimerCode.setText("0");
            resendCode.setTextColor(ContextCompat.getColor(OTPActivity.this, R.color.colorPrimaryDark));
        }
    }

}
