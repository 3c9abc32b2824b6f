/*
 * Lists chat conversations, one row per ChatsModel, showing the ad's title, the last message and a
 * circular ad image loaded with Glide. Tapping a row starts SpecificChatActivity with the receiver
 * id, sender id, ad id, ad title and sender name as extras, which is the data that screen gets for
 * the conversation. Rows read the list passed to the constructor directly, so getItemCount and
 * binding follow whatever that list holds.
 */
package com.renrera.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrera.app.R;
import com.renrera.app.activities.data.SpecificChatActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.models.ChatsModel;

import java.util.ArrayList;

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.MyAdsHolder> {
    String TAG = "PackageAdapter";
    View view;
    ArrayList<ChatsModel> chatsModels;
    Context context;

    public ChatsAdapter(Context context, ArrayList<ChatsModel> chatsModels) {
        this.context = context;
        this.chatsModels = chatsModels;
    }

    @NonNull
    @Override
    public MyAdsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item, parent, false);
        return new MyAdsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyAdsHolder holder, int position) {
        // Final so the click listener can read this row's model when it fires.
        final ChatsModel chatsModel = chatsModels.get(position);
        if (context != null) {
            // The literal text "null" counts as a missing value and is shown as the unknown label;
            // the same rule applies to the last message below.
            if (chatsModel.getAdTitle().equals("null"))
                holder.adTitle.setText(context.getString(R.string.textUnknown));
            else
                holder.adTitle.setText(chatsModel.getAdTitle());
            Log.d(TAG, "onBindViewHolder: " + chatsModel.getMessage());
            if (chatsModel.getMessage().equals("null"))
                holder.lastMessage.setText(context.getString(R.string.textUnknown));
            else
                holder.lastMessage.setText(chatsModel.getMessage());

            // Circle-cropped, with the logo as placeholder while loading and as the image on a
            // failed load, so a bad URL still shows the logo.
            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.tashleeh_plus_logo)
                    .circleCrop()
                    .placeholder(R.drawable.tashleeh_plus_logo);

            // A non-null name is always loaded as a URL built from Urls.imageAds plus the name.
            // The value "0" only changes the padding to the wider 8 used for the logo, while any
            // other name gets 4. A null name skips the network and loads the logo drawable
            // directly.
            if (chatsModel.getAdImage() != null) {
                if (chatsModel.getAdImage().equalsIgnoreCase("0"))
                    holder.adImage.setPadding(8, 8, 8, 8);
                else
                    holder.adImage.setPadding(4, 4, 4, 4);
                Glide.with(context).load(Urls.imageAds + chatsModel.getAdImage()).apply(requestOptions).into(holder.adImage);
            } else {
                holder.adImage.setPadding(8, 8, 8, 8);
                Glide.with(context).load(R.drawable.tashleeh_plus_logo).apply(requestOptions).into(holder.adImage);
            }

            // The listener is set on each bind, so a recycled row always opens the chat of the
            // model it currently shows.
            holder.linearChatsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SpecificChatActivity.class);
                    intent.putExtra(Constant.receiver_id, chatsModel.getReceiverID());
                    intent.putExtra(Constant.sender_id, chatsModel.getSenderID());
                    intent.putExtra(Constant.ad_id, chatsModel.getAdID());
                    intent.putExtra(Constant.ad_title, chatsModel.getAdTitle());
                    intent.putExtra(Constant.sender_name, chatsModel.getSenderName());
                    context.startActivity(intent);
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        return chatsModels.size();
    }


    class MyAdsHolder extends RecyclerView.ViewHolder {
        LinearLayout linearChatsContainer;
        ImageView adImage;
        TextView lastMessage, adTitle;

        MyAdsHolder(@NonNull View itemView) {
            super(itemView);
            linearChatsContainer = itemView.findViewById(R.id.ll_linearChatsContainer);
            adImage = itemView.findViewById(R.id.iv_adImage);
            adTitle = itemView.findViewById(R.id.tv_adTitle);
            lastMessage = itemView.findViewById(R.id.tv_lastMessage);
        }
    }
}
