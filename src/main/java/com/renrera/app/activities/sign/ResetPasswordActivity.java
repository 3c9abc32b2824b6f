/*
 * Lets a user set a new password with two fields, the new password and its repeat, each with an
 * eye icon that appears once the field has text and toggles masking. Pressing the change button
 * runs checkPasswordInputs, and only when both of its checks pass does sendPasswordRequest post
 * the intent's user id and both passwords. getResponse parses the Volley reply and shows a success
 * toast or the generic error. A shared non-cancelable progress dialog stays up from before the
 * request is queued until either listener runs.
 */
package com.renrera.app.activities.sign;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.renrera.app.helpers.Validations;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    EditText inputNewPassword, inputReNewPassword;
    ImageView passwordState, rePasswordState;
    FancyButton buttonChangePassword;
    ProgressDialog progressDialog;
    /**
     * Taken from the launching intent; getIntExtra gives 0 when the extra is absent, and that 0 is
     * then sent as the user id.
     */
    int userID = 0;
    /**
     * Captured in checkPasswordInputs right before the request starts, so the request sends the
     * text as it was at the click.
     */
    String newPassword, reNewPassword;
    String TAG = "ResetPasswordActivity";
    /**
     * Whether each field currently shows plain text; both start false because the fields begin
     * masked, and only the two toggle methods change them.
     */
    boolean isPasswordVisible = false;
    boolean isRePasswordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helpers.splashDirections(this);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_reset_password);
        userID = getIntent().getIntExtra(Constant.user_id, 0);


        inputNewPassword = findViewById(R.id.et_inputNewPassword);
        inputReNewPassword = findViewById(R.id.et_inputRetypeNewPassword);
        passwordState = findViewById(R.id.iv_showInputNewPassword);
        rePasswordState = findViewById(R.id.iv_showInputRetypeNewPassword);
        buttonChangePassword = findViewById(R.id.btn_changePassword);

        progressDialog = new ProgressDialog(ResetPasswordActivity.this);
        progressDialog.setMessage(getString(R.string.pleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);


        // Shows the eye icon only while the field has text: typing one character makes it visible
        // and deleting the last hides it with GONE. passwordStates checks this visibility, so
        // tapping does nothing while the field is empty.
        inputNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s.length() > 0) {
                    passwordState.setVisibility(View.VISIBLE);
                } else {
                    passwordState.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Same rule for the retype field and its icon, which rePasswordStates checks.
        inputReNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s.length() > 0) {
                    rePasswordState.setVisibility(View.VISIBLE);
                } else {
                    rePasswordState.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        passwordState.setOnClickListener(this);
        rePasswordState.setOnClickListener(this);
        buttonChangePassword.setOnClickListener(this);
    }


    /**
     * Checks run in order and stop at the first failure: Validations.isValidPassword applies to
     * the new password only, then the retype must equal it exactly, case and spaces included.
     * Example: "abc123" and "abc124" fail on the retype field; the request starts only after both
     * checks pass.
     */
    private void checkPasswordInputs() {
        newPassword = inputNewPassword.getText().toString();
        reNewPassword = inputReNewPassword.getText().toString();
        if (!Validations.isValidPassword(newPassword)) {
            inputNewPassword.requestFocus();
            inputNewPassword.setError(getString(R.string.enterValidPassword));
            YoYo.with(Techniques.Shake).duration(200).playOn(inputNewPassword);
        } else if (!newPassword.equals(reNewPassword)) {
            inputReNewPassword.requestFocus();
            inputReNewPassword.setError(getString(R.string.passwordMisMatch));
            YoYo.with(Techniques.Shake).duration(200).playOn(inputReNewPassword);
        } else {
            // Send Request Here....
            new sendPasswordRequest().execute();
        }
    }


    /**
     * Reads integer success from the JSON reply: 1 shows a success toast but leaves this screen
     * open, 0 shows the generic error, other values show nothing. A body without success, or one
     * that is not JSON, throws JSONException, which is only printed.
     */
    private void getResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt(Constant.success);
            if (success == 1) {
                Toast.makeText(this, "" + getString(R.string.textSuccessChanged), Toast.LENGTH_SHORT).show();
            } else if (success == 0) {
                Dialogs.showMessage(this, R.string.textErrorMessage, Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts only while the icon is visible. Each tap flips the field between plain and masked text,
     * swaps the icon to match the new state, and puts the cursor after the last character once the
     * transformation changes.
     */
    private void passwordStates() {
        if (passwordState.getVisibility() == View.VISIBLE) {
            if (!isPasswordVisible) {
                inputNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                inputNewPassword.setSelection(inputNewPassword.getText().length());
                passwordState.setImageResource(R.drawable.ic_hide_password);
                isPasswordVisible = true;
            } else {
                inputNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                inputNewPassword.setSelection(inputNewPassword.getText().length());
                passwordState.setImageResource(R.drawable.ic_show_password);
                isPasswordVisible = false;
            }
        }
    }


    /**
     * Same toggle for the retype field, with its own flag so each field can be shown or masked on
     * its own.
     */
    private void rePasswordStates() {
        if (rePasswordState.getVisibility() == View.VISIBLE) {
            if (!isRePasswordVisible) {
                inputReNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                inputReNewPassword.setSelection(inputReNewPassword.getText().length());
                rePasswordState.setImageResource(R.drawable.ic_hide_password);
                isRePasswordVisible = true;
            } else {
                inputReNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                inputReNewPassword.setSelection(inputReNewPassword.getText().length());
                rePasswordState.setImageResource(R.drawable.ic_show_password);
                isRePasswordVisible = false;
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Each click id maps to one action; the change button is the only path that can start a
        // request.
        switch (view.getId()) {
            case R.id.iv_showInputCurrentPassword: {

            }
            break;

            case R.id.iv_showInputNewPassword: {
                passwordStates();
            }
            break;

            case R.id.iv_showInputRetypeNewPassword: {
                rePasswordStates();
            }
            break;

            case R.id.btn_changePassword: {
                checkPasswordInputs();
            }
            break;
        }
    }


    private class sendPasswordRequest extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread before doInBackground, so the dialog is up before the request is
         * queued.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        /**
         * Builds the POST, adds it to the shared Volley queue and returns at once; the listeners
         * run later on the main thread, and both close the dialog first.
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
                    // Defaults to the no-connection message. Because NoConnectionError extends
                    // NetworkError in Volley, its empty branch must come before the NetworkError
                    // test, or it would show the network-error text.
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

                    Dialogs.showMessage(ResetPasswordActivity.this, errorMessage, Toast.LENGTH_SHORT);
                }
            });
            // No caching, so each attempt reaches the server instead of reusing an earlier reply.
            simpleMultiPartRequest.setShouldCache(false);
            simpleMultiPartRequest.addStringParam(Constant.action, Urls.changeuserpassword);
            simpleMultiPartRequest.addStringParam(Constant.user_id, "" + userID);
            // Both values are sent, though checkPasswordInputs has already ensured they are equal.
            simpleMultiPartRequest.addStringParam(Constant.password, newPassword);
            simpleMultiPartRequest.addStringParam(Constant.c_password, reNewPassword);

            Map<String, String> headers = new HashMap<String, String>();
            // The language header comes from MainActivity's static field, while OTPActivity reads
            // SplashActivity's.
            headers.put(Constant.lang, MainActivity.MainPhoneLanguage);
            simpleMultiPartRequest.setHeaders(headers);
            SingletonRequestQueue.getInstance(ResetPasswordActivity.this).addToRequestQueue(simpleMultiPartRequest);
            return null;
        }
    }

}
