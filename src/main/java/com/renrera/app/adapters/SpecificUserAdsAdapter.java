/*
 * Shows one user's ads read-only in my_ads_item cards: title, description, date, price with a
 * currency suffix, and an image loaded by Glide with the app logo as placeholder and error image.
 * The View button and the whole card both open AdvertiseDetailsActivity with the record id parsed
 * as an int. The holder hides the edit and delete buttons. The adapter keeps no state beyond the
 * list and the shared Glide options.
 */
package com.renrera.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrera.app.R;
import com.renrera.app.activities.data.AdvertiseDetailsActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.models.MyAdsModel;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class SpecificUserAdsAdapter extends RecyclerView.Adapter<SpecificUserAdsAdapter.MyAdsHolder> {
    View view;
    Context context;
    String TAG = "SpecificUserAdsAdapter";
    ArrayList<MyAdsModel> adsModels;
    /**
     * Shared by all rows; the logo appears while an image loads and if the load fails.
     */
    RequestOptions requestOptions;

    public SpecificUserAdsAdapter(Context context, ArrayList<MyAdsModel> adsModels) {
        this.context = context;
        this.adsModels = adsModels;

        requestOptions = new RequestOptions()
                .error(R.drawable.tashleeh_plus_logo)
                .placeholder(R.drawable.tashleeh_plus_logo);
    }

    @Override
    public MyAdsHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Reuses the same item layout as the search list; what differs per screen is which buttons
        // are hidden.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_ads_item, parent, false);
        return new MyAdsHolder(view);
    }

    @Override
    public void onBindViewHolder(MyAdsHolder holder, final int position) {
        if (context != null) {
            // With a null context nothing is bound, so a recycled holder shows its previous row.
            final MyAdsModel myAdsModel = adsModels.get(position);
            // holders
            holder.adTitle.setText(myAdsModel.getAdTitle());
            holder.adDescription.setText(myAdsModel.getAdDescription());
            holder.adDate.setText(myAdsModel.getModifyOn());
            // For example, a price of 150 is shown as "150", a space, then the currency text.
            holder.adPrice.setText(myAdsModel.getAdPrice() + " " + context.getString(R.string.textSR));
            // A null image falls back to the bundled logo with 8-pixel padding.
            if (myAdsModel.getImg() != null){
                Log.d(TAG, "onBindViewHolder: "+myAdsModel.getImg());
                // "0" still loads Urls.imageAds + "0" but with 8-pixel padding; any other name
                // gets 4 pixels.
                if (myAdsModel.getImg().equalsIgnoreCase("0")){
                    holder.adImage.setPadding(8, 8, 8, 8);
                } else {
                    holder.adImage.setPadding(4, 4, 4, 4);
                }
                Glide.with(context)
                        .load(Urls.imageAds + myAdsModel.getImg())
                        .apply(requestOptions)
                        .into(holder.adImage);
            }  else {
                holder.adImage.setPadding(8, 8, 8, 8);
                Glide.with(context)
                        .load(R.drawable.tashleeh_plus_logo)
                        .apply(requestOptions)
                        .into(holder.adImage);
            }

            holder.adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AdvertiseDetailsActivity.class);
                    // parseInt throws NumberFormatException if the record id is not numeric.
                    intent.putExtra(Constant.ad_id ,  Integer.parseInt(myAdsModel.getRecordId()));
                    // NEW_TASK lets the launch work when the context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            // The card repeats the View button's action, so a tap anywhere on the item opens the
            // details.
            holder.myAdsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AdvertiseDetailsActivity.class);
                    intent.putExtra(Constant.ad_id ,  Integer.parseInt(myAdsModel.getRecordId()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return adsModels.size();
    }

    class MyAdsHolder extends RecyclerView.ViewHolder {
        CardView myAdsContainer;
        TextView adTitle, adDescription, adDate, adPrice;
        ImageView adImage;
        FancyButton adView, adDelete, adEdit;

        MyAdsHolder(View itemView) {
            super(itemView);
            myAdsContainer = itemView.findViewById(R.id.cv_myAdsContainer);
            adImage = itemView.findViewById(R.id.iv_adImage);
            adTitle = itemView.findViewById(R.id.tv_adTitle);
            adDescription = itemView.findViewById(R.id.tv_adDescription);
            adDate = itemView.findViewById(R.id.tv_adDate);
            adPrice = itemView.findViewById(R.id.tv_adPrice);
            adView = itemView.findViewById(R.id.tv_adView);
            adDelete = itemView.findViewById(R.id.tv_adDelete);
            adEdit = itemView.findViewById(R.id.tv_adEdit);
            // Visibility is set before fonts are applied; the hidden buttons still receive the
            // font.
            adEdit.setVisibility(View.GONE);
            adDelete.setVisibility(View.GONE);
            Fonts.applyFontToFancyButton(adView, context);
            Fonts.applyFontToFancyButton(adDelete, context);
            Fonts.applyFontToFancyButton(adEdit, context);
        }
    }
}
