/*
 * Lets a signed-in user change their password from the settings screen. Three password fields each
 * show an eye icon only while non-empty, and tapping an icon toggles that field between masked and
 * plain text. The submit button runs local checks: the current password against the hash kept in
 * MainActivity.sharedPreferenceUtilsMain, then the new password's validity, then that the retyped
 * copy matches. Only after these checks does an AsyncTask enqueue a Volley multipart POST. The
 * response handler shows a result dialog and, on success, stores the new password's hash and
 * leaves the screen.
 */
package com.renrera.app.fragments.setting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.renrera.app.activities.user.SettingActivity;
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

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {
    View view;
    String TAG = "ChangePasswordFragment";
    EditText inputNewPassword, inputReNewPassword, inputCurrentPassword;
    FancyButton buttonChangePassword;
    /**
     * storedPasswordHash is refreshed from preferences on each submit; if the preferences holder
     * is null it keeps its previous value, which is null before the first read.
     */
    String storedPasswordHash, currentPassword, newPassword, reNewPassword;
    ProgressDialog progressDialog;
    /**
     * Each flag records whether its field currently shows plain text, and it chooses which way the
     * next tap on that field's icon toggles.
     */
    boolean isPasswordVisible = false, isRePasswordVisible = false, isCurrentPasswordVisible = false;
    ImageView passwordState, rePasswordState, currentPasswordState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_change_password, container, false);
        if (view != null && getActivity() != null) {
            SettingActivity.textSettingTitle.setText(getString(R.string.textChangePassword));
            inputCurrentPassword = view.findViewById(R.id.et_inputCurrentPassword);
            inputNewPassword = view.findViewById(R.id.et_inputNewPassword);
            inputReNewPassword = view.findViewById(R.id.et_inputRetypeNewPassword);
            currentPasswordState = view.findViewById(R.id.iv_showInputCurrentPassword);
            passwordState = view.findViewById(R.id.iv_showInputNewPassword);
            rePasswordState = view.findViewById(R.id.iv_showInputRetypeNewPassword);
            buttonChangePassword = view.findViewById(R.id.btn_changePassword);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            inputCurrentPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The eye icon is shown only while the field has text. The toggle methods act
                    // only when the icon is visible, so an empty field can't be switched. The
                    // other two watchers follow the same rule.
                    if (s.length() > 0) {
                        currentPasswordState.setVisibility(View.VISIBLE);
                    } else {
                        currentPasswordState.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            inputNewPassword.addTextChangedListener(new TextWatcher() {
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
            inputReNewPassword.addTextChangedListener(new TextWatcher() {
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
            // All four clickable views share this fragment's onClick, which dispatches on view id.
            passwordState.setOnClickListener(this);
            rePasswordState.setOnClickListener(this);
            currentPasswordState.setOnClickListener(this);
            buttonChangePassword.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Reads the three fields fresh on each submit, so the values sent later are exactly what was
     * on screen when the button was pressed.
     */
    private void checkPasswordInputs() {
        if (MainActivity.sharedPreferenceUtilsMain != null) {
            storedPasswordHash = MainActivity.sharedPreferenceUtilsMain.getStringValue(Constant.password, "");
            Log.d(TAG, "checkPasswordInputs");
        }
        currentPassword = inputCurrentPassword.getText().toString();
        newPassword = inputNewPassword.getText().toString();
        reNewPassword = inputReNewPassword.getText().toString();
        // Checks stop at the first failure, which gets focus, an error text and a 200 ms shake.
        // Example: with a wrong current password, the new-password rules are never checked. With a
        // correct current password, a valid new password "abc123x", and a retyped copy "abc123y",
        // only the retype field is flagged.
        if (!Helpers.passwordMatches(currentPassword, storedPasswordHash)) {
            inputCurrentPassword.requestFocus();
            inputCurrentPassword.setError(getString(R.string.passwordIncorrect));
            YoYo.with(Techniques.Shake).duration(200).playOn(inputCurrentPassword);
        } else if (!Validations.isValidPassword(newPassword)) {
            inputNewPassword.requestFocus();
            inputNewPassword.setError(getString(R.string.enterValidPassword));
            YoYo.with(Techniques.Shake).duration(200).playOn(inputNewPassword);
        } else if (!newPassword.equals(reNewPassword)) {
            inputReNewPassword.requestFocus();
            inputReNewPassword.setError(getString(R.string.passwordMisMatch));
            YoYo.with(Techniques.Shake).duration(200).playOn(inputReNewPassword);
        } else {
            // Reached only when all three checks pass; each press that passes starts a new task.
            new sendPasswordRequest().execute();
        }
    }

    /**
     * The progress dialog is shown on the UI thread before the background step runs. It is not
     * cancelable, so it stays up until one of the Volley listeners cancels it.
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
        protected Void doInBackground(Void... voids) {
            // doInBackground only builds and enqueues the request and returns at once. The network
            // result arrives later through the listeners below, not through onPostExecute, which
            // is why both listeners dismiss the dialog themselves.
            SimpleMultiPartRequest changePasswordRequest = new SimpleMultiPartRequest(Request.Method.POST,
                    Urls.mainUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            getResponse(response);
                            Log.d(TAG, "onResponse: " + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            int message;
                            // Maps the error type to a message resource. NoConnectionError is a
                            // subclass of NetworkError in Volley, so it must be tested before
                            // NetworkError to get the no-internet text. Any unlisted type also
                            // falls back to the no-internet message.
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
                            // Uses the same 0 flag that getResponse uses for its failure message,
                            // while the success message passes 1.
                            Dialogs.showMessage(getActivity(), message, 0);
                        }
                    }
            );
            // Caching is off so each submit reaches the server rather than being answered from a
            // stored response.
            changePasswordRequest.setShouldCache(false);
            // Sends the action name, the user id as a string, the new password and its retyped
            // copy. The current password was checked only against the locally stored hash and is
            // not sent.
            changePasswordRequest.addStringParam(Constant.action, Urls.changeuserpassword);
            changePasswordRequest.addStringParam(Constant.user_id, "" + MainActivity.userID);
            changePasswordRequest.addStringParam(Constant.password, newPassword);
            changePasswordRequest.addStringParam(Constant.c_password, reNewPassword);
            // The language header carries MainActivity.MainPhoneLanguage on this request.
            Map<String, String> headers = new HashMap<>();
            headers.put(Constant.lang, MainActivity.MainPhoneLanguage);
            changePasswordRequest.setHeaders(headers);
            SingletonRequestQueue.getInstance(getActivity()).addToRequestQueue(changePasswordRequest);
            return null;
        }
    }

    /**
     * Expects a JSON object with an integer success field. A value of 1 is treated as success and
     * 0 as a server-side refusal. Any other value shows nothing.
     */
    private void getResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt(Constant.success);
            if (success == 1) {
                Dialogs.showMessage(getActivity(), R.string.textSuccessChanged, 1);
                // Stores the hash of the new password, so the next change checks the
                // current-password field against it. It then closes this screen through the
                // activity's back handling.
                MainActivity.sharedPreferenceUtilsMain.setValue(Constant.password, Helpers.hashPassword(newPassword));
                getActivity().onBackPressed();
            } else {
                // Only an explicit 0 shows the error dialog; other codes leave the screen
                // unchanged with no message.
                if (success == 0) {
                    Dialogs.showMessage(getActivity(), R.string.textErrorMessage, 0);
                }
            }
        } catch (JSONException ex) {
            // An unparsable body or a missing success key only prints a stack trace. The dialog
            // was already cancelled, so the user sees no message.
            ex.printStackTrace();
        }
    }


    /**
     * Does nothing while the new-password field is empty, because the icon is hidden then.
     * Otherwise it flips between plain and masked text and swaps the icon to offer the opposite
     * action.
     */
    private void passwordStates() {
        if (passwordState.getVisibility() == View.VISIBLE) {
            if (!isPasswordVisible) {
                // HideReturnsTransformationMethod renders the characters as typed, which unmasks
                // the password.
                inputNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Moves the cursor back to the end after the transformation swap, so the next
                // keystroke appends instead of landing elsewhere.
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
     * Same toggle as passwordStates, applied to the retype field and its own flag.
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


    /**
     * Same toggle again, for the current-password field and its flag.
     */
    private void currentPasswordStates() {
        if (currentPasswordState.getVisibility() == View.VISIBLE) {
            if (!isCurrentPasswordVisible) {
                inputCurrentPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                inputCurrentPassword.setSelection(inputCurrentPassword.getText().length());
                currentPasswordState.setImageResource(R.drawable.ic_hide_password);
                isCurrentPasswordVisible = true;
            } else {
                inputCurrentPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                inputCurrentPassword.setSelection(inputCurrentPassword.getText().length());
                currentPasswordState.setImageResource(R.drawable.ic_show_password);
                isCurrentPasswordVisible = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each id maps to exactly one handler; a click from any other view falls through the
        // switch and does nothing.
        switch (v.getId()) {
            case R.id.iv_showInputCurrentPassword:
                currentPasswordStates();
                break;
            case R.id.iv_showInputNewPassword:
                passwordStates();
                break;
            case R.id.iv_showInputRetypeNewPassword:
                rePasswordStates();
                break;
            case R.id.btn_changePassword:
                checkPasswordInputs();
                break;
        }
    }
}
