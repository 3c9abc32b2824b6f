/*
 * Fetches the reported problems from the server into a shared list shown by a ProblemsAdapter.
 * Construction replaces the static list and adapter. Executing sendRequest enqueues a POST, and
 * the reply is parsed by getResponse, which refills the list and refreshes the adapter. No
 * callback reports success or failure, and a failed request leaves the list as it was.
 */
package com.renrera.app.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.renrera.app.adapters.ProblemsAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.models.ProblemModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemData {
    String TAG = "ProblemData";
    public static ProblemModel problemModel;
    public Context context;
    public static ArrayList<ProblemModel> problemModels;
    public static ProblemsAdapter problemsAdapter;



    public ProblemData(Context context) {
        this.context = context;
        problemModels = new ArrayList<>();
        problemsAdapter = new ProblemsAdapter(context, problemModels);
    }

    /**
     * A non-static inner class, so it is started through an instance, and the reply updates the
     * static list that was set up at construction.
     */
    public class sendRequest extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            SimpleMultiPartRequest multiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: " + response);
                    getResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // Caching is off, so every run asks the server again. The action parameter selects the
            // problems data.
            multiPartRequest.setShouldCache(false);
            multiPartRequest.addStringParam(Constant.action, Urls.getproblems);
            SingletonRequestQueue.getInstance(context).addToRequestQueue(multiPartRequest);


            return null;
        }


    }

    /**
     * The array is read from the all_ads key with no presence check, so a reply without that key
     * throws and is only printed. The list is touched only when success equals 1. The method is
     * public, so a caller can also pass in a reply string it got elsewhere.
     */
    public void getResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            JSONArray jsonArray = responseJson.getJSONArray(Constant.all_ads);
            if (responseJson.getInt(Constant.success) == 1) {
                problemModels.clear();
                for (int x = 0; x < jsonArray.length(); x++) {
                    JSONObject object = jsonArray.getJSONObject(x);

                    problemModel = new ProblemModel();
                    // id and user_id must be ints, and all six keys must exist. A missing one
                    // stops the loop with the earlier entries kept and no adapter refresh.
                    problemModel.setId(object.getInt(Constant.id));
                    problemModel.setUserId(object.getInt(Constant.user_id));
                    problemModel.setTitle(object.getString(Constant.title));
                    problemModel.setDescription(object.getString(Constant.description));
                    problemModel.setCreatedAt(object.getString(Constant.created_at));
                    problemModel.setUserName(object.getString(Constant.user_name));
                    problemModels.add(problemModel);
                }
                populateList();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void populateList() {
        problemsAdapter.notifyDataSetChanged();
    }
}
