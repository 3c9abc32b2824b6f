/*
 * Two-step password recovery screen. The user picks a country code and enters a phone number, and
 * the server is asked to send a one-time code. The code is then sent back for verification, and if
 * it is accepted ResetPasswordActivity opens with the returned user id. A single button serves
 * both steps: its label, switched by getPasswordRequestResponse, decides whether a click validates
 * the phone or the code. Each step runs an AsyncTask that only enqueues a Volley multipart POST,
 * and the progress dialog shown before it is cancelled in the success or error callback.
 */
package com.renrera.app.activities.sign;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.renrera.app.R;
import com.renrera.app.adapters.CodeCountryAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.models.CountryCodesModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends AppCompatActivity {

    FancyButton buttonSubmit;
    CardView cardForgetNumber;
    CardView cardVerifyCode;

    EditText inputForgetPassword;
    EditText inputVerifyCode;


    ProgressDialog progressDialog;

    /**
     * Phone digits as typed; checkInputs joins them with the country code into phone.
     */
    String inputField;
    /**
     * Country code followed by the typed number, set in checkInputs and sent by both requests. The
     * verify request reuses it, so it must match the number that received the code.
     */
    String phone;
    String otpCode;

    ArrayList<CountryCodesModel> countryCodesModels;
    CountryCodesModel countryCodesModel;
    CodeCountryAdapter codeCountryAdapter;

    Spinner spinnerCountryKey;
    /**
     * Code of the selected spinner entry; the placeholder at position 0 holds the textCode string,
     * which checkInputs treats as no selection.
     */
    String code;

    CountDownTimer countDownTimer;
    TextView resendCode;
    TextView textTimerCode;

    String TAG = "ForgetPasswordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in,
                R.anim.slide_out);
        setContentView(R.layout.activity_forget_password);

        buttonSubmit = findViewById(R.id.btn_requestPassword);
        cardForgetNumber = findViewById(R.id.cv_forgetNumber);
        cardVerifyCode = findViewById(R.id.cv_verifyCode);
        inputForgetPassword = findViewById(R.id.et_inputLogin);
        inputVerifyCode = findViewById(R.id.et_verificationCode);
        spinnerCountryKey = findViewById(R.id.spinnerCountryCodes);
        resendCode = findViewById(R.id.tv_resendCode);
        textTimerCode = findViewById(R.id.tv_textTimerCode);

        // One non-cancelable dialog is shared by both requests; the user cannot dismiss it, so it
        // stays until a Volley callback cancels it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.pleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);

        initializeSpinner();
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the step state: textConfirm means the phone is being entered and
                // textSubmit means the code. Any other label makes a click do nothing.
                if (buttonSubmit.getText().toString().equalsIgnoreCase(getString(R.string.textConfirm))) {
                    checkInputs();
                } else if (buttonSubmit.getText().toString().equalsIgnoreCase(getString(R.string.textSubmit))) {
                    checkCodeInput();
                }
            }
        });
    }


    private void initializeSpinner() {
        //here initialize spinner with value
        spinnerCountryKey.getBackground().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        countryCodesModels = new ArrayList<>();
        codeCountryAdapter = new CodeCountryAdapter(getApplicationContext(), countryCodesModels);
        List<String> countries = Arrays.asList(getResources().getStringArray(R.array.codes));
        // Position 0 is a placeholder whose name and code are both the textCode string, so the
        // list always has at least one item and no real country is preselected.
        countryCodesModel = new CountryCodesModel();
        countryCodesModel.setCode(getString(R.string.textCode));
        countryCodesModel.setName(getString(R.string.textCode));
        countryCodesModels.add(countryCodesModel);

        for (int i = 0; i < countries.size(); i++) {
            countryCodesModel = new CountryCodesModel();
            // Each resource entry is split on "-": the part before becomes the name and the part
            // after becomes the code, so an entry "A-B" gives name "A" and code "B". An entry with
            // no hyphen throws here.
            String[] country = countries.get(i).split("-");
            countryCodesModel.setName(country[0]);
            countryCodesModel.setCode(country[1]);
            countryCodesModels.add(countryCodesModel);
            Log.d(TAG, "initializeSpinner:country " + country[0]);
            Log.d(TAG, "initializeSpinner:code " + country[1]);
        }
        Log.d(TAG, "initializeSpinner:countryCodesModels size: " + countryCodesModels.size());

        if (countryCodesModels.size() > 0) {
            spinnerCountryKey.setAdapter(codeCountryAdapter);
            spinnerCountryKey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The listener fires for the initial selection as well, so code normally holds
                    // the placeholder's value before any user choice.
                    code = countryCodesModels.get(position).getCode();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    private void checkInputs() {
        this.inputField = inputForgetPassword.getText().toString();
        // Empty input shakes the field, shows an inline error and focuses it; no request is sent.
        if (this.inputField.isEmpty()) {
            YoYo.with(Techniques.Shake)
                    .duration(200)
                    .playOn(inputForgetPassword);
            inputForgetPassword.setError(getString(R.string.inputMailCanNotEmpty));
            inputForgetPassword.requestFocus();
        } else if (code.equalsIgnoreCase(getString(R.string.textCode))) {
            Dialogs.showMessage(this, R.string.textCode, 0);
        } else {
            // The code is prefixed with no separator: code "+1" and input "5550100" give
            // "+15550100".
            this.phone = code + this.inputField;
            new sendPasswordRequest().execute();
        }
    }


    private void getPasswordRequestResponse(String response) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            Log.d(TAG, "getPasswordRequestResponse: " + jsonObject);

            // A success value of 1 switches the screen to the code step. The button label changes,
            // which reroutes the next click to checkCodeInput, and the code card replaces the
            // phone card.
            if (jsonObject.getInt(Constant.success) == 1) {
                buttonSubmit.setText(getString(R.string.textSubmit));
                cardVerifyCode.setVisibility(View.VISIBLE);
                cardForgetNumber.setVisibility(View.GONE);
                Dialogs.showMessage(this, R.string.textSendCodeToPhone, 1);
            } else {
                // Any other success value keeps or restores the phone step, so the user can
                // correct the number and try again.
                buttonSubmit.setText(getString(R.string.textConfirm));
                cardVerifyCode.setVisibility(View.GONE);
                cardForgetNumber.setVisibility(View.VISIBLE);
                // The server message is matched by substring. Only a message containing this
                // English phrase gets the not-found text; all other failures get the generic
                // error.
                if (jsonObject.getString(Constant.msg).contains("Phone number not found in database")) {
                    Dialogs.showMessage(this, R.string.textPhoneNumberNotFound, 0);
                } else {
                    Dialogs.showMessage(this, R.string.textErrorMessage, 0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void checkCodeInput() {
        this.otpCode = inputVerifyCode.getText().toString();
        // An empty code is rejected locally, as the phone field is, without a network call.
        if (this.otpCode.isEmpty()) {
            YoYo.with(Techniques.Shake)
                    .duration(200)
                    .playOn(inputVerifyCode);
            inputVerifyCode.setError(getString(R.string.textEnterVerificationCodePlease));
            inputVerifyCode.requestFocus();
        } else {
            new sendVerifyRequest().execute();
        }
    }

    /**
     * On success this activity stays on the back stack, and ResetPasswordActivity is started with
     * the verified account's user_id.
     */
    private void getResponse(String response) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            Log.d(TAG, "getResponse: " + jsonObject);

            if (jsonObject.getInt(Constant.success) == 1) {

                Toast.makeText(this, "" + getString(R.string.textSuccessVerified), Toast.LENGTH_SHORT).show();
                // getInt is evaluated after the toast has shown, so a missing or non-numeric
                // user_id throws into the catch block and ResetPasswordActivity is not started.
                startActivity(new Intent(this, ResetPasswordActivity.class).putExtra(Constant.user_id, jsonObject.getInt(Constant.user_id)));
            } else {

                // As in the phone step, only a message containing this phrase gets the specific
                // wrong-code text.
                if (jsonObject.getString(Constant.msg).contains("Incorrect OTP!")) {

                    Dialogs.showMessage(this, R.string.textVerifyCodeInCorrect, 0);

                } else {
                    Dialogs.showMessage(this, R.string.textErrorMessage, 0);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * onPreExecute shows the dialog on the UI thread. doInBackground only builds and enqueues the
     * request, so the network work happens on Volley's threads and the task ends at once.
     */
    private class sendPasswordRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Volley delivers both listeners on the main thread, so they can cancel the dialog and
            // update views directly.
            SimpleMultiPartRequest multipartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {

                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }

                    getPasswordRequestResponse(s);


                    Log.d(TAG, "onResponse: " + s);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // In Volley, NoConnectionError extends NetworkError, so it must be tested
                    // first to get its own message. Unmatched error types fall back to the
                    // no-connection text.
                    int errorMessage = 0;
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    if (volleyError instanceof TimeoutError) {
                        errorMessage = R.string.timeOutConnection;
                    } else if (volleyError instanceof AuthFailureError) {
                        errorMessage = R.string.authFailureError;
                    } else if (volleyError instanceof ServerError) {
                        errorMessage = R.string.serverError;
                    } else if (volleyError instanceof NoConnectionError) {
                        errorMessage = R.string.noInternetConnection;
                    } else if (volleyError instanceof NetworkError) {
                        errorMessage = R.string.networkError;
                    } else if (volleyError instanceof ParseError) {
                        errorMessage = R.string.parseError;
                    } else {
                        errorMessage = R.string.noInternetConnection;
                    }
                    Dialogs.showMessage(ForgetPasswordActivity.this, errorMessage, 0);

                }
            });

            // Responses are not stored in Volley's cache, so each submission reaches the server.
            multipartRequest.setShouldCache(false);


            // The action parameter selects the operation; this request carries only the action and
            // the full phone number.
            multipartRequest.addStringParam(Constant.action, Urls.forgotpassword);
            multipartRequest.addStringParam(Constant.phone, phone);

            // Hands the request to the app-wide queue; with no onPostExecute, the dialog stays
            // until one of the listeners cancels it.
            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(multipartRequest);

            return null;
        }
    }


    /**
     * Follows the same pattern as sendPasswordRequest, but its success path goes through
     * getResponse to the reset screen.
     */
    private class sendVerifyRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            SimpleMultiPartRequest multipartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {

                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }

                    getResponse(s);


                    Log.d(TAG, "onResponse: " + s);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    int errorMessage = 0;
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    if (volleyError instanceof TimeoutError) {
                        errorMessage = R.string.timeOutConnection;
                    } else if (volleyError instanceof AuthFailureError) {
                        errorMessage = R.string.authFailureError;
                    } else if (volleyError instanceof ServerError) {
                        errorMessage = R.string.serverError;
                    } else if (volleyError instanceof NoConnectionError) {
                        errorMessage = R.string.noInternetConnection;
                    } else if (volleyError instanceof NetworkError) {
                        errorMessage = R.string.networkError;
                    } else if (volleyError instanceof ParseError) {
                        errorMessage = R.string.parseError;
                    } else {
                        errorMessage = R.string.noInternetConnection;
                    }
                    Dialogs.showMessage(ForgetPasswordActivity.this, errorMessage, 0);

                }
            });

            multipartRequest.setShouldCache(false);


            // Carries the phone from the first step together with the typed code under otp_verify.
            multipartRequest.addStringParam(Constant.action, Urls.vrerifyforgotpasswordotp);
            multipartRequest.addStringParam(Constant.phone, phone);
            multipartRequest.addStringParam(Constant.otp_verify, otpCode);

            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(multipartRequest);

            return null;
        }
    }


}
