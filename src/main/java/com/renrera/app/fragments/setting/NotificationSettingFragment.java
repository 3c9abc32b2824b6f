/*
 * Shows three email preference checkboxes (newsletter, notifications, alerts) loaded from
 * MainActivity's shared preferences and lets the user edit them and save them to the server. The
 * screen starts locked: getNotificationSetting copies the stored flags into the boolean fields and
 * checkboxes, then disableViews greys them out and disables them. The change button calls
 * enableViews, and the save button starts ChangeNotificationSettings. The boolean fields are what
 * gets sent, and both the checkbox listeners and the label taps keep them in step. On a success
 * reply, getResponse writes the fields back to preferences and relocks the screen.
 */
package com.renrera.app.fragments.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ParseError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.misc.AsyncTask;
import com.android.volley.request.SimpleMultiPartRequest;
import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.user.SettingActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingFragment extends Fragment implements View.OnClickListener {

    View view;
    TextView textNewsletter, textNotification, textAlerts;
    CheckBox checkNewsletter, checkNotification, checkAlerts;
    FancyButton buttonSave, buttonChange;
    /**
     * Current choices. They are set from preferences on load, changed by checkbox and label taps,
     * and sent as "true" or "false" on save.
     */
    boolean newsLetter, emailNotification, emailAlerts;
    String TAG = NotificationSettingFragment.class.getSimpleName();
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notification_setting, container, false);

        // With no host activity there is nothing to bind, so the bare view is returned.
        if (view == null || getActivity() == null) return view;

        SettingActivity.textSettingTitle.setText(getString(R.string.textNotificationsSetting));
        textNewsletter = view.findViewById(R.id.tv_acceptNewsLetterNotification);
        textNotification = view.findViewById(R.id.tv_acceptEmailNotification);
        textAlerts = view.findViewById(R.id.tv_acceptEmailAlerts);

        checkNewsletter = view.findViewById(R.id.cb_acceptNewsLetterNotification);
        checkNotification = view.findViewById(R.id.cb_acceptEmailNotification);
        checkAlerts = view.findViewById(R.id.cb_acceptEmailAlerts);

        buttonSave = view.findViewById(R.id.btn_saveSetting);
        buttonChange = view.findViewById(R.id.btn_changeSetting);

        // Shown by ChangeNotificationSettings.onPreExecute and cancelled by either of its Volley
        // listeners.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.pleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Each listener keeps its field equal to its checkbox, so any setChecked call elsewhere,
        // including in getNotificationSetting, also updates the field.
        checkNewsletter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    newsLetter = true;

                } else {
                    //uncheck

                    newsLetter = false;

                }
            }
        });


        checkNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    emailNotification = true;


                } else {
                    //uncheck
                    emailNotification = false;

                }
            }
        });


        checkAlerts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    emailAlerts = true;


                } else {
                    //uncheck
                    emailAlerts = false;

                }
            }
        });

        // The labels are clickable too and toggle their checkbox through onClick. They are
        // disabled along with the checkboxes while the screen is locked.
        textNewsletter.setOnClickListener(this);
        textNotification.setOnClickListener(this);
        textAlerts.setOnClickListener(this);
        buttonSave.setOnClickListener(this);
        buttonChange.setOnClickListener(this);

        // Runs after the listeners are attached, so the setChecked calls inside it pass through
        // them with the same values.
        getNotificationSetting();


        return view;
    }

    /**
     * A success value of 1 shows a success message, stores the three flags and, if the fragment is
     * still attached, reloads them, which relocks the screen. A value of 0 shows the error
     * message, and any other value shows nothing. Unparseable JSON shows the error message.
     */
    private void getResponse(String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);

            int success = jsonObject.getInt(Constant.success);

            if (success == 1) {
                Dialogs.showMessage(getActivity(), R.string.textSuccessChanged, 1);
                // Stored under the same keys used for the request parameters, which
                // getNotificationSetting reads back.
                MainActivity.sharedPreferenceUtilsMain.setValue(Constant.notifications, emailNotification);
                MainActivity.sharedPreferenceUtilsMain.setValue(Constant.alerts, emailAlerts);
                MainActivity.sharedPreferenceUtilsMain.setValue(Constant.newsletter, newsLetter);
                // Once the user has left the screen, only the preferences are updated.
                if (isAdded()) getNotificationSetting();

            } else if (success == 0) {
                Dialogs.showMessage(getActivity(), R.string.textErrorMessage, 0);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Dialogs.showMessage(getActivity(), R.string.textErrorMessage, 0);
        }

    }

    /**
     * Needs the preference helper on MainActivity. When it is null, a toast is shown and the views
     * keep their inflated state, without being locked.
     */
    private void getNotificationSetting() {
        if (!(MainActivity.sharedPreferenceUtilsMain == null)) {

            // Missing keys default to false, so a user with no stored choice sees all three boxes
            // unchecked.
            newsLetter = MainActivity.sharedPreferenceUtilsMain.getBooleanValue(Constant.newsletter, false);
            emailNotification = MainActivity.sharedPreferenceUtilsMain.getBooleanValue(Constant.notifications, false);
            emailAlerts = MainActivity.sharedPreferenceUtilsMain.getBooleanValue(Constant.alerts, false);

            if (newsLetter) {
                checkNewsletter.setChecked(true);
            } else {
                checkNewsletter.setChecked(false);
            }

            if (emailNotification) {
                checkNotification.setChecked(true);
            } else {
                checkNotification.setChecked(false);
            }

            if (emailAlerts) {
                checkAlerts.setChecked(true);
            } else {
                checkAlerts.setChecked(false);
            }

            disableViews();
        } else {
            Toast.makeText(getActivity(), getString(R.string.textErrorLoginMessage), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Read-only state: labels turn light grey, the checkboxes and labels stop taking input, and
     * only the change button works. The log lines record the values shown after a load or a save.
     */
    private void disableViews() {
        textAlerts.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorLightGrey));
        textNotification.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorLightGrey));
        textNewsletter.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorLightGrey));

        checkNewsletter.setEnabled(false);
        checkNotification.setEnabled(false);
        checkAlerts.setEnabled(false);


        textNewsletter.setEnabled(false);
        textNotification.setEnabled(false);
        textAlerts.setEnabled(false);

        buttonChange.setEnabled(true);
        buttonSave.setEnabled(false);

        Log.d(TAG, "disableViews: newsletter: " + newsLetter);
        Log.d(TAG, "disableViews: notifications: " + emailNotification);
        Log.d(TAG, "disableViews: alerts: " + emailAlerts);
    }

    /**
     * Edit state, the reverse of disableViews: labels turn dark green, the checkboxes and labels
     * take input, save is enabled and change is disabled.
     */
    private void enableViews() {
        textAlerts.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        textNotification.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));
        textNewsletter.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGreenDark));

        checkNewsletter.setEnabled(true);
        checkNotification.setEnabled(true);
        checkAlerts.setEnabled(true);

        textNewsletter.setEnabled(true);
        textNotification.setEnabled(true);
        textAlerts.setEnabled(true);

        buttonChange.setEnabled(false);
        buttonSave.setEnabled(true);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_saveSetting:
                // Sends whatever the three fields hold now. The views stay editable until a
                // success reply relocks them.
                new ChangeNotificationSettings().execute();
                break;

            case R.id.btn_changeSetting:
                enableViews();

                break;

            case R.id.tv_acceptNewsLetterNotification:
                // A label tap flips the field and its checkbox together, and the checkbox listener
                // then sets the field to the same value. Example: newsLetter false, label tapped,
                // newsLetter true and the box checked.
                if (!newsLetter) {
                    newsLetter = true;
                    checkNewsletter.setChecked(true);
                } else {
                    newsLetter = false;
                    checkNewsletter.setChecked(false);
                }

                break;

            case R.id.tv_acceptEmailNotification:
                if (!emailNotification) {
                    emailNotification = true;
                    checkNotification.setChecked(true);
                } else {
                    emailNotification = false;
                    checkNotification.setChecked(false);
                }
                break;

            case R.id.tv_acceptEmailAlerts:
                if (!emailAlerts) {
                    emailAlerts = true;
                    checkAlerts.setChecked(true);
                } else {
                    emailAlerts = false;
                    checkAlerts.setChecked(false);
                }
                break;

        }
    }


    /**
     * Uses Volley's bundled AsyncTask class. doInBackground only builds and enqueues the request
     * and returns at once.
     */
    private class ChangeNotificationSettings extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!(progressDialog == null)) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            SimpleMultiPartRequest notificationSettingRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The progress dialog is closed before getResponse runs, so the success or
                    // error message is not hidden behind it.
                    if (!(progressDialog == null)) {
                        progressDialog.cancel();
                    }
                    getResponse(response);

                    Log.d(TAG, "onResponse: " + response);


                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!(progressDialog == null)) {
                        progressDialog.cancel();
                    }

                    int errorMessage;

                    // Same mapping as the account-delete flow: NoConnectionError is tested before
                    // NetworkError so the more specific message wins, and any other type falls
                    // back to the no-connection message.
                    if (error instanceof TimeoutError) {
                        errorMessage = R.string.timeOutConnection;
                    } else if (error instanceof AuthFailureError) {
                        errorMessage = R.string.authFailureError;
                    } else if (error instanceof ServerError) {
                        errorMessage = R.string.serverError;
                    } else if (error instanceof NoConnectionError) {
                        errorMessage = R.string.noInternetConnection;
                    } else if (error instanceof NetworkError) {
                        errorMessage = R.string.networkError;
                    } else if (error instanceof ParseError) {
                        errorMessage = R.string.parseError;
                    } else {
                        errorMessage = R.string.noInternetConnection;
                    }

                    Dialogs.showMessage(getActivity(), errorMessage, 0);

                }
            });

            notificationSettingRequest.setShouldCache(false);

            notificationSettingRequest.addStringParam(Constant.action, Urls.savepref);
            notificationSettingRequest.addStringParam(Constant.user_id, MainActivity.userID + "");
            // Joining a boolean with "" sends the text "true" or "false".
            notificationSettingRequest.addStringParam(Constant.newsletter, newsLetter + "");
            notificationSettingRequest.addStringParam(Constant.notifications, emailNotification + "");
            notificationSettingRequest.addStringParam(Constant.alerts, emailAlerts + "");



            // The phone language stored on MainActivity is sent as the lang request header
            // alongside the form parameters.
            Map<String, String> headers = new HashMap<String, String>();

            headers.put(Constant.lang, MainActivity.MainPhoneLanguage);

            notificationSettingRequest.setHeaders(headers);

            SingletonRequestQueue.getInstance(getActivity()).addToRequestQueue(notificationSettingRequest);

            return null;
        }
    }


}
