/*
 * Binds a list of answers to rows that show author, text, time, reply count, like and dislike
 * counts, plus a nested reply list and a reply box. Each row's nested list takes its adapter from
 * the static AnswersData.replyAdapter list at the same position, so that list must be filled in
 * step with answersModels before binding. Tapping the reply area reveals the reply container. The
 * send button either opens LoginActivity with the current problem's details, read from static
 * fields of ProblemAnswerActivity, or posts the reply through an AnswersData subclass. On success
 * it appends the reply to the answer's reply list and attaches a fresh ReplyAdapter.
 */
package com.renrera.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renrera.app.R;
import com.renrera.app.activities.data.ProblemAnswerActivity;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.sign.LoginActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.data.AnswersData;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.models.AnswersModel;
import com.renrera.app.models.ReplyModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswersAdapter extends RecyclerView.Adapter<AnswersAdapter.MyAdsHolder> {
    String TAG = "PackageAdapter";
    View view;
    /**
     * Kept by reference: every bind, getItemCount and the reply success callback read this same
     * list, so appending a reply to an answer's model is seen on the next bind.
     */
    ArrayList<AnswersModel> answersModels;
    Context context;
    /**
     * Read from preferences once, in the constructor, and used as the author name of every reply
     * posted from this adapter; it is empty when the key is missing.
     */
    String userName = "";

    public AnswersAdapter(Context mcontext, ArrayList<AnswersModel> answersModels) {
        context = mcontext;
        this.answersModels = answersModels;
        userName = MainActivity.sharedPreferenceUtilsMain.getStringValue(Constant.username, "");

    }

    @NonNull
    @Override
    public MyAdsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.answer_view_item, parent, false);
        return new MyAdsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyAdsHolder holder, int position) {
        AnswersModel answersModel = answersModels.get(position);
        // With a null context nothing is bound, so a reused row keeps whatever texts and listeners
        // it had before.
        if (context != null) {
            Log.d(TAG, "onBindViewHolder: " + answersModel.getAnswerID());
            // An empty author name shows the unknown label instead of a blank field.
            if (answersModel.getUserName().isEmpty())
                holder.userName.setText(context.getString(R.string.textUnknown));
            else
                holder.userName.setText(answersModel.getUserName());
            holder.answerDescription.setText(answersModel.getDescription());
            holder.answerTime.setText(answersModel.getCreatedAt());
            holder.answerTime.setText(answersModel.getCreatedAt());
            // A null reply list counts as zero replies; otherwise the count is the list size, e.g.
            // 3 replies show "3".
            if (answersModel.getReplyModels() == null) {
                holder.answerRepliesCount.setText("0");
            } else {
                holder.answerRepliesCount.setText("" + answersModel.getReplyModels().size());
            }
            // For an Arabic device language the send icon is turned 180 degrees to point the other
            // way for right-to-left text; 360 degrees leaves it as drawn.
            if (MainActivity.MainPhoneLanguage.equalsIgnoreCase("ar"))
                holder.imageSendReply.setRotation(180);
            else
                holder.imageSendReply.setRotation(360);

            holder.likesCount.setText("" + answersModel.getLikes());
            holder.disLikesCount.setText("" + answersModel.getDislikes());
            // The nested list uses the AnswersData.replyAdapter entry at this position, so that
            // list needs at least as many entries as answersModels or get throws
            // IndexOutOfBoundsException.
            if (answersModels.size() > 0) {
                holder.repliesList.setAdapter(AnswersData.replyAdapter.get(position));
            }
            // Collapsed on every bind so a recycled row does not keep another answer's open
            // replies; only the reply-to-comment tap below shows the container again.
            holder.linearRepliesContainer.setVisibility(View.GONE);
            holder.linearReplyToComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.inputReplyBody.requestFocus();
                    // The reply list's layout manager is reversed, so position 0 is laid out at
                    // the bottom edge next to the input box.
                    holder.repliesList.scrollToPosition(0);
                    holder.linearRepliesContainer.setVisibility(View.VISIBLE);

                }
            });

            holder.imageAddImageReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows only a toast with the row position; the button is hidden again at the
                    // end of each bind.
                    Toast.makeText(context, "Send Image: " + position, Toast.LENGTH_SHORT).show();
                }
            });
            holder.imageSendReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A missing login flag counts as logged out. The intent carries the problem
                    // id, title, description, author and time from ProblemAnswerActivity's static
                    // fields, so that activity must have filled them. Any exception while building
                    // or starting it is caught and the tap then does nothing.
                    if (!MainActivity.sharedPreferenceUtilsMain.getBooleanValue(Constant.loginChecked, false)) {
                        try {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra(Constant.typeIntent, Constant.typeProblemComment);
                            intent.putExtra(Constant.id, ProblemAnswerActivity.problemID);
                            intent.putExtra(Constant.title, ProblemAnswerActivity.textToolbarTitle.getText().toString());
                            intent.putExtra(Constant.description, ProblemAnswerActivity.problemDescription.getText().toString());
                            intent.putExtra(Constant.user_name, ProblemAnswerActivity.userName);
                            intent.putExtra(Constant.created_at, ProblemAnswerActivity.problemTime.getText().toString());
                            context.startActivity(intent);
                        } catch (Exception e) {
                        }
                    } else {
                        // An empty box sends nothing: the field shakes for 100 ms, takes focus and
                        // shows the empty-answer error.
                        if (holder.inputReplyBody.getText().toString().isEmpty()) {
                            YoYo.with(Techniques.Shake)
                                    .duration(100)
                                    .playOn(holder.inputReplyBody);
                            holder.inputReplyBody.requestFocus();
                            holder.inputReplyBody.setError(context.getString(R.string.textAnswerEmpty));
                        } else {
                            // Input and send button stay disabled while the request runs, so the
                            // same text cannot be sent twice; both callbacks enable them again.
                            holder.inputReplyBody.setEnabled(false);
                            holder.imageSendReply.setEnabled(false);
                            // Anonymous AnswersData subclass that carries the answer id, user id,
                            // user name and reply text; replyModel, replyModels and replyAdapter
                            // used in the callbacks are fields of AnswersData.
                            AnswersData answersData = new AnswersData(context, answersModel.getAnswerID(), MainActivity.userID, userName, holder.inputReplyBody.getText().toString()) {
                                @Override
                                public void requestSuccess(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        Log.d(AnswersAdapter.this.TAG, "requestSuccess:inputReplyBody " + jsonObject);
                                        holder.inputReplyBody.setEnabled(true);
                                        holder.imageSendReply.setEnabled(true);
                                        // Only a success value of 1 adds the reply. Its id and
                                        // time come from the response, and its text is read from
                                        // the box here, which is why the box is cleared only
                                        // afterwards.
                                        if (jsonObject.getInt(Constant.success) == 1) {
                                            replyModel = new ReplyModel();
                                            replyModel.setReplyID(jsonObject.getInt(Constant.comment_id));
                                            replyModel.setUserId(MainActivity.userID);
                                            replyModel.setUserName(AnswersAdapter.this.userName);
                                            replyModel.setDescription(holder.inputReplyBody.getText().toString());
                                            replyModel.setCreatedAt(jsonObject.getString(Constant.time));
                                            // The reply is appended to the model list of the
                                            // answer at the position captured when this row was
                                            // bound.
                                            replyModels = AnswersAdapter.this.answersModels.get(position).getReplyModels();
                                            replyModels.add(replyModel);
                                            // A new ReplyAdapter over this answer's replies replaces
                                            // the one at its position in the static list and is then
                                            // attached to this row below.
                                            replyAdapter.set(position, new ReplyAdapter(context, replyModels));
                                            // The insert is signalled at the last index; with 3
                                            // replies after the append that is index 2.
                                            replyAdapter.get(position).notifyItemInserted(replyModels.size() - 1);
                                            try {
                                                // The row's counter follows the new list size, e.g.
                                                // 2 becomes 3.
                                                holder.answerRepliesCount.setText("" + replyModels.size());
                                            } catch (Exception e) {
                                            }
                                            // The replacement adapter is attached to this row and
                                            // scrolled to position 0 so the reply list shows from
                                            // its start.
                                            holder.repliesList.setAdapter(AnswersData.replyAdapter.get(position));
                                            holder.repliesList.scrollToPosition(0);
                                        }
                                        // Cleared after any parsed response, successful or not.
                                        holder.inputReplyBody.setText("");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void requestError(int res) {
                                    // On failure both controls come back and two toasts show: the
                                    // generic replying-failed text, then the string resource whose
                                    // id arrived in res, which must be a valid string id.
                                    holder.inputReplyBody.setEnabled(true);
                                    holder.imageSendReply.setEnabled(true);
                                    Toast.makeText(context, "" + context.getString(R.string.textReplyingFailed), Toast.LENGTH_SHORT).show();
                                    Toast.makeText(context, "" + context.getString(res), Toast.LENGTH_SHORT).show();
                                }
                            };
                            // AddReplyRequest is an inner class bound to this AnswersData
                            // instance, so its result arrives through the two callbacks overridden
                            // above.
                            answersData.new AddReplyRequest().execute();

                        }
                    }
                }
            });
            holder.imageAddImageReply.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemCount() {
        return answersModels.size();
    }


    /**
     * Inner, not static, so it can use the adapter's context for fonts and the nested list's
     * layout manager; context is set in the constructor before any holder is created.
     */
    class MyAdsHolder extends RecyclerView.ViewHolder {
        LinearLayout linearReplyToComment, linearAnswerContainer, linearRepliesContainer;
        ImageView imageAddImageReply, imageSendReply;
        TextView userName, answerDescription, answerTime, answerRepliesCount, replyToComment, likesCount, disLikesCount, textHideReplies;
        RecyclerView repliesList;
        EditText inputReplyBody;

        MyAdsHolder(@NonNull View itemView) {
            super(itemView);
            linearReplyToComment = itemView.findViewById(R.id.ll_linearReplyToComment);
            linearAnswerContainer = itemView.findViewById(R.id.ll_linearAnswerContainer);
            linearRepliesContainer = itemView.findViewById(R.id.ll_linearRepliesContainer);
            repliesList = itemView.findViewById(R.id.rv_listReplies);
            inputReplyBody = itemView.findViewById(R.id.et_replayBody);

            imageAddImageReply = itemView.findViewById(R.id.iv_addImageReply);
            imageSendReply = itemView.findViewById(R.id.iv_sendReply);

            userName = itemView.findViewById(R.id.tv_userName);
            answerDescription = itemView.findViewById(R.id.tv_answerDescription);
            answerTime = itemView.findViewById(R.id.tv_answerTime);
            answerRepliesCount = itemView.findViewById(R.id.tv_answerRepliesCount);
            replyToComment = itemView.findViewById(R.id.tv_replyToComment);
            likesCount = itemView.findViewById(R.id.tv_answerLikeCount);
            disLikesCount = itemView.findViewById(R.id.tv_answerDislikeCount);
            disLikesCount = itemView.findViewById(R.id.tv_answerDislikeCount);
            textHideReplies = itemView.findViewById(R.id.tv_hideReplies);

            Fonts.applyFontToTextView(userName, context);
            Fonts.applyFontToTextView(answerDescription, context);
            Fonts.applyFontToTextView(answerTime, context);
            Fonts.applyFontToTextView(answerRepliesCount, context);
            Fonts.applyFontToTextView(replyToComment, context);
            Fonts.applyFontToTextView(likesCount, context);
            Fonts.applyFontToTextView(disLikesCount, context);
            Fonts.applyFontToEditText(inputReplyBody, context);

            // One column, vertical, reversed layout: the nested list behaves as a single stacked
            // list whose position 0 sits at the bottom.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 1,
                    GridLayoutManager.VERTICAL, true);
            repliesList.setLayoutManager(layoutManager);
            repliesList.setHasFixedSize(true);
            repliesList.setItemAnimator(new DefaultItemAnimator());
            // Up to 20 off-screen reply rows are kept ready before views are recycled.
            repliesList.setItemViewCacheSize(20);
            repliesList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        }
    }
}
