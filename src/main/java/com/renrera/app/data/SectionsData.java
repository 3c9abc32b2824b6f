/*
 * Loads the category menu, each category with its subcategories, from the server into a shared
 * list shown by a ParentAdapter, and reports success or failure to a subclass. Subclasses
 * implement requestSuccess and requestError, construct an instance to get fresh static lists and a
 * fresh adapter, and then execute sendRequest. getResponse parses the reply into CategoryModel
 * objects, and each one holds its own list of SubCategoryModel. The adapter is refreshed before
 * requestSuccess runs, so the callback sees the new data.
 */
package com.renrera.app.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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
import com.renrera.app.adapters.ParentAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.models.CategoryModel;
import com.renrera.app.models.SubCategoryModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class SectionsData {

    Context context;
    String TAG = "SectionsData";

    public static ParentAdapter categoryAdapter;
    public static ArrayList<CategoryModel> categoryModels;
    /**
     * getResponse assigns each category its own new list here, so after a parse this field holds
     * only the last category's subcategories.
     */
    public static ArrayList<SubCategoryModel> subCategoryModels;
    public static CategoryModel categoryModel;
    public static SubCategoryModel subCategoryModel;

    public SectionsData(Context context) {
        this.context = context;
        categoryModels = new ArrayList<>();
        subCategoryModels = new ArrayList<>();
        // The adapter is bound to categoryModels only. Subcategories reach it through each
        // CategoryModel.
        categoryAdapter = new ParentAdapter(context, categoryModels);
    }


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
                    Log.d(TAG, "onResponse: CategoryList " + response);
                    getResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any error type not matched below keeps the no-connection message.
                    int errorMsg = R.string.noInternetConnection;
                    if (error instanceof TimeoutError) {
                        // Failure case for timeout
                        errorMsg = R.string.timeOutConnection;
                    } else if (error instanceof AuthFailureError) {
                        //Failure case for AuthFailureError
                        errorMsg = R.string.authFailureError;
                    } else if (error instanceof ServerError) {
                        //Failure case for Server Error
                        errorMsg = R.string.serverError;
                    } else if (error instanceof NoConnectionError) {
                        //failure case not connected to internet
                        errorMsg = R.string.noInternetConnection;
                    } else if (error instanceof NetworkError) {
                        // Failure case for network error
                        errorMsg = R.string.networkError;
                    } else if (error instanceof ParseError) {
                        //response error
                        errorMsg = R.string.parseError;
                    }
                    requestError(errorMsg);
                }
            });
            // Caching is off, and the action parameter asks for the category data.
            multiPartRequest.setShouldCache(false);
            multiPartRequest.addStringParam(Constant.action, Urls.categorydata);
            SingletonRequestQueue.getInstance(context).addToRequestQueue(multiPartRequest);


            return null;
        }


    }

    /**
     * The menulist array is read before success is checked, so a missing key throws. Categories
     * are rebuilt only when success equals 1. Parse failures are printed and do not reach
     * requestError, and neither callback runs when success differs from 1.
     */
    private void getResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            JSONArray jsonArray = responseJson.getJSONArray(Constant.menulist);
            if (responseJson.getInt(Constant.success) == 1) {
                categoryModels.clear();
                subCategoryModels.clear();
                for (int x = 0; x < jsonArray.length(); x++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(x);
                    // This log line calls getInt on id, so a category without an integer id throws
                    // here, before its name is read.
                    Log.d(TAG, "getResponse: Category position: " + jsonObject.getInt(Constant.id));
                    JSONArray subJsonArray = jsonObject.getJSONArray(Constant.sub_categories);
                    // A fresh list per category is needed because each CategoryModel keeps the
                    // list it is given. Reusing one list would give every category the same
                    // subcategories.
                    subCategoryModels = new ArrayList<>();
                    // Image paths get Urls.imageCat as a prefix, so "cars.png" becomes
                    // Urls.imageCat + "cars.png". The value "0" marks a category that has no image
                    // key.
                    String image = "0";
                    if (jsonObject.has(Constant.image)) {
                        image = Urls.imageCat + jsonObject.getString(Constant.image);
                    }
                    for (int y = 0; y < subJsonArray.length(); y++) {
                        JSONObject subCategory = subJsonArray.getJSONObject(y);
                        Log.d(TAG, "getResponse: Sub Category position: " + subCategory.getInt(Constant.id));
                        subCategoryModel = new SubCategoryModel();
                        subCategoryModel.setId(subCategory.getInt(Constant.id));
                        subCategoryModel.setName(subCategory.getString(Constant.name));
                        if (subCategory.has(Constant.image)) {
                            subCategoryModel.setImage(Urls.imageCat + subCategory.getString(Constant.image));
                        } else {
                            subCategoryModel.setImage("0");
                        }
                        subCategoryModels.add(subCategoryModel);
                    }

                    // Both branches build the same fields. A category without subcategories gets a
                    // new empty list, so its list is empty rather than null.
                    if (subJsonArray.length() > 0) {
                        categoryModel = new CategoryModel();
                        categoryModel.setId(jsonObject.getInt(Constant.id));
                        categoryModel.setName(jsonObject.getString(Constant.name));
                        categoryModel.setImage(image);
                        categoryModel.setSubCategoryModels(subCategoryModels);
                    } else {
                        categoryModel = new CategoryModel();
                        categoryModel.setId(jsonObject.getInt(Constant.id));
                        categoryModel.setName(jsonObject.getString(Constant.name));
                        categoryModel.setImage(image);
                        categoryModel.setSubCategoryModels(new ArrayList<SubCategoryModel>());
                    }
                    categoryModels.add(categoryModel);
                }
                // The refresh comes before requestSuccess, so the callback runs with the rebuilt
                // list already on display.
                categoryAdapter.notifyDataSetChanged();
                requestSuccess(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Called with the raw reply only after a success reply has been fully parsed.
     */
    abstract public void requestSuccess(String response);


    abstract public void requestError(int errorMsg);

}
