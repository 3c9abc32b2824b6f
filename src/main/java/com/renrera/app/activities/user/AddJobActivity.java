/*
 * Lets a user post a job made of a title, a description, a profession picked from a spinner and
 * the device location as "latitude/longitude". onCreate wires the views and fills the spinner, and
 * onResume reads the location each time the screen comes to the front. The button runs
 * checkInputs, which validates the input and then starts SendRequest. SendRequest shows a blocking
 * progress dialog and queues a multipart POST on the shared Volley queue. Its response listener
 * dismisses the dialog and passes the body to getInfoResponse, and the text fields, professionName
 * and latLng are shared state read when the request is built.
 */
package com.renrera.app.activities.user;

import android.Manifest;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.renrera.app.adapters.ProfessionsSpinnerAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.location.GPSTracker;
import com.renrera.app.models.ProfessionsModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class AddJobActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText addJobTitle, addJobDescription;
    Spinner spinnerProfessions;
    ProgressDialog progressDialog;
    FancyButton buttonAddJob;

    String TAG = AddJobActivity.class.getSimpleName();
    /**
     * All fields start empty, so any field never filled is sent as "". latLng stays "" until
     * onResume gets a fix other than 0,0.
     */
    String jobTitle = "", jobDescription = "", professionName = "", latLng = "";
    /**
     * Backing list for the spinner: index 0 is the placeholder and index i+1 is entry i of the
     * professions array, so a spinner position indexes this list directly.
     */
    ArrayList<ProfessionsModel> professionsModels;

    ProfessionsSpinnerAdapter professionsSpinnerAdapter;
    /**
     * Scratch variable reused while building the list; after initializeSpinner it points at the
     * last entry added.
     */
    ProfessionsModel professionsModel;

    /**
     * Last reading taken in onResume; copied into latLng only when the two are not both zero.
     */
    double latitude, longitude;
    /**
     * Fine and coarse location, handed to the permission helper on every onResume.
     */
    String[] permissions;
    GPSTracker gpsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Helpers.mainDirections(AddJobActivity.this);
        setContentView(R.layout.activity_add_job);

        toolbar = findViewById(R.id.toolbarAddJob);
        spinnerProfessions = findViewById(R.id.spinnerProfessions);
        addJobDescription = findViewById(R.id.et_addJobDescription);
        addJobTitle = findViewById(R.id.et_addJobTitle);
        buttonAddJob = findViewById(R.id.btn_addJob);

        // Neither back nor an outside touch can close it, so it stays up until a response or error
        // listener cancels it, and while it shows the button below cannot be tapped again.
        progressDialog = new ProgressDialog(AddJobActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.pleaseWait));

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Created in onCreate, which runs before the first onResume, so the null check there
        // passes and a location can be read.
        gpsTracker = new GPSTracker(AddJobActivity.this);
        permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        initializeSpinner();

        buttonAddJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInputs();
            }
        });
    }

    /**
     * Builds the model list with the placeholder first and then one model per string in the
     * professions array, in array order. The adapter is given the same list object before it is
     * filled, so it shows every entry added afterwards. With a three-item array the spinner holds
     * four rows, and position 2 maps to the second array entry.
     */
    private void initializeSpinner() {
        professionsModels = new ArrayList<>();
        professionsSpinnerAdapter = new ProfessionsSpinnerAdapter(getApplicationContext(), professionsModels);
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.professions));
        // First entry is the "select a profession" placeholder
        professionsModel = new ProfessionsModel();
        professionsModel.setProfessionName(getString(R.string.textSelectٍProfession));
        professionsModels.add(professionsModel);
        for (int i = 0; i < list.size(); i++) {
            professionsModel = new ProfessionsModel();
            professionsModel.setProfessionName(list.get(i));
            professionsModels.add(professionsModel);
            Log.d(TAG, "initializeSpinner:Professions " + list.get(i));
        }
        if (professionsModels.size() > 0) {
            spinnerProfessions.setAdapter(professionsSpinnerAdapter);
            spinnerProfessions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position indexes professionsModels directly because the adapter holds
                    // this same list; choosing the placeholder row puts the placeholder text back
                    // into professionName.
                    professionName = professionsModels.get(position).getProfessionName();
                    Log.d(TAG, "initializeSpinner:onItemSelected: " + professionName);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }


    /**
     * Reads both fields on every tap and checks title, then description, then profession, stopping
     * at the first failure so only one error shows. isEmpty does not trim, so a title of only
     * spaces passes. The profession check matches the placeholder text ignoring case, so a row
     * that spells the placeholder in another case is also rejected.
     */
    private void checkInputs() {
        jobTitle = addJobTitle.getText().toString();
        jobDescription = addJobDescription.getText().toString();
        if (jobTitle.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(100).playOn(addJobTitle);
            addJobTitle.requestFocus();
            addJobTitle.setError(getString(R.string.textAddJobTitle));
        } else if (jobDescription.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(100).playOn(addJobDescription);
            addJobDescription.requestFocus();
            addJobDescription.setError(getString(R.string.textAddJobDescription));
        } else if (professionName.equalsIgnoreCase(getString(R.string.textSelectٍProfession))) {
            YoYo.with(Techniques.Shake).duration(100).playOn(spinnerProfessions);
            Dialogs.showMessage(AddJobActivity.this, R.string.textAddJobProfession, Toast.LENGTH_SHORT);
        } else {
            Log.d(TAG, "checkInputs: " + MainActivity.userID + " " + MainActivity.userName);
            Log.d(TAG, "checkInputs: " + MainActivity.userPhone + " " + professionName);
            Log.d(TAG, "checkInputs: " + jobTitle + " " + jobDescription);
            Log.d(TAG, "checkInputs: " + latLng);

            // Each valid tap starts a new task; it reads the field values captured just above.
            new SendRequest().execute();
        }
    }

    /**
     * onPreExecute runs on the UI thread and shows the dialog. doInBackground only builds and
     * enqueues the Volley request and returns at once, so onPostExecute does not mean the upload
     * has finished. The outcome arrives later through the Volley listeners on the main thread,
     * which is why the dialog is dismissed there.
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
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            // The dialog is cancelled before parsing, so it is gone whatever
                            // getInfoResponse does with the body.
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
                            // Order matters: in Volley NoConnectionError is a subclass of
                            // NetworkError, so it is tested first; swapping the two would show the
                            // generic network message for a missing connection. Any type not
                            // listed falls back to the no-connection text.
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
                            Dialogs.showMessage(AddJobActivity.this, message, Toast.LENGTH_SHORT);
                        }
                    });
            // Each submission goes to the network rather than reusing a stored reply.
            request.setShouldCache(false);
            request.addStringParam(Constant.action, Urls.addUserJob);
            // Concatenating with "" turns the static value into text whatever its type; a null
            // reference would become the text "null".
            request.addStringParam(Constant.user_id, "" + MainActivity.userID);
            request.addStringParam(Constant.user_name, "" + MainActivity.userName);
            request.addStringParam(Constant.title, jobTitle);
            request.addStringParam(Constant.phone, "" + MainActivity.userPhone);
            request.addStringParam(Constant.description, jobDescription);
            request.addStringParam(Constant.category, professionName);
            // Sent as "" when onResume never got a fix other than 0,0.
            request.addStringParam(Constant.lat_lon, latLng);
            // The request runs on Volley's own threads; this call only adds it to the shared
            // queue.
            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(request);
            return null;
        }
    }

    /**
     * The server answers with JSON holding an integer success field. A value of 1 clears the
     * inputs, shows a toast and closes the screen. Any other value keeps the input so the user can
     * retry. Non-JSON text or a missing field throws JSONException, which shows the failure toast
     * too; the dialog is already dismissed.
     */
    private void getInfoResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt(Constant.success);
            if (success == 1) {
                addJobTitle.setText("");
                addJobDescription.setText("");
                Toast.makeText(AddJobActivity.this, getString(R.string.textJobSuccess), Toast.LENGTH_SHORT).show();
                // The Handler binds to the main thread, where the response listener runs, so
                // finish runs there 1000 ms after the success toast appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);

            } else {
                Toast.makeText(AddJobActivity.this, getString(R.string.textJobFailed), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(AddJobActivity.this, getString(R.string.textJobFailed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a location turned on later, or a permission
        // granted later, is picked up on the next resume.
        if (gpsTracker != null) {
            // When the helper returns false the method only logs, and latLng keeps its current
            // value.
            if (Helpers.requestCameraPermission(AddJobActivity.this, permissions)) {
                if (GPSTracker.isLocationEnabled(AddJobActivity.this)) {
                    Log.d(TAG, "onResume:Location: isLocationEnabled");

                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();
                    // A 0,0 reading counts as no fix. Helpers.refresh is called and latLng keeps
                    // its previous value, which is "" on first entry. A fix of 12.5, 3.25 gives
                    // "12.5/3.25".
                    if (latitude == 0 && longitude == 0) {
                        Log.d(TAG, "onResume:Location: longitude == 0");
                        Helpers.refresh(AddJobActivity.this);
                    } else {
                        // Sent to the server as "latitude/longitude"
                        latLng = latitude + "/" + longitude;
                        Log.d(TAG, "onResume:Location: " + latitude + " " + longitude);
                    }
                } else {
                    Log.d(TAG, "onResume:Location: showSettingsAlert");
                    // With location services off no reading is taken; the alert is shown instead
                    // and the next resume tries again.
                    gpsTracker.showSettingsAlert();
                }
            } else {
                Log.d(TAG, "onResume:Location: No Permission");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the call still falls through to super, and
        // its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
