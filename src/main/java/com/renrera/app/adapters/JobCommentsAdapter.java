/*
 * Binds JobCommentsModel entries into job_comment_item rows of a RecyclerView, showing the
 * commenter's name, the comment text and the creation time. Each field falls back to the unknown
 * string when it is empty. Fonts are applied once when a holder is created rather than on each
 * bind. The constructor reads the saved username from MainActivity's static preferences, so that
 * field must be set before the adapter is built.
 */
package com.renrera.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.models.JobCommentsModel;

import java.util.ArrayList;

public class JobCommentsAdapter extends RecyclerView.Adapter<JobCommentsAdapter.MyAdsHolder> {
    String TAG = "PackageAdapter";
    String userName = "";
    Context context;
    ArrayList<JobCommentsModel> jobCommentsModels;
    View view;

    public JobCommentsAdapter(Context context, ArrayList<JobCommentsModel> jobCommentsModels) {
        this.context = context;
        this.jobCommentsModels = jobCommentsModels;
        userName = MainActivity.sharedPreferenceUtilsMain.getStringValue(Constant.username, "");
    }

    @Override
    public MyAdsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.job_comment_item, parent, false);
        return new MyAdsHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyAdsHolder holder, final int position) {
        final JobCommentsModel jobCommentsModel = jobCommentsModels.get(position);
        // The model is fetched before this check, so an out-of-range position throws even when
        // context is null.
        if (context != null) {

            //user name
            if (jobCommentsModel.getUserName().isEmpty()) {
                // Only empty text counts as missing here; the literal "null" is shown as it is,
                // and a Java null from the getter would throw.
                holder.userName.setText(context.getString(R.string.textUnknown));
            } else {
                holder.userName.setText(jobCommentsModel.getUserName());
            }
            //comment description
            if (jobCommentsModel.getDescription().isEmpty()) {
                holder.answerDescription.setText(context.getString(R.string.textUnknown));
            } else {
                holder.answerDescription.setText(jobCommentsModel.getDescription());
            }


            //comment time

            if (jobCommentsModel.getCreatedAt().isEmpty()) {
                holder.answerTime.setText(context.getString(R.string.textUnknown));
            } else {
                holder.answerTime.setText(jobCommentsModel.getCreatedAt());
            }
        }
    }


    @Override
    public int getItemCount() {
        return jobCommentsModels.size();
    }

    class MyAdsHolder extends RecyclerView.ViewHolder {
        LinearLayout linearAnswerContainer;
        TextView userName;
        TextView answerDescription;
        TextView answerTime;

        MyAdsHolder(View itemView) {
            super(itemView);
            linearAnswerContainer = itemView.findViewById(R.id.ll_linearAnswerContainer);
            userName = itemView.findViewById(R.id.tv_userName);
            answerDescription = itemView.findViewById(R.id.tv_replyDescription);
            answerTime = itemView.findViewById(R.id.tv_replyTime);
            // Fonts are set once per holder, because RecyclerView reuses the holder and its views
            // keep the typeface across binds.
            Fonts.applyFontToTextView(userName, context);
            Fonts.applyFontToTextView(answerDescription, context);
            Fonts.applyFontToTextView(answerTime, context);
        }
    }

}
