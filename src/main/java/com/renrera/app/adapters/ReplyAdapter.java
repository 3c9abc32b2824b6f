/*
 * Lists replies, each row showing the reply text, its creation time and the poster's name. An
 * empty name is replaced by the unknown text. Every bind reapplies the app font through Fonts to
 * these three views, so recycled rows keep it. Nothing is bound when the adapter was built with a
 * null context. Rows have no click handling here.
 */
package com.renrera.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrera.app.R;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.models.ReplyModel;

import java.util.ArrayList;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.MyAdsHolder> {

    View view;
    Context context;
    String TAG = "ReplyAdapter";


    /**
     * Row positions index straight into this list, and its size is the item count.
     */
    ArrayList<ReplyModel> replyModels;

    public ReplyAdapter(Context ctx, ArrayList<ReplyModel> replyModels) {
        context = ctx;
        this.replyModels = replyModels;
    }

    @NonNull
    @Override
    public MyAdsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_view_item, parent, false);
        return new MyAdsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyAdsHolder holder, int position) {
        final ReplyModel replyModel = replyModels.get(position);
        // Without a context the unknown text and fonts cannot be loaded, so the row keeps whatever
        // it showed before.
        if (context != null) {
            holder.replyDescription.setText(replyModel.getDescription());
            holder.replyTime.setText(replyModel.getCreatedAt());

                holder.userName.setText(replyModel.getUserName());
                // An empty name is replaced by the unknown text, so the name line is never blank.
                if (replyModel.getUserName().isEmpty()) {
                    holder.userName.setText(context.getString(R.string.textUnknown));
                } else {
                    holder.userName.setText(replyModel.getUserName());
                }

                        // Fonts are set on each bind rather than once in the holder, so they hold
                        // whichever row a recycled view showed before.
                        Fonts.applyFontToTextView(holder.replyDescription,context);
                        Fonts.applyFontToTextView(holder.replyTime,context);
                        Fonts.applyFontToTextView(holder.userName,context);




                }
    }

    @Override
    public int getItemCount() {
        return replyModels.size();
    }

    class MyAdsHolder extends RecyclerView.ViewHolder {

        LinearLayout linearReplyContainer;
        TextView replyDescription;
        TextView replyTime;
        TextView userName;

        MyAdsHolder(@NonNull View itemView) {
            super(itemView);
            // The container is looked up but gets no listener, so tapping a reply does nothing.
            linearReplyContainer = itemView.findViewById(R.id.ll_linearReplyContainer);
            userName = itemView.findViewById(R.id.tv_userName);
            replyDescription = itemView.findViewById(R.id.tv_replyDescription);
            replyTime = itemView.findViewById(R.id.tv_replyTime);



        }
    }
}
