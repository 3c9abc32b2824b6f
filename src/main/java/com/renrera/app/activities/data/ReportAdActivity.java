/*
 * Lets a user report an ad by typing a reason. The ad's id, title and image arrive as Intent
 * extras and are shown, and the report button is wired only when those extras exist. A tap checks
 * that the text is non-empty, then runs SendReport, which shows a blocking dialog and queues a
 * multipart POST on the shared Volley queue. The response listener closes the dialog and hands the
 * body to getResponse, which finishes the screen on success. The error listener closes the dialog
 * and maps the Volley error class to a message.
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
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.volley.SingletonRequestQueue;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportAdActivity extends AppCompatActivity implements View.OnTouchListener {

    String TAG = "ReportAdActivity";

    Toolbar toolbar;

    FancyButton reportAd;

    EditText inputReportContent;

    TextView textAdTitle;

    ImageView adImageView;

    ProgressDialog progressDialog;

    /**
     * adID becomes 0 when the extra is missing; reportContent is captured by checkInputs and read
     * later by SendReport.
     */
    int adID;
    String adTitle, adImage;
    String reportContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Helpers.mainDirections(ReportAdActivity.this);
        setContentView(R.layout.activity_report_ad);

        toolbar = findViewById(R.id.toolbarReportAd);
        reportAd = findViewById(R.id.btn_reportAd);
        inputReportContent = findViewById(R.id.et_inputReportContent);
        textAdTitle = findViewById(R.id.tv_advertiseTitle);
        adImageView = findViewById(R.id.iv_adReportImage);

        // Neither a back press nor an outside touch can dismiss it; only the request listeners
        // cancel it.
        progressDialog = new ProgressDialog(ReportAdActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.pleaseWait));

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Fonts.applyFontToFancyButton(reportAd, ReportAdActivity.this);

        getExtraIntents();

        // The activity itself handles the field's touches; see onTouch.
        inputReportContent.setOnTouchListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    private void getExtraIntents() {
        if (getIntent().getExtras() != null) {

            // Missing extras give 0 and empty strings rather than null.
            adID = getIntent().getExtras().getInt(Constant.ad_id, 0);
            adTitle = getIntent().getExtras().getString(Constant.ad_title, "");
            adImage = getIntent().getExtras().getString(Constant.img, "");
            Log.d(TAG, "getExtraIntents: " + "ReportExtraIntent " + adID);
            Log.d(TAG, "getExtraIntents: " + "ReportExtraIntent " + adTitle);
            Log.d(TAG, "getExtraIntents: " + "ReportExtraIntent " + adImage);

            textAdTitle.setText(adTitle);
            // The logo appears while the image loads and stays there when loading fails, for
            // example when adImage is empty.
            Glide.with(this).
                    load(adImage)
                    .apply(RequestOptions.errorOf(R.drawable.tashleeh_plus_logo).placeholder(R.drawable.tashleeh_plus_logo))
                    .into(adImageView);

            // Wired only inside this branch, so with no extras the button does nothing.
            reportAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkInputs();
                }
            });
        }
    }

    private void checkInputs() {

        reportContent = inputReportContent.getText().toString();

        // Only an empty string is rejected; text made only of spaces is sent.
        if (reportContent.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(100).playOn(inputReportContent);
            inputReportContent.setError(getString(R.string.inputReportContentCanNotEmpty));
            inputReportContent.requestFocus();
        } else {
            // A new task per tap, because an AsyncTask instance can be executed only once.
            new SendReport().execute();
        }
    }

    /**
     * Expects a JSON object with an integer success field: 1 closes the screen after a toast, any
     * other value, malformed JSON or a missing field shows a failure message.
     */
    private void getResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt(Constant.success) == 1) {

                Toast.makeText(ReportAdActivity.this, "" + getString(R.string.textSuccessReportAd), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Dialogs.showMessage(ReportAdActivity.this, R.string.textFailedReportAd, Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Dialogs.showMessage(ReportAdActivity.this, R.string.textFailedReportAd, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Let the report text field scroll without the parent taking over the touch.
        if (v.getId() == R.id.et_inputReportContent) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // ACTION_MASK strips the pointer-index bits, so an up event is recognized whatever
            // pointer sent it.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false leaves the event unconsumed, so the EditText still scrolls, places its
        // cursor and takes focus.
        return false;
    }

    /**
     * Wraps a Volley request in an AsyncTask; the dialog shown before the request is closed only
     * by the request's listeners.
     */
    private class SendReport extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is up before the request
            // is queued.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            SimpleMultiPartRequest multiPartRequest = new SimpleMultiPartRequest(Request.Method.POST,
                    Urls.mainUrl, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d(TAG, "onResponse: ReportResponse " + response);
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    getResponse(response);

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // Default for any VolleyError matched by none of the checks below.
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
                    Dialogs.showMessage(ReportAdActivity.this, message, Toast.LENGTH_SHORT);
                }
            });
            // Keeps Volley from caching the response.
            multiPartRequest.setShouldCache(false);

            // The action parameter names the server operation; reportads is always "1".
            multiPartRequest.addStringParam(Constant.action, Urls.report_ads);
            // Ints become strings by concatenation, for example adID 0 is sent as "0".
            multiPartRequest.addStringParam(Constant.user_id, "" + MainActivity.userID);
            multiPartRequest.addStringParam(Constant.ad_id, "" + adID);
            multiPartRequest.addStringParam(Constant.reportads, "1");
            multiPartRequest.addStringParam(Constant.report_content, reportContent);
            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(multiPartRequest);

            return null;
        }
    }
}
