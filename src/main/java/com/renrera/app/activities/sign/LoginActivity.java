/*
 * Shows a login screen that takes a username or phone number and a password, posts them to the
 * server, and sends the user onward based on the reply. onCreate applies the language held in
 * SplashActivity.phoneLanguage, binds the views, reads any comment context passed in by the caller
 * and fills the country-code spinner; every click then goes through onClick. A login press runs
 * checkInputs, which may prefix the chosen dial code before starting sendRequest, and its Volley
 * listeners hand the reply to getResponse. getResponse saves the session in SplashActivity's
 * shared preferences and, through sendCommentsData, forwards the received comment context to
 * MainActivity.
 */
package com.renrera.app.activities.sign;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.main.SplashActivity;
import com.renrera.app.adapters.CodeCountryAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.helpers.LocalUtils;
import com.renrera.app.models.CountryCodesModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Starts at 0. It is overwritten by an incoming engineer-comment extra, then by the server's
     * user_id after a successful login or an unverified-OTP reply.
     */
    int userID = 0;
    /**
     * inputLogin holds the username exactly as sent, so an all-digit entry already carries the
     * selected dial code in front of it.
     */
    String inputLogin, inputPassword, TAG = "LoginActivity";
    ProgressDialog progressDialog;
    /**
     * True while the password is shown in plain text; passwordStates flips it together with the
     * eye icon.
     */
    boolean isVisible = false;
    EditText editInputLogin, editInputPassword;
    ImageView passwordState;
    TextView linkToSignUp, textSkipLogin, textForgetPassword, linkToLanguage;
    FancyButton buttonLogin;
    /**
     * typeIntent is compared with equals in getExtraIntent and sendCommentsData. code and
     * countryName follow whatever the spinner last selected.
     */
    String typeIntent, code, countryName;
    int engineerJobID;
    int problemID;
    /**
     * Only one of the two field groups is filled, chosen by typeIntent in getExtraIntent, and
     * sendCommentsData passes that same group on to MainActivity.
     */
    String engineerName, engineerTitle, engineerCategory, engineerPhone, engineerDescription, latLng, jobTime, title, description, name, time;
    Spinner spinnerCountryKey;
    ArrayList<CountryCodesModel> countryCodesModels;
    CountryCodesModel countryCodesModel;
    CodeCountryAdapter codeCountryAdapter;
    /**
     * Static so that onConfigurationChanged can reapply the locale chosen in onCreate.
     */
    public static Locale locale;
    public static Configuration config, configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_login);
        // Makes the splash screen's language the process default and sets it on the resource
        // configuration. The configuration is then pushed back so later getString calls return
        // text in that language.
        config = getBaseContext().getResources().getConfiguration();
        locale = new Locale(SplashActivity.phoneLanguage);
        Locale.setDefault(locale);
        config.locale = locale;

        configuration = getResources().getConfiguration();
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        // Set to "" before getExtraIntent so the equals comparisons have a non-null receiver when
        // the activity is launched without extras.
        typeIntent = "";
        editInputLogin = findViewById(R.id.et_inputLogin);
        editInputPassword = findViewById(R.id.et_inputLoginPassword);
        spinnerCountryKey = findViewById(R.id.spinnerCountryCodes);
        buttonLogin = findViewById(R.id.btn_login);
        passwordState = findViewById(R.id.iv_showInputLoginPassword);
        linkToSignUp = findViewById(R.id.tv_linkToSignUp);
        textSkipLogin = findViewById(R.id.tv_skipLogin);
        textForgetPassword = findViewById(R.id.tv_forgetPassword);
        linkToLanguage = findViewById(R.id.tv_linkToLanguage);

        // The dialog cannot be dismissed by the user. sendRequest.onPreExecute shows it, and only
        // one of the two Volley listeners closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.pleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);

        getExtraIntent();
        initializeSpinner();

        // The eye icon is visible only while the field has text. passwordStates checks that
        // visibility, so the toggle does nothing on an empty field.
        editInputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    passwordState.setVisibility(View.VISIBLE);
                } else {
                    passwordState.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        linkToSignUp.setOnClickListener(this);
        textSkipLogin.setOnClickListener(this);
        textForgetPassword.setOnClickListener(this);
        buttonLogin.setOnClickListener(this);
        passwordState.setOnClickListener(this);
        linkToLanguage.setOnClickListener(this);
    }

    /**
     * Copies the caller's comment context into fields so it survives until login succeeds. Extras
     * with any other typeIntent are ignored apart from typeIntent itself.
     */
    private void getExtraIntent() {
        if (getIntent().getExtras() != null) {
            typeIntent = getIntent().getExtras().getString(Constant.typeIntent, "");
            Log.d(TAG, "onClick: Intent To Login " + typeIntent);
            // An engineer-comment launch carries the job's id, owner, title, category, phone,
            // description, location and creation time. All of them are sent back unchanged in
            // sendCommentsData.
            if (typeIntent.equals(Constant.typeEngineerComment)) {
                engineerJobID = getIntent().getExtras().getInt(Constant.id);
                userID = getIntent().getExtras().getInt(Constant.user_id);
                engineerName = getIntent().getExtras().getString(Constant.user_name);
                engineerTitle = getIntent().getExtras().getString(Constant.title);
                engineerCategory = getIntent().getExtras().getString(Constant.category);
                engineerPhone = getIntent().getExtras().getString(Constant.phone);
                engineerDescription = getIntent().getExtras().getString(Constant.description);
                latLng = getIntent().getExtras().getString(Constant.lat_lon);
                jobTime = getIntent().getExtras().getString(Constant.created_at);
                Log.d(TAG, "onClick: Intent To Login Engineer " + engineerJobID + " - " + userID);
                Log.d(TAG, "onClick: Intent To Login Engineer " + engineerName + " - " + engineerTitle);
                Log.d(TAG, "onClick: Intent To Login Engineer " + engineerCategory + " - " + engineerPhone);
                Log.d(TAG, "onClick: Intent To Login Engineer " + engineerDescription + " - " + latLng);
                Log.d(TAG, "onClick: Intent To Login Engineer " + jobTime);
            } else if (typeIntent.equals(Constant.typeProblemComment)) {
                // A problem-comment launch carries fewer fields and no user_id, so userID stays 0
                // until the server reply sets it.
                problemID = getIntent().getExtras().getInt(Constant.id);
                title = getIntent().getExtras().getString(Constant.title);
                description = getIntent().getExtras().getString(Constant.description);
                name = getIntent().getExtras().getString(Constant.user_name);
                time = getIntent().getExtras().getString(Constant.created_at);
                Log.d(TAG, "onClick: Intent To Login Problem " + problemID + " - " + title);
                Log.d(TAG, "onClick: Intent To Login Problem " + description + " - " + name);
            }
        }
    }

    /**
     * Fills the spinner with a placeholder row followed by one row per entry of R.array.codes.
     */
    private void initializeSpinner() {
        spinnerCountryKey.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        countryCodesModels = new ArrayList<>();

        codeCountryAdapter = new CodeCountryAdapter(getApplicationContext(), countryCodesModels);

        List<String> stringList = Arrays.asList(getResources().getStringArray(R.array.codes));

        countryCodesModel = new CountryCodesModel();
        // The placeholder uses the textCode string as both name and code. checkInputs compares the
        // selected code against that same string to tell that no real country was picked.
        countryCodesModel.setCode(getString(R.string.textCode));
        countryCodesModel.setName(getString(R.string.textCode));
        countryCodesModels.add(countryCodesModel);

        // Each entry has the form "name-code"
        for (int i = 0; i < stringList.size(); i++) {
            countryCodesModel = new CountryCodesModel();
            // Splits on "-" and keeps the first part as the name and the second as the code. For
            // example, an entry "X-44" gives the name X and the code 44.
            String[] splitCode = stringList.get(i).split("-");
            countryCodesModel.setName(splitCode[0]);
            countryCodesModel.setCode(splitCode[1]);
            countryCodesModels.add(countryCodesModel);
            Log.d(TAG, "initializeSpinner:country " + splitCode[0]);
            Log.d(TAG, "initializeSpinner:code " + splitCode[1]);
        }

        Log.d(TAG, "initializeSpinner:countryCodesModels size: " + countryCodesModels.size());

        // The list always has at least the placeholder row, so the adapter and listener are
        // attached in every case.
        if (countryCodesModels.size() > 0) {
            spinnerCountryKey.setAdapter(codeCountryAdapter);
            spinnerCountryKey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the chosen row's code and name. Selecting position 0 yields the
                    // placeholder values.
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
     * Validates the two fields in order and reports only the first problem found. The request
     * starts only when both fields are filled.
     */
    private void checkInputs() {
        inputLogin = editInputLogin.getText().toString();
        inputPassword = editInputPassword.getText().toString();

        // An empty login field gets an error, focus and a 200 ms shake. The password field is not
        // checked until the login field passes.
        if (inputLogin.isEmpty()) {
            editInputLogin.setError(getString(R.string.inputPhoneCanNotEmpty));
            editInputLogin.requestFocus();
            YoYo.with(Techniques.Shake).duration(200).playOn(editInputLogin);

        } else if (inputPassword.isEmpty()) {
            editInputPassword.setError(getString(R.string.PasswordEmpty));
            editInputPassword.requestFocus();
            YoYo.with(Techniques.Shake).duration(200).playOn(editInputPassword);
        } else {
            // A digits-only login is treated as a phone number and must have a real dial code. For
            // example, code "44" and input "7700" produce the username "447700". Any other login
            // is sent as typed.
            if (Helpers.isOnlyNumber(inputLogin)) {
                // Still on the placeholder row: a short message is shown and no request is made.
                if (code.equalsIgnoreCase(getString(R.string.textCode))) {
                    Dialogs.showMessage(this, R.string.textCode, Toast.LENGTH_SHORT);
                } else {
                    inputLogin = code + "" + inputLogin;
                    new sendRequest().execute();
                    Log.d(TAG, "checkInputs: inputLogin: " + inputLogin);
                }
            } else {
                new sendRequest().execute();
            }
        }
    }

    /**
     * doInBackground only builds the request and adds it to the shared Volley queue, and the reply
     * arrives after the task has finished. For that reason the progress dialog is closed in the
     * response listeners rather than in onPostExecute.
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
        protected Void doInBackground(Void... voids) {
            SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // The raw reply goes to getResponse, which decides where to navigate next.
                    getResponse(response);
                    Log.d(TAG, "onResponse: " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // Falls back to the no-connection message for error types not listed below.
                    // NoConnectionError is tested before NetworkError because Volley's
                    // NoConnectionError is a subclass of NetworkError, so the reverse order would
                    // hide it.
                    int message = R.string.noInternetConnection;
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
                    }
                    Dialogs.showMessage(LoginActivity.this, message, Toast.LENGTH_SHORT);
                }
            });
            // The login action and the credentials are sent as multipart string fields to the
            // shared main URL. The action parameter tells the server which operation to run.
            simpleMultiPartRequest.setShouldCache(false);
            simpleMultiPartRequest.addStringParam(Constant.action, Urls.user_login);
            simpleMultiPartRequest.addStringParam(Constant.username, inputLogin);
            simpleMultiPartRequest.addStringParam(Constant.password, inputPassword);
            simpleMultiPartRequest.addStringParam(Constant.device_id, "12");
            simpleMultiPartRequest.addStringParam(Constant.device_type, "12");

            Map<String, String> header = new HashMap<>();
            // The server receives the current app language in the lang header.
            header.put(Constant.lang, SplashActivity.phoneLanguage);

            simpleMultiPartRequest.setHeaders(header);
            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(simpleMultiPartRequest);
            return null;
        }
    }

    /**
     * Parses the reply's success and msg fields. A success of 1 logs in and a success of 0 either
     * leads to OTP verification or shows an error; any other value does nothing. If either field
     * is missing, a JSONException is thrown, its stack trace is printed and no message is shown.
     */
    private void getResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt(Constant.success);
            String msg = jsonObject.getString(Constant.msg);
            if (success == 1) {
                // If user_id is missing here, the inner catch skips the remaining preference
                // writes, but the success toast and navigation still happen.
                try {
                    userID = jsonObject.getInt(Constant.user_id);
                    Log.d(TAG, "getResponse: " + userID);

                    SplashActivity.sharedPreferenceUtilsSplash.setValue(Constant.user_id, userID);
                    SplashActivity.sharedPreferenceUtilsSplash.setValue(Constant.loginChecked, true);
                    // Stores the result of Helpers.hashPassword rather than the typed password.
                    SplashActivity.sharedPreferenceUtilsSplash.setValue(Constant.password, Helpers.hashPassword(inputPassword));

                } catch (Exception e) {
                }
                Toast.makeText(LoginActivity.this, getString(R.string.textSuccessLogin), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // typeIntent is forwarded so MainActivity receives the same launch type, together
                // with the matching fields added by sendCommentsData.
                intent.putExtra(Constant.typeIntent, typeIntent);
                sendCommentsData(intent);
                // CLEAR_TOP together with finishAffinity closes this screen and the activities
                // below it in the task, so Back does not return to login.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finishAffinity();
            } else if (success == 0) {
                // Only this exact server message opens OTPActivity with the returned user_id.
                // Every other failure shows the generic login error.
                if (msg.equals("OTP not verified")) {
                    userID = jsonObject.getInt(Constant.user_id);
                    Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
                    intent.putExtra(Constant.user_id, userID);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finishAffinity();
                } else Dialogs.showMessage(this, R.string.textErrorLogin, Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the comment context captured by getExtraIntent to the outgoing intent, matching the
     * keys it was read with. Nothing is added when typeIntent is "" or any other value.
     */
    private void sendCommentsData(Intent intent) {
        if (typeIntent.equals(Constant.typeEngineerComment)) {
            intent.putExtra(Constant.id, engineerJobID);
            // userID holds the server's login id at this point, not the value received in the
            // extras, because getResponse overwrote it first.
            intent.putExtra(Constant.user_id, userID);
            intent.putExtra(Constant.user_name, engineerName);
            intent.putExtra(Constant.title, engineerTitle);
            intent.putExtra(Constant.category, engineerCategory);
            intent.putExtra(Constant.phone, engineerPhone);
            intent.putExtra(Constant.description, engineerDescription);
            intent.putExtra(Constant.lat_lon, latLng);
            intent.putExtra(Constant.created_at, jobTime);
        } else if (typeIntent.equals(Constant.typeProblemComment)) {
            intent.putExtra(Constant.id, problemID);
            intent.putExtra(Constant.title, title);
            intent.putExtra(Constant.description, description);
            intent.putExtra(Constant.user_name, name);
            intent.putExtra(Constant.created_at, time);
        }
    }

    /**
     * Toggles the password between plain and hidden text and swaps the icon. Nothing happens while
     * the icon is hidden.
     */
    private void passwordStates() {
        if (passwordState.getVisibility() == View.VISIBLE) {
            if (!isVisible) {
                editInputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Moves the cursor back to the end of the text, because changing the
                // transformation method resets the selection.
                editInputPassword.setSelection(editInputPassword.getText().length());
                passwordState.setImageResource(R.drawable.ic_hide_password);
                isVisible = true;
            } else {
                editInputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                editInputPassword.setSelection(editInputPassword.getText().length());
                passwordState.setImageResource(R.drawable.ic_show_password);
                isVisible = false;
            }
        }
    }

    /**
     * Switches between Arabic and English, saves the choice and restarts this screen in the new
     * language.
     */
    public void changePhoneLanguage() {
        Log.d("LanguageSelected", "onClick: " + SplashActivity.phoneLanguage);
        // Locale.getDefault was set from phoneLanguage in onCreate. An English default switches to
        // Arabic, and any other language switches to English.
        if (Locale.getDefault().getLanguage().equals("en")) {
            SplashActivity.phoneLanguage = "ar";
        } else {
            SplashActivity.phoneLanguage = "en";
        }
        // Relaunches with the same intent, so the comment-context extras survive the restart.
        Intent intent = getIntent();
        finish();

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // The choice is saved so it persists beyond this screen, and LocalUtils applies it to the
        // application context.
        SplashActivity.sharedPreferenceUtilsSplash.setValue(Constant.lang, SplashActivity.phoneLanguage);
        LocalUtils.updateConfig(getApplicationContext(), SplashActivity.phoneLanguage);
        Configuration configuration = getResources().getConfiguration();

        // The layout direction, which flips the layout for a right-to-left language, is only set
        // on Lollipop and later. Older versions just get the updated configuration below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                configuration.setLayoutDirection(new Locale(SplashActivity.phoneLanguage));
                getBaseContext().getResources().getConfiguration().setLayoutDirection(Locale.forLanguageTag(SplashActivity.phoneLanguage));
            }
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View view) {
        // Sign-up and skip both close this screen, while forget-password keeps it on the back
        // stack.
        int id = view.getId();
        if (id == R.id.tv_linkToSignUp) {
            startActivity(new Intent(getApplicationContext(), SignUpActivity.class));
            finish();
        } else if (id == R.id.tv_skipLogin) {
            // Skipping login clears the stored username, email and phone and sets user_id to 0
            // before MainActivity opens.
            SplashActivity.sharedPreferenceUtilsSplash.setValue(Constant.username, "");
            SplashActivity.sharedPreferenceUtilsSplash.setValue(Constant.user_id, 0);
            SplashActivity.sharedPreferenceUtilsSplash.setValue(Constant.email, "");
            SplashActivity.sharedPreferenceUtilsSplash.setValue(Constant.phone, "");
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        } else if (id == R.id.tv_forgetPassword) {
            startActivity(new Intent(getApplicationContext(), ForgetPasswordActivity.class));
        } else if (id == R.id.iv_showInputLoginPassword) {
            passwordStates();
        } else if (id == R.id.tv_linkToLanguage) {
            changePhoneLanguage();
        } else if (id == R.id.btn_login) {
            checkInputs();
        }
    }

    /**
     * When a configuration change is delivered to this activity, the static locale is put back on
     * the new configuration. This keeps the chosen language from reverting to the system one.
     * Nothing is changed while locale is null.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (locale != null) {
            newConfig.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }
}
