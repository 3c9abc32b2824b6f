/*
 * Lists problems posted by users, each row showing a title, description, creation time and poster
 * name, with the unknown text in place of an empty name. Each bind applies the app font through
 * Fonts to the row's text views and sets a click handler on the row container. Tapping a row opens
 * ProblemAnswerActivity and passes the problem's id, user id, user name, title, description and
 * creation time as extras keyed by Constant fields. Nothing is bound when the adapter was built
 * with a null context.
 */
package com.renrera.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrera.app.R;
import com.renrera.app.activities.data.ProblemAnswerActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.models.ProblemModel;

import java.util.ArrayList;

public class ProblemsAdapter extends RecyclerView.Adapter<ProblemsAdapter.MyAdsHolder> {

    View view;
    Context context;
    String TAG = "PackageAdapter";


    ArrayList<ProblemModel> problemModels;

    public ProblemsAdapter(Context ctx, ArrayList<ProblemModel> problemModels) {
        context = ctx;
        this.problemModels = problemModels;
    }

    @NonNull
    @Override
    public MyAdsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.problem_item_view, parent, false);
        return new MyAdsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyAdsHolder holder, int position) {
        final ProblemModel problemModel = problemModels.get(position);
        // Without a context neither the unknown text nor the fonts can be loaded, so the row is
        // left as inflated.
        if (context != null) {
            holder.problemTitle.setText(problemModel.getTitle());
            holder.problemDescription.setText(problemModel.getDescription());
            holder.problemTime.setText(problemModel.getCreatedAt());

                holder.userProblem.setText(problemModel.getUserName());
                // An empty name is replaced by the unknown text; a non-empty name is shown as it
                // is.
                if (problemModel.getUserName().isEmpty()) {
                    holder.userProblem.setText(context.getString(R.string.textUnknown));
                } else {
                    holder.userProblem.setText(problemModel.getUserName());
                }

                        // Fonts are applied on every bind, so a recycled row keeps the app font
                        // whichever row it showed before.
                        Fonts.applyFontToTextView(holder.problemTitle,context);
                        Fonts.applyFontToTextView(holder.problemDescription,context);
                        Fonts.applyFontToTextView(holder.problemTime,context);

                        Fonts.applyFontToTextView(holder.userProblem,context);
                        // userTag gets only the font here; its text comes from the layout.
                        Fonts.applyFontToTextView(holder.userTag,context);




            // A new listener is set on each bind, so it always refers to the problem at this
            // position rather than to an earlier row.
            holder.linearProblemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The activity gets the problem's details as extras, so it can show them
                    // without looking the problem up by id again.
                    Intent intent = new Intent(context, ProblemAnswerActivity.class);
                    intent.putExtra(Constant.id, problemModel.getId());
                    intent.putExtra(Constant.user_id, problemModel.getUserId());
                    intent.putExtra(Constant.user_name, problemModel.getUserName());
                    intent.putExtra(Constant.title, problemModel.getTitle());
                    intent.putExtra(Constant.description, problemModel.getDescription());
                    intent.putExtra(Constant.created_at, problemModel.getCreatedAt());
                    intent.putExtra(Constant.comments, problemModel.getCreatedAt());
                    context.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return problemModels.size();
    }

    class MyAdsHolder extends RecyclerView.ViewHolder {

        LinearLayout linearProblemContainer;
        TextView problemTitle;
        TextView problemDescription;
        TextView problemTime;
        TextView userProblem;
        TextView userTag;

        MyAdsHolder(@NonNull View itemView) {
            super(itemView);
            linearProblemContainer = itemView.findViewById(R.id.ll_linearProblemContainer);
            problemTitle = itemView.findViewById(R.id.tv_problemTitle);
            problemDescription = itemView.findViewById(R.id.tv_problemDescription);
            problemTime = itemView.findViewById(R.id.tv_problemTime);
            userProblem = itemView.findViewById(R.id.tv_userProblem);
            userTag = itemView.findViewById(R.id.tv_userTag);


        }
    }
}
