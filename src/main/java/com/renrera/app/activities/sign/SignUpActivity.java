/*
 * Runs a sign-up screen. It collects a name, an e-mail, a phone number with a country dial code, a
 * password typed twice and an account type, checks them in order, then posts them as a multipart
 * form through a shared Volley queue. initializeViews binds the views once and wires every
 * listener. The spinner and radio listeners fill code and identity, checkInputs fills the other
 * fields on each tap, and sendRequest reads them all. getResponse parses the server's JSON reply:
 * on success it stores a hashed password and opens OTPActivity, otherwise it shows a dialog.
 */
package com.renrera.app.activities.sign;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import com.renrera.app.activities.main.SplashActivity;
import com.renrera.app.adapters.CodeCountryAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.helpers.Validations;
import com.renrera.app.models.CountryCodesModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "SignUpActivity";
    TextView linkToLogin;
    EditText inputName, inputMail, inputPhone;
    FancyButton buttonSignUp;
    EditText inputPassword, inputRePassword;
    RadioGroup radioGroup;
    CheckBox checkBox;
    ProgressDialog progressDialog;
    /**
     * Filled at different times: code and countryName by the spinner listener, the rest by
     * checkInputs on each tap. sendRequest reads them, so a request carries the values from the
     * last tap that passed every check.
     */
    String name, phone, password, rePassword, mail,code,countryName;
    /**
     * Account type. -1 means none has been picked and blocks submission; the radio listener sets 1
     * or 2, which is sent as text in the usertype field.
     */
    int identity = -1;
    Spinner spinnerCountryKey;
    CountryCodesModel countryCodesModel;
    ArrayList<CountryCodesModel> countryCodesModels;
    CodeCountryAdapter codeCountryAdapter;
    /**
     * Track whether each password field currently shows plain text; they also decide which eye
     * icon is drawn on the next toggle.
     */
    boolean isPasswordVisible = false, isRePasswordVisible = false;
    ImageView passwordState, rePasswordState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the slide animations to the transition that opened this screen.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_sign_up);
        initializeViews();

    }
    private void initializeViews() {
        inputName     = findViewById(R.id.et_inputName);
        inputMail     = findViewById(R.id.et_inputMail);
        inputPhone    = findViewById(R.id.et_inputPhoneNumber);
        inputPassword = findViewById(R.id.et_inputPassword);
        inputRePassword = findViewById(R.id.et_inputRetypePassword);
        linkToLogin  = findViewById(R.id.tv_linkToLogin);
        radioGroup   = findViewById(R.id.radioGrp);
        checkBox     = findViewById(R.id.cb_acceptTerms);
        spinnerCountryKey = findViewById(R.id.spinnerCountryCodes);
        buttonSignUp = findViewById(R.id.btn_signUp);
        passwordState = findViewById(R.id.iv_showInputPassword);
        rePasswordState = findViewById(R.id.iv_showInputRePassword);

        // One non-cancelable, indeterminate dialog is reused for every request. It is shown in
        // onPreExecute and cancelled by whichever Volley callback fires, so the screen stays
        // blocked while a request is pending.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.pleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        // Show the eye icon only while the field has text
        inputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    passwordState.setVisibility(View.VISIBLE);
                } else {
                    passwordState.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputRePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    rePasswordState.setVisibility(View.VISIBLE);
                } else {
                    rePasswordState.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Fills the dial-code spinner; its selection listener is what sets code and countryName.
        initializeSpinner();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves identity at its previous value.
                if (checkedId == R.id.rb_person) {
                    identity = 1;
                } else if (checkedId == R.id.rb_seller) {
                    identity = 2;
                }
            }
        });
        // The button starts disabled. Only ticking the terms checkbox below enables it, and
        // unticking disables it again.
        buttonSignUp.setEnabled(false);
        buttonSignUp.setClickable(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    buttonSignUp.setEnabled(true);
                    buttonSignUp.setClickable(true);
                } else {
                    buttonSignUp.setEnabled(false);
                    buttonSignUp.setClickable(false);
                }
            }
        });
        // All four clickable views share this activity's onClick, which tells them apart by view
        // id.
        buttonSignUp.setOnClickListener(this);
        linkToLogin.setOnClickListener(this);
        rePasswordState.setOnClickListener(this);
        passwordState.setOnClickListener(this);
    }
    /**
     * Checks run in a fixed order and stop at the first failure, which gets an error mark, focus
     * and a shake, or a dialog, so only one problem shows at a time. The request is started only
     * when every check passes.
     */
    private void checkInputs() {
        name = inputName.getText().toString();
        phone = inputPhone.getText().toString();
        password = inputPassword.getText().toString();
        rePassword = inputRePassword.getText().toString();
        mail = inputMail.getText().toString();

        if (name.isEmpty()){
            inputName.setError(getString(R.string.inputNameCanNotEmpty));
            inputName.requestFocus();
            YoYo.with(Techniques.Shake).duration(200).playOn(inputName);
        } else if (phone.isEmpty()) {
            inputPhone.setError(getString(R.string.inputPhoneCanNotEmpty));
            inputPhone.requestFocus();
            YoYo.with(Techniques.Shake).duration(200).playOn(inputPhone);
        } else if (code.equalsIgnoreCase(getString(R.string.textCode))) {
            Dialogs.showMessage(this,R.string.textCode, 0);
        } else {
            // Joins dial code and number: code "99" and field "5551234" give "995551234". phone is
            // re-read from the field at the top of each call, so repeated taps never stack
            // prefixes.
            phone = code + phone;
            if (!Validations.isValidPassword(password)) {
                inputPassword.setError(getString(R.string.enterValidPassword));
                inputPassword.requestFocus();
                YoYo.with(Techniques.Shake).duration(200).playOn(inputPassword);
            } else if (!rePassword.equals(password)) {
                inputRePassword.setError(getString(R.string.passwordMisMatch));
                inputRePassword.requestFocus();
                YoYo.with(Techniques.Shake).duration(200).playOn(inputRePassword);
            } else if (identity == -1) {
                YoYo.with(Techniques.Shake).duration(1000).playOn(radioGroup);
                Dialogs.showMessage(this, R.string.textSelectType, 0);
            } else {
                Log.d(TAG, "checkInputs: " + name + " - " + phone);
                Log.d(TAG, "checkInputs: " + mail + " - " + identity);
                new sendRequest().execute();
            }
        }
    }
    /**
     * doInBackground only builds and enqueues the request. Volley does the network work on its own
     * threads and delivers both callbacks on the main thread, so they can update the dialog and
     * views directly.
     */
    private class sendRequest extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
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
                    // Each branch maps a Volley error subclass to a string resource; any type not
                    // listed falls back to the no-connection message.
                    int message;
                    // NoConnectionError is a NetworkError, so it is checked first
                    if (error instanceof TimeoutError) {
                        message = R.string.timeOutConnection;
                    } else if (error instanceof NoConnectionError) {
                        message = R.string.noInternetConnection;
                    } else if (error instanceof AuthFailureError) {
                        message = R.string.authFailureError;
                    } else if (error instanceof ServerError) {
                        message = R.string.serverError;
                    } else if (error instanceof NetworkError) {
                        message = R.string.networkError;
                    } else if (error instanceof ParseError) {
                        message = R.string.parseError;
                    } else {
                        message = R.string.noInternetConnection;
                    }
                    Dialogs.showMessage(SignUpActivity.this, message, 0);
                }
            });
            // Replies are not taken from the cache, so every sign-up attempt reaches the server.
            simpleMultiPartRequest.setShouldCache(false);
            simpleMultiPartRequest.addStringParam(Constant.action, Urls.user_signup);
            simpleMultiPartRequest.addStringParam(Constant.email, mail);
            simpleMultiPartRequest.addStringParam(Constant.phone, phone);
            simpleMultiPartRequest.addStringParam(Constant.password, password);
            // Both password copies are sent; by this point checkInputs has confirmed they are
            // identical.
            simpleMultiPartRequest.addStringParam(Constant.c_password, rePassword);
            simpleMultiPartRequest.addStringParam(Constant.username, name);
            simpleMultiPartRequest.addStringParam(Constant.device_id, "12");
            simpleMultiPartRequest.addStringParam(Constant.device_type, "12");
            // Sent as "1" or "2", because checkInputs only starts the request once identity is no
            // longer -1.
            simpleMultiPartRequest.addStringParam(Constant.usertype, "" + identity);

            Map<String, String> headers = new HashMap<>();
            // The lang header takes the value of the static SplashActivity.phoneLanguage field at
            // the moment the request is built.
            headers.put(Constant.lang,SplashActivity.phoneLanguage);
            simpleMultiPartRequest.setHeaders(headers);

            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(simpleMultiPartRequest);
            return null;
        }
    }
    /**
     * Expects a JSON object with success and msg. msg is read before branching, so a reply without
     * it lands in the catch even when success is 1. A success value other than 0 or 1 shows
     * nothing, and the progress dialog is already gone by then.
     */
    private void getResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int state = jsonObject.getInt(Constant.success);
            String msg = jsonObject.getString(Constant.msg);
            Log.d(TAG, "getResponse: " + msg);
            if (state == 1) {
                int user_id = jsonObject.getInt(Constant.user_id);
                Log.d(TAG, "getResponse: "+user_id);
                Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
                intent.putExtra(Constant.user_id, user_id);
                // Only a hash of the password is kept, in the preferences object exposed by
                // SplashActivity.
                SplashActivity.sharedPreferenceUtilsSplash.setValue(Constant.password,Helpers.hashPassword(password));
                Toast.makeText(SignUpActivity.this,getString(R.string.textSuccessAndConfirmMobile),Toast.LENGTH_SHORT).show();
                // finish removes this screen, so going back from the OTP screen does not return to
                // the filled form.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (state == 0) {
                // The server's message text is matched by substring to pick which field to flag;
                // any other text gets the generic error dialog.
                if (msg.contains("Email already exist")) {
                    inputMail.requestFocus();
                    inputMail.setError(getString(R.string.enterMailExist));
                    Dialogs.showMessage(SignUpActivity.this, R.string.enterMailExist, 0);
                }
                else if (msg.contains("Phone number already exist")) {
                    inputPhone.requestFocus();
                    inputPhone.setError(getString(R.string.enterPhoneExist));
                    Dialogs.showMessage(SignUpActivity.this, R.string.enterPhoneExist, 0);
                }
                else {
                    Dialogs.showMessage(SignUpActivity.this, R.string.textErrorMessage, 0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing key ends up here and shows the generic error.
            Dialogs.showMessage(SignUpActivity.this, R.string.textErrorMessage, 0);
        }
    }

    private void initializeSpinner() {
        // Tints the spinner's background drawable white using SRC_ATOP.
        spinnerCountryKey.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        countryCodesModels = new ArrayList<>();
        codeCountryAdapter = new CodeCountryAdapter(getApplicationContext(), countryCodesModels);
        List<String> stringList = Arrays.asList(getResources().getStringArray(R.array.codes));
        // A placeholder entry goes first, with the textCode string as both name and code;
        // checkInputs relies on this to detect an unchosen country.
        countryCodesModel =  new CountryCodesModel();
        countryCodesModel.setCode(getString(R.string.textCode));
        countryCodesModel.setName(getString(R.string.textCode));
        countryCodesModels.add(countryCodesModel);
        for (int i = 0; i < stringList.size(); i++) {
            countryCodesModel = new CountryCodesModel();
            // Each array item is split on "-" into name, then code: "Xland-99" gives name "Xland"
            // and code "99". Pieces past the second are ignored, and an item with no dash makes
            // separated[1] throw ArrayIndexOutOfBoundsException.
            String[] separated = stringList.get(i).split("-");
            countryCodesModel.setName(separated[0]);
            countryCodesModel.setCode(separated[1]);
            countryCodesModels.add(countryCodesModel);
            Log.d(TAG, "initializeSpinner:country " + separated[0]);
            Log.d(TAG, "initializeSpinner:code " + separated[1]);
        }
        Log.d(TAG, "initializeSpinner:countryCodesModels size: " + countryCodesModels.size());
        // Always true, because the placeholder was added above, so the adapter and listener are
        // always installed.
        if (countryCodesModels.size() > 0) {
            spinnerCountryKey.setAdapter(codeCountryAdapter);
            spinnerCountryKey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner position indexes straight into the list the adapter shows, with
                    // the placeholder at 0.
                    code = countryCodesModels.get(position).getCode();
                    countryName = countryCodesModels.get(position).getName();
                    Log.d(TAG, "onItemSelected: " + code);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }
    /**
     * Toggles only while the eye icon is visible, which is while the field has text. The flag
     * keeps its value if the field is emptied, so the next toggle continues from that state.
     */
    private void passwordStates() {
        if (passwordState.getVisibility() == View.VISIBLE) {
            if (!isPasswordVisible) {
                //Show Password
                inputPassword.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                // Swapping the transformation method resets the cursor, so it is moved back to the
                // end of the text.
                inputPassword.setSelection((inputPassword.getText().length()));
                // The icon shows the action now available: hide while the text is visible, show
                // while it is masked.
                passwordState.setImageResource(R.drawable.ic_hide_password);
                isPasswordVisible = true;
            } else {
                //Hide Password
                inputPassword.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                inputPassword.setSelection((inputPassword.getText().length()));
                passwordState.setImageResource(R.drawable.ic_show_password);
                isPasswordVisible = false;
            }
        }
    }
    /**
     * Same toggle as passwordStates, applied to the confirmation field with its own flag and icon.
     */
    private void rePasswordStates() {
        if (rePasswordState.getVisibility() == View.VISIBLE) {
            if (!isRePasswordVisible) {
                //Show Password
                inputRePassword.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                inputRePassword.setSelection((inputRePassword.getText().length()));
                rePasswordState.setImageResource(R.drawable.ic_hide_password);
                isRePasswordVisible = true;
            } else {
                //Hide Password
                inputRePassword.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                inputRePassword.setSelection((inputRePassword.getText().length()));
                rePasswordState.setImageResource(R.drawable.ic_show_password);
                isRePasswordVisible = false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_linkToLogin) {
            // finish makes the login link replace this screen rather than stack on top of it.
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        } else if (id == R.id.iv_showInputPassword) {
            passwordStates();
        } else if (id == R.id.iv_showInputRePassword) {
            rePasswordStates();
        } else if (id == R.id.btn_signUp) {
            // Reachable only while the terms box is ticked, since the button is disabled
            // otherwise.
            checkInputs();
        }
    }
}
