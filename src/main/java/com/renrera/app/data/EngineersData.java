/*
 * Loads the job list, loads the comments of one job and posts a new comment. Each works by
 * enqueuing a multipart POST to one server endpoint and parsing the JSON reply into models held in
 * static lists shared with their adapters. A subclass implements requestSuccess and requestError.
 * The inner AsyncTask classes enqueue the requests, and their listeners hand the body to
 * getResponse, getCommentsResponse or getCommentResponse. The one-argument constructor creates
 * both static lists and adapters that the other constructors rely on, so it has to run before any
 * response is parsed. Failures reach requestError as a string resource id.
 */
package com.renrera.app.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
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
import com.renrera.app.R;
import com.renrera.app.activities.data.EngineerPageActivity;
import com.renrera.app.adapters.EngineersAdapter;
import com.renrera.app.adapters.JobCommentsAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.models.EngineerModel;
import com.renrera.app.models.JobCommentsModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses receive the raw body through requestSuccess when the success flag is 1, and an
 * R.string id through requestError on a network failure.
 */
public abstract class EngineersData {

    /**
     * Static, so all instances share one job list and adapter; the one-argument constructor
     * replaces them.
     */
    public static EngineersAdapter engineersAdapter;
    public static ArrayList<EngineerModel> engineerModels;
    public static EngineerModel engineerModel;

    /**
     * Comment list and adapter for the job page, shared the same way; jobCommentsModel is only the
     * last comment built.
     */
    public static JobCommentsAdapter jobCommentsAdapter;
    public static ArrayList<JobCommentsModel> jobCommentsModels;
    public static JobCommentsModel jobCommentsModel;

    Context context;
    String TAG = "FeaturedAdsData";
    /**
     * userID, userName and comment are set only by the five-argument constructor; they are sent by
     * AddJobCommentRequest and reused when the confirmed comment is added locally.
     */
    int jobID, userID;
    String userName, comment;


    /**
     * Each call makes new lists and adapters; a view still bound to an earlier adapter keeps
     * showing the old list.
     */
    public EngineersData(Context context) {
        this.context = context;
        engineerModels = new ArrayList<>();
        engineersAdapter = new EngineersAdapter(context, engineerModels);

        jobCommentsModels = new ArrayList<>();
        jobCommentsAdapter = new JobCommentsAdapter(context, jobCommentsModels);
    }

    /**
     * Keeps the shared lists. jobID is sent as job_id by getJobComments.
     */
    public EngineersData(Context context, int jobID) {
        this.context = context;
        this.jobID = jobID;
    }

    /**
     * For AddJobCommentRequest, jobID is the job id sent as app_id, and comment is the comment
     * text.
     */
    public EngineersData(Context context, int jobID, int userID, String userName, String comment) {
        this.context = context;
        this.jobID = jobID;
        this.userID = userID;
        this.userName = userName;
        this.comment = comment;
    }

    /**
     * Receives the R.string resource id chosen by the error listeners.
     */
    public abstract void requestError(int error);

    /**
     * Called with the unparsed body before the matching shared list is cleared and rebuilt.
     */
    public abstract void requestSuccess(String response);

    /**
     * Parses the getjobs reply. A body without all_ads, or with a success flag other than 1,
     * changes nothing and triggers no callback; malformed JSON or a missing field is only printed.
     * Otherwise the job list is cleared and refilled in the server's order, so a reply with three
     * jobs leaves exactly three models.
     */
    private void getResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.has(Constant.all_ads)) {

                JSONArray jsonArray = responseJson.getJSONArray(Constant.all_ads);
                if (responseJson.getInt(Constant.success) == 1) {
                    requestSuccess(response);

                    // Clearing before the loop stops repeated loads from adding duplicates. A
                    // JSONException partway through leaves only the jobs parsed so far, and
                    // populateList is then not called.
                    engineerModels.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject respObj = jsonArray.getJSONObject(i);

                        engineerModel = new EngineerModel();

                        engineerModel.setId(respObj.getInt(Constant.id));
                        engineerModel.setUserId(respObj.getInt(Constant.user_id));
                        engineerModel.setUsernName(respObj.getString(Constant.user_name));
                        engineerModel.setTitle(respObj.getString(Constant.title));
                        engineerModel.setCategory(respObj.getString(Constant.category));
                        engineerModel.setPhone(respObj.getString(Constant.phone));
                        engineerModel.setDescription(respObj.getString(Constant.description));
                        engineerModel.setLatLng(respObj.getString(Constant.lat_lon));
                        engineerModel.setCreatedAt(respObj.getString(Constant.created_at));
                        // comments is read as an integer, so each job row holds a count, not
                        // comment texts.
                        engineerModel.setComments(respObj.getInt(Constant.comments));

                        engineerModels.add(engineerModel);
                    }

                    populateList();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void populateList() {
        engineersAdapter.notifyDataSetChanged();
    }


    /**
     * Same flow as getResponse, for getjobcomments. Each entry's app_id becomes the comment's job
     * id, and comment_user_id and comment_user_name give its author.
     */
    private void getCommentsResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.has(Constant.all_ads)) {

                JSONArray jsonArray = responseJson.getJSONArray(Constant.all_ads);
                if (responseJson.getInt(Constant.success) == 1) {
                    requestSuccess(response);

                    // Cleared so that loading a job's comments replaces the list rather than
                    // extending it.
                    jobCommentsModels.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject respObj = jsonArray.getJSONObject(i);

                        jobCommentsModel = new JobCommentsModel();

                        jobCommentsModel.setCommentID(respObj.getInt(Constant.id));
                        jobCommentsModel.setJobID(respObj.getInt(Constant.app_id));
                        jobCommentsModel.setUserId(respObj.getInt(Constant.comment_user_id));
                        jobCommentsModel.setUserName(respObj.getString(Constant.comment_user_name));
                        jobCommentsModel.setDescription(respObj.getString(Constant.description));
                        jobCommentsModel.setCreatedAt(respObj.getString(Constant.created_at));

                        jobCommentsModels.add(jobCommentsModel);
                    }

                    populateCommentsList();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void populateCommentsList() {
        jobCommentsAdapter.notifyDataSetChanged();
    }


    /**
     * Handles the addjobcomment reply. On a success flag of 1 it shows a toast, calls
     * requestSuccess, then appends a comment built from this instance's fields plus the server's
     * comment_id and time. Any other flag shows only a failure toast.
     */
    public void getCommentResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);

            if (responseJson.getInt(Constant.success) == 1) {

                Toast.makeText(context, "" + context.getString(R.string.textAddCommentSuccess), Toast.LENGTH_SHORT).show();
                requestSuccess(response);

                // Failures in this block, such as a missing comment_id or no page view to scroll,
                // are logged after requestSuccess has already run.
                try {
                    jobCommentsModel = new JobCommentsModel();
                    jobCommentsModel.setCommentID(responseJson.getInt(Constant.comment_id));
                    jobCommentsModel.setUserId(userID);
                    jobCommentsModel.setJobID(jobID);
                    jobCommentsModel.setUserName(userName);
                    jobCommentsModel.setDescription(comment);
                    jobCommentsModel.setCreatedAt(responseJson.getString(Constant.time));
                    // Appended at the end and announced by index: with 4 comments the new one sits
                    // at index 4, notifyItemInserted gets 4 and the list scrolls to 4.
                    jobCommentsModels.add(jobCommentsModels.size(), jobCommentsModel);
                    jobCommentsAdapter.notifyItemInserted(jobCommentsModels.size() - 1);
                    EngineerPageActivity.commentsList.scrollToPosition(jobCommentsModels.size() - 1);
                    Log.d(TAG, "getCommentResponse: Success");
                } catch (Exception e) {
                    Log.d(TAG, "getCommentResponse: Exception: "+e);
                }
            } else {
                Toast.makeText(context, "" + context.getString(R.string.textAddCommentFailed), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Enqueues a getjobs request, which takes no other parameter; doInBackground returns as soon
     * as the request is queued, and the reply reaches getResponse later.
     */
    public class sendEngineerRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST,
                    Urls.mainUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse: Requests " + response);
                            getResponse(response);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    // NoConnectionError is a subclass of NetworkError, so it is checked before
                    // it. Unmatched types fall back to noInternetConnection. The
                    // same mapping is used in the other two request classes.
                    int error;

                    if (e instanceof TimeoutError) {
                        error = R.string.timeOutConnection;
                    } else if (e instanceof AuthFailureError) {
                        error = R.string.authFailureError;
                    } else if (e instanceof ServerError) {
                        error = R.string.serverError;
                    } else if (e instanceof NoConnectionError) {
                        error = R.string.noInternetConnection;
                    } else if (e instanceof NetworkError) {
                        error = R.string.networkError;
                    } else if (e instanceof ParseError) {
                        error = R.string.parseError;
                    } else {
                        error = R.string.noInternetConnection;
                    }

                    requestError(error);
                }
            });
            // Caching is off, so each load asks the server again instead of reusing a stored
            // reply.
            smr.setShouldCache(false);

            smr.addStringParam(Constant.action, Urls.getjobs);

            SingletonRequestQueue.getInstance(context)
                    .addToRequestQueue(smr);

            return null;
        }
    }


    /**
     * Loads the comments of the job whose id is held in jobID.
     */
    public class getJobComments extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The listener hands the body to getCommentsResponse once the queue delivers it;
            // errors map to the same R.string ids as the other requests.
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST,
                    Urls.mainUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse: Jb Comments " + response);
                            getCommentsResponse(response);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    int error;

                    if (e instanceof TimeoutError) {
                        error = R.string.timeOutConnection;
                    } else if (e instanceof AuthFailureError) {
                        error = R.string.authFailureError;
                    } else if (e instanceof ServerError) {
                        error = R.string.serverError;
                    } else if (e instanceof NoConnectionError) {
                        error = R.string.noInternetConnection;
                    } else if (e instanceof NetworkError) {
                        error = R.string.networkError;
                    } else if (e instanceof ParseError) {
                        error = R.string.parseError;
                    } else {
                        error = R.string.noInternetConnection;
                    }

                    requestError(error);
                }
            });
            smr.setShouldCache(false);

            smr.addStringParam(Constant.action, Urls.getjobcomments);
            smr.addStringParam(Constant.job_id, "" + jobID);

            SingletonRequestQueue.getInstance(context)
                    .addToRequestQueue(smr);

            return null;
        }
    }


    /**
     * Posts the comment for jobID; onPreExecute shows a toast before the request is queued, and
     * the reply reaches getCommentResponse.
     */
    public class AddJobCommentRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(context, "" + context.getString(R.string.textAddComment), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST,
                    Urls.mainUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse: " + response);
                            getCommentResponse(response);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    int error;

                    if (e instanceof TimeoutError) {
                        error = R.string.timeOutConnection;
                    } else if (e instanceof AuthFailureError) {
                        error = R.string.authFailureError;
                    } else if (e instanceof ServerError) {
                        error = R.string.serverError;
                    } else if (e instanceof NoConnectionError) {
                        error = R.string.noInternetConnection;
                    } else if (e instanceof NetworkError) {
                        error = R.string.networkError;
                    } else if (e instanceof ParseError) {
                        error = R.string.parseError;
                    } else {
                        error = R.string.noInternetConnection;
                    }

                    requestError(error);
                }
            });
            smr.setShouldCache(false);

            smr.addStringParam(Constant.action, Urls.addjobcomment);
            smr.addStringParam(Constant.app_id, "" + jobID);
            smr.addStringParam(Constant.user_id, "" + userID);
            smr.addStringParam(Constant.user_name, "" + userName);
            // The comment text is sent under description, and concatenating with "" sends the text
            // "null" for a null field.
            smr.addStringParam(Constant.description, "" + comment);

            SingletonRequestQueue.getInstance(context)
                    .addToRequestQueue(smr);

            return null;
        }
    }
}
