/*
 * Shows the settings menu, whose buttons swap other settings screens into the dynamicSettingLayout
 * container or, for account deletion, ask for confirmation and then delete the account on the
 * server. Deletion runs as a chain: the confirm button starts DeleteAccountRequest, which shows
 * the shared progressDialog and queues a Volley POST. Its reply goes to getResponse, which on
 * success queues sendLogoutRequest and, two seconds later, closes the progress dialog and opens
 * the login screen. Both requests read the user id from MainActivity.userID. The logout reply
 * clears the stored login fields in MainActivity's shared preferences.
 */
package com.renrera.app.fragments.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.android.volley.request.SimpleMultiPartRequest;
import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.sign.LoginActivity;
import com.renrera.app.activities.user.SettingActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.helpers.FragmentOperation;
import com.renrera.app.volley.SingletonRequestQueue;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so one onClick handles all four menu buttons by view id.
 */
public class MainSettingFragment extends Fragment implements View.OnClickListener {

    View view;
    FancyButton changePassword, deleteAccount, notificationSetting, editProfile;
    String TAG = MainSettingFragment.class.getSimpleName();
    /**
     * Created once per view in onCreateView and used by both the delete and the logout flow. It
     * stays up from onPreExecute until a failed delete, the logout reply or the delayed navigation
     * cancels it.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_main_setting, container, false);

        // Returns early when the fragment has no host activity, since getString, the progress
        // dialog and the title below all need one.
        if (view == null || getActivity() == null) return view;

        // Sets the title through a static TextView on SettingActivity, so this fragment expects to
        // run inside that activity after its title view exists.
        SettingActivity.textSettingTitle.setText(getString(R.string.textSetting));
        editProfile = view.findViewById(R.id.btn_editProfile);
        changePassword = view.findViewById(R.id.btn_changePassword);
        notificationSetting = view.findViewById(R.id.btn_notificationSetting);
        deleteAccount = view.findViewById(R.id.btn_deleteAccount);


        // Not cancelable, either by back or by an outside touch, so the user cannot dismiss the
        // wait while the delete request is in flight.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.pleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);

        editProfile.setCustomTextFont("@fonts/font_tashleeh.ttf");
        changePassword.setCustomTextFont("@fonts/font_tashleeh.ttf");
        notificationSetting.setCustomTextFont("@fonts/font_tashleeh.ttf");
        deleteAccount.setCustomTextFont("@fonts/font_tashleeh.ttf");

        // All four buttons route to onClick below.
        editProfile.setOnClickListener(this);
        notificationSetting.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        deleteAccount.setOnClickListener(this);


        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_editProfile:
                // Each menu entry replaces the current content of dynamicSettingLayout with the
                // matching screen and passes that screen's title string along.
                FragmentOperation.replaceFragment(new ProfileFragment(), R.id.dynamicSettingLayout, getString(R.string.textProfile), getActivity());
                break;

            case R.id.btn_changePassword:
                FragmentOperation.replaceFragment(new ChangePasswordFragment(), R.id.dynamicSettingLayout, getString(R.string.textChangePassword), getActivity());
                break;

            case R.id.btn_notificationSetting:
                FragmentOperation.replaceFragment(new NotificationSettingFragment(), R.id.dynamicSettingLayout, getString(R.string.textNotificationsSetting), getActivity());
                break;

            case R.id.btn_deleteAccount:
                // iconType 0 makes showConfirmMessage show the crying icon for this destructive
                // action.
                showConfirmMessage(getActivity(), getString(R.string.textDeleteMyAccount), 0);
                break;
        }

    }


    /**
     * Builds a confirm dialog from the dialog_message layout. iconType 1 shows the smile icon, and
     * any other value shows the crying one. Confirm starts the delete chain, while cancel only
     * closes the dialog.
     */
    public void showConfirmMessage(Context context, String message, int iconType) {
        final Dialog dialog = new Dialog(context);
        // The transparent window background means only the layout's own background is drawn,
        // without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_message);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tv_dialogMessage = dialog.findViewById(R.id.tv_dialogMessage);
        ImageView iv_dialogImage = dialog.findViewById(R.id.iv_dialogImage);
        FancyButton btn_okDialog = dialog.findViewById(R.id.btn_okDialog);
        FancyButton btn_cancelDialog = dialog.findViewById(R.id.btn_cancelDialog);
        btn_okDialog.setText(getString(R.string.textConfirm));
        // The cancel button is made visible here, so the layout alone does not decide whether it
        // shows.
        btn_cancelDialog.setVisibility(View.VISIBLE);
        Fonts.applyFontToFancyButton(btn_okDialog, context);

        tv_dialogMessage.setText(message);

        if (iconType == 1) {
            iv_dialogImage.setImageResource(R.drawable.ic_smile);
        } else {
            iv_dialogImage.setImageResource(R.drawable.ic_crying);
        }

        btn_cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btn_okDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the delete chain. This handler does not close the confirm dialog, and the
                // progress dialog shown in onPreExecute appears over it.
                new DeleteAccountRequest().execute();


            }
        });

        dialog.show();
    }

    /**
     * Parses the delete reply. A success value of 1 goes on to logout and the login screen. Any
     * other value, or JSON that fails to parse, closes the progress dialog and shows the generic
     * error message.
     */
    private void getResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Log.d(TAG, "getResponse: " + jsonObject);
            int success = jsonObject.getInt(Constant.success);

            if (success == 1) {
                Toast.makeText(getActivity(), "" + getString(R.string.textSuccessDeleteAccount), Toast.LENGTH_SHORT).show();
                // The logout request is queued but not waited on. The navigation below runs after
                // 2000 ms whether or not its reply has arrived.
                new sendLogoutRequest().execute();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!(progressDialog == null)) {
                            progressDialog.cancel();
                        }
                        // Finishing the host activity keeps the user from pressing back from the
                        // login screen into settings for a deleted account.
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }
                }, 2000);

            } else {
                if (!(progressDialog == null)) {
                    progressDialog.cancel();
                }
                Dialogs.showMessage(getActivity(), R.string.textErrorMessage, 0);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            if (!(progressDialog == null)) {
                progressDialog.cancel();
            }
            Dialogs.showMessage(getActivity(), R.string.textErrorMessage, 0);
        }

    }


    /**
     * AsyncTask is used only to queue a Volley request. doInBackground returns right after
     * enqueuing, so the network work and the listener callbacks happen through Volley, not in this
     * task.
     */
    private class DeleteAccountRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!(progressDialog == null)) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The POST goes to the shared mainUrl. The action parameter added below carries
            // Urls.deleteaccount to name the operation.
            SimpleMultiPartRequest deleteAccountRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    getResponse(response);

                    Log.d(TAG, "onResponse: " + response);


                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any failure closes the progress dialog and maps the Volley error type to a
                    // message. NoConnectionError is tested before NetworkError, its parent class
                    // in Volley, so the more specific message wins.
                    if (!(progressDialog == null)) {
                        progressDialog.cancel();
                    }

                    int errorMessage;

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
                        // Error types not listed fall back to the no-connection message.
                        errorMessage = R.string.noInternetConnection;
                    }

                    Dialogs.showMessage(getActivity(), errorMessage, 0);

                }
            });

            // With caching off, the reply is never served from Volley's cache.
            deleteAccountRequest.setShouldCache(false);

            deleteAccountRequest.addStringParam(Constant.action, Urls.deleteaccount);
            // userID is joined with an empty string so it is sent as a string parameter.
            deleteAccountRequest.addStringParam(Constant.user_id, MainActivity.userID + "");

            SingletonRequestQueue.getInstance(getActivity()).addToRequestQueue(deleteAccountRequest);

            return null;
        }
    }


    /**
     * An inner (non-static) class so it can reach progressDialog. getResponse starts it only after
     * a successful delete.
     */
    public class sendLogoutRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            SimpleMultiPartRequest logOutRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // On a reply, closes the progress dialog and resets the stored login state:
                    // the login flag becomes false, the user id 0 and the phone empty. The error
                    // listener is empty, so a failed logout leaves these values as they were.
                    if (!(progressDialog == null)) {
                        progressDialog.cancel();
                    }

                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.loginChecked, false);
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.user_id, 0);
                    MainActivity.sharedPreferenceUtilsMain.setValue(Constant.phone, "");

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });


            logOutRequest.setShouldCache(false);

            logOutRequest.addStringParam(Constant.action, Urls.user_logout);
            logOutRequest.addStringParam(Constant.user_id, MainActivity.userID + "");

            SingletonRequestQueue.getInstance(getActivity()).addToRequestQueue(logOutRequest);

            return null;
        }
    }
}
