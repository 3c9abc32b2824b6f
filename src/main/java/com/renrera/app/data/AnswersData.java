/*
 * Loads the answers of a question, adds an answer and adds a reply to an answer. Each works by
 * posting a multipart request to a single server endpoint and turning the JSON reply into models
 * held in static lists shared with the adapters. A subclass supplies requestSuccess and
 * requestError. The inner AsyncTask classes only enqueue a Volley request, whose listener later
 * hands the body to getResponse, getAnswerResponse or getReplyResponse. The one-argument
 * constructor creates the static answer list, its adapter and the reply adapter list, so it must
 * run before a response is parsed. Network failures reach requestError as a string resource id.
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
import com.renrera.app.activities.data.ProblemAnswerActivity;
import com.renrera.app.adapters.AnswersAdapter;
import com.renrera.app.adapters.ReplyAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.models.AnswersModel;
import com.renrera.app.models.ReplyModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement the two callbacks: requestSuccess receives the raw body when the success
 * flag is 1, and requestError receives an R.string id from the Volley error listeners.
 */
public abstract class AnswersData {


    public Context context;
    String TAG = "AnswersData";
    /**
     * questionID is the question whose answers are loaded or answered, though AddReplyRequest
     * sends it as the answer id. userID, userName and answer are set only by the five-argument
     * constructor; they are sent by the add requests and copied into the model built after the
     * server confirms.
     */
    int questionID, userID;
    String userName, answer;


    /**
     * Static, so every instance shares one answer list and one adapter; both are replaced whenever
     * the one-argument constructor runs.
     */
    public static AnswersAdapter answersAdapter;
    public static ArrayList<AnswersModel> answersModels;
    /**
     * Holds only the most recently built model; the lists keep the real data.
     */
    public static AnswersModel answersModel;

    /**
     * One ReplyAdapter per answer, placed at the same index as that answer in answersModels, so an
     * answer's position also finds its reply adapter.
     */
    public static ArrayList<ReplyAdapter> replyAdapter;
    /**
     * Reassigned for each answer while parsing, so after getResponse it refers to a fresh empty
     * list rather than to any answer's replies.
     */
    public static ArrayList<ReplyModel> replyModels;
    public static ReplyModel replyModel;


    /**
     * Creates new shared lists and a new adapter; a view still bound to an adapter from an earlier
     * call keeps showing the old list.
     */
    public AnswersData(Context context) {
        this.context = context;
        answersModels = new ArrayList<>();
        answersAdapter = new AnswersAdapter(context, answersModels);

        replyModels = new ArrayList<>();
        replyAdapter = new ArrayList<>();
    }

    /**
     * Leaves the static lists untouched, so it relies on an earlier one-argument construction
     * before a sendRequest reply is parsed.
     */
    public AnswersData(Context context, int questionID) {
        this.context = context;
        this.questionID = questionID;
    }

    /**
     * Carries the data of a new answer, or of a reply whose text is held in answer, for
     * AddAnswerRequest or AddReplyRequest.
     */
    public AnswersData(Context context, int questionID, int userID, String userName, String answer) {
        this.context = context;
        this.questionID = questionID;
        this.userID = userID;
        this.userName = userName;
        this.answer = answer;
    }


    public abstract void requestError(int error);

    public abstract void requestSuccess(String response);

    /**
     * Parses the getanswers reply. The all_ads array is read before the success flag, so a body
     * without it throws a JSONException that is only printed, and no callback runs. On a success
     * flag of 1, requestSuccess gets the raw body first, and then the answer list is rebuilt. For
     * example, two answers where the first has three comments yield two AnswersModel entries and
     * two new ReplyAdapter entries, wrapping lists of three and zero replies.
     */
    public void getResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);

            JSONArray jsonArray = responseJson.getJSONArray(Constant.all_ads);
            if (responseJson.getInt(Constant.success) == 1) {
                requestSuccess(response);

                // Clearing keeps repeated loads from duplicating answers; the adapter shares this
                // list and sees the change once populateList notifies it.
                answersModels.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject respObj = jsonArray.getJSONObject(i);

                    answersModel = new AnswersModel();

                    answersModel.setAnswerID(respObj.getInt(Constant.id));
                    answersModel.setUserId(respObj.getInt(Constant.user_id));
                    answersModel.setQuestionID(respObj.getInt(Constant.question_id));
                    answersModel.setUserName(respObj.getString(Constant.user_name));
                    answersModel.setDescription(respObj.getString(Constant.description));
                    answersModel.setLikes(respObj.getString(Constant.likes));
                    answersModel.setDislikes(respObj.getString(Constant.dislikes));
                    answersModel.setCreatedAt(respObj.getString(Constant.created_at));

                    // A new list per answer is shared by the model and by its ReplyAdapter, so
                    // replies added to it show through both.
                    JSONArray comments = respObj.getJSONArray(Constant.comments);
                    replyModels = new ArrayList<>();
                    replyAdapter.add(i, new ReplyAdapter(context, replyModels));
                    for (int c = 0; c < comments.length(); c++) {
                        JSONObject commentsObject = comments.getJSONObject(c);

                        replyModel = new ReplyModel();
                        replyModel.setReplyID(commentsObject.getInt(Constant.id));
                        replyModel.setUserId(commentsObject.getInt(Constant.user_id));
                        replyModel.setUserName(commentsObject.getString(Constant.user_name));
                        replyModel.setDescription(commentsObject.getString(Constant.description));
                        replyModel.setCreatedAt(commentsObject.getString(Constant.created_at));

                        replyModels.add(replyModel);
                    }
                    answersModel.setReplyModels(replyModels);
                    answersModels.add(answersModel);
                    // Reassigning here keeps the next answer from writing into the list just
                    // stored in the model.
                    replyModels = new ArrayList<>();
                }
                Log.d(TAG, "requestSuccess: Out For one " + answersModels.size());

                populateList();

                // The count label is a static field of the activity; any exception from it is
                // discarded, and by then the list has already been refreshed.
                try{
                    ProblemAnswerActivity.problemCommentCount.setText(""+answersModels.size());
                }catch (Exception e){

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the answer adapter to redraw, then notifies reply adapters by index for as many
     * entries as replyModels currently holds.
     */
    public void populateList() {
        answersAdapter.notifyDataSetChanged();

        for (int i = 0; i < replyModels.size(); i++) {
            if (replyModels.size() > 0) {
                replyAdapter.get(i).notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles the addanswer reply. On a success flag of 1 it shows a toast, calls requestSuccess,
     * and appends a model built from this instance's fields plus the server's answer_id and time,
     * with likes and dislikes at "0" and no replies. Any other flag shows only a failure toast.
     */
    public void getAnswerResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);

            if (responseJson.getInt(Constant.success) == 1) {

                Toast.makeText(context, "" + context.getString(R.string.textAnswerSuccess), Toast.LENGTH_SHORT).show();
                requestSuccess(response);

                // Any exception in this block, such as a missing answer_id or an absent activity
                // view, is discarded after requestSuccess has already run.
                try {
                    answersModel = new AnswersModel();
                    answersModel.setAnswerID(responseJson.getInt(Constant.answer_id));
                    answersModel.setUserId(userID);
                    answersModel.setQuestionID(questionID);
                    answersModel.setUserName(userName);
                    answersModel.setDescription(answer);
                    answersModel.setLikes("0");
                    answersModel.setDislikes("0");
                    answersModel.setCreatedAt(responseJson.getString(Constant.time));
                    answersModel.setReplyModels(new ArrayList<ReplyModel>());
                    // The new ReplyAdapter goes at the index the answer is about to take, keeping
                    // both lists aligned. With 5 answers, both go at index 5 and
                    // notifyItemInserted gets 5.
                    replyAdapter.add(answersModels.size(), new ReplyAdapter(context, new ArrayList<ReplyModel>()));
                    answersModels.add(answersModels.size(), answersModel);
                    answersAdapter.notifyItemInserted(answersModels.size() - 1);
                    ProblemAnswerActivity.answersList.scrollToPosition(answersModels.size());
                    ProblemAnswerActivity.problemCommentCount.setText(""+answersModels.size());

                } catch (Exception e) {

                }

                // Runs after the insertion block whether or not it succeeded, so the list ends
                // scrolled to the top.
                ProblemAnswerActivity.answersList.scrollToPosition(0);

            } else {
                Toast.makeText(context, "" + context.getString(R.string.textAnswerFailed), Toast.LENGTH_SHORT).show();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports only the outcome of addanswercomment, with a toast and, on a success flag of 1,
     * requestSuccess; no reply model or reply adapter is changed here.
     */
    public void getReplyResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);

            if (responseJson.getInt(Constant.success) == 1) {

                Toast.makeText(context, "" + context.getString(R.string.textReplyingSuccess), Toast.LENGTH_SHORT).show();
                requestSuccess(response);

            } else {
                Toast.makeText(context, "" + context.getString(R.string.textReplyingFailed), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground only builds the request and adds it to the shared queue; the listeners run
     * later, when the queue delivers the result, not within this task.
     */
    public class sendRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST,
                    Urls.mainUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse: " + response);
                            getResponse(response);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    // NoConnectionError is a subclass of NetworkError, so it is checked before
                    // it. Any unmatched type maps to noInternetConnection. The
                    // same mapping repeats in the two request classes below.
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

                    // error is an R.string resource id, passed on to the subclass.
                    requestError(error);
                }
            });
            // Caching is off, so each load posts to the server again instead of reusing a stored
            // reply.
            smr.setShouldCache(false);

            // The action parameter selects the server operation; getanswers needs only the
            // question id.
            smr.addStringParam(Constant.action, Urls.getanswers);
            smr.addStringParam(Constant.question_id, ""+ questionID);

            SingletonRequestQueue.getInstance(context)
                    .addToRequestQueue(smr);

            return null;
        }
    }

    /**
     * Posts a new answer from the five-argument constructor's fields; the toast in onPreExecute
     * appears before the request is queued.
     */
    public class AddAnswerRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(context, ""+context.getString(R.string.textAddingAnswer), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST,
                    Urls.mainUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse: " + response);
                            getAnswerResponse(response);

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

            smr.addStringParam(Constant.action, Urls.addanswer);
            smr.addStringParam(Constant.question_id, ""+ questionID);
            smr.addStringParam(Constant.user_id, "" + userID);
            smr.addStringParam(Constant.user_name, "" + userName);
            // Concatenating with "" sends the text "null" for a null field rather than failing.
            smr.addStringParam(Constant.answer, "" + answer);

            SingletonRequestQueue.getInstance(context)
                    .addToRequestQueue(smr);

            return null;
        }
    }

    /**
     * Posts a reply with the same fields as an answer, the reply text being held in answer; its
     * result goes to getReplyResponse.
     */
    public class AddReplyRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(context, ""+context.getString(R.string.textAddingReplying), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST,
                    Urls.mainUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse: " + response);
                            getReplyResponse(response);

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

            // the reply is attached to the answer whose id is kept in questionID
            smr.addStringParam(Constant.action, Urls.addanswercomment);
            smr.addStringParam(Constant.answer_id, ""+ questionID);
            smr.addStringParam(Constant.user_id, "" + userID);
            smr.addStringParam(Constant.user_name, "" + userName);
            smr.addStringParam(Constant.comment, "" + answer);

            SingletonRequestQueue.getInstance(context)
                    .addToRequestQueue(smr);

            return null;
        }
    }


}
