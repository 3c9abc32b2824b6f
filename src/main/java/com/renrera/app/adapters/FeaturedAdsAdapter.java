/*
 * Shows featured ads from AllFeaturedModel entries as featured_ads_item cards in a RecyclerView.
 * Binding treats the literal "null" and empty text, plus "0" for city and seller, as unknown. It
 * loads the image with Glide, using the logo as placeholder and error image, and shows a trusted
 * badge for ad type 2. The card and its view button both open AdvertiseDetailsActivity with the ad
 * id. filterList swaps in a new list and redraws every row, so the adapter always shows whichever
 * list was passed last.
 */
package com.renrera.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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
import com.renrera.app.models.AllFeaturedModel;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class FeaturedAdsAdapter extends RecyclerView.Adapter<FeaturedAdsAdapter.FeaturedAdsHolder> {
    Context context;
    private ArrayList<AllFeaturedModel> allFeaturedModels;


    public FeaturedAdsAdapter(Context context, ArrayList<AllFeaturedModel> allFeaturedModels) {
        this.context = context;
        this.allFeaturedModels = allFeaturedModels;
    }

    @Override
    public FeaturedAdsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_ads_item, parent, false);
        return new FeaturedAdsHolder(view);
    }

    @Override
    public void onBindViewHolder(FeaturedAdsHolder holder, int position) {
        // With a null context the holder is left as it was.
        if (context != null) {

            final AllFeaturedModel allFeaturedModel = allFeaturedModels.get(position);

            //ad title
            holder.adTitle.setText(allFeaturedModel.getAdTitle());

            //ad description
            if (allFeaturedModel.getAdDescription().equals("null") || allFeaturedModel.getAdDescription().isEmpty()) {
                // Description, date and price fall back to the unknown string for the literal text
                // "null" or for empty text.
                holder.adDescription.setText(context.getString(R.string.textUnknown));
            } else {
                holder.adDescription.setText(allFeaturedModel.getAdDescription());
            }

            //ad modification date
            if (allFeaturedModel.getModifyOn().equals("null") || allFeaturedModel.getModifyOn().isEmpty()) {
                holder.adDate.setText(context.getString(R.string.textUnknown));
            } else {
                holder.adDate.setText(allFeaturedModel.getModifyOn());
            }

            //ad price
            if (allFeaturedModel.getAdPrice().equals("null") || allFeaturedModel.getAdPrice().isEmpty()) {
                holder.adPrice.setText(context.getString(R.string.textUnknown));
            } else {
                // The price gets a space and the textSR string appended; "150" becomes "150 "
                // followed by that label.
                holder.adPrice.setText(allFeaturedModel.getAdPrice() + " " + context.getString(R.string.textSR));
            }

            //ad city
            if (allFeaturedModel.getCity().equals("0") || allFeaturedModel.getCity().equals("null") || allFeaturedModel.getCity().isEmpty()) {
                // City and seller name also count "0" as unknown, as well as "null" and empty
                // text.
                holder.adCity.setText(context.getString(R.string.textUnknown));
            } else {
                holder.adCity.setText(allFeaturedModel.getCity());
            }
            // ad seller name
            if (allFeaturedModel.getSellerName().equals("0") || allFeaturedModel.getSellerName().equals("null") || allFeaturedModel.getSellerName().isEmpty()) {
                holder.adSellerName.setText(context.getString(R.string.textUnknown));
            } else {
                holder.adSellerName.setText(allFeaturedModel.getSellerName());
            }
            Fonts.applyFontToTextView(holder.adTitle, context);
            Fonts.applyFontToTextView(holder.adDescription, context);
            Fonts.applyFontToTextView(holder.adDate, context);
            Fonts.applyFontToTextView(holder.adPrice, context);

            //ad image
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.tashleeh_plus_logo)
                    .placeholder(R.drawable.tashleeh_plus_logo);
            // A non-null image name is appended to Urls.imageAds and loaded. The name "0" gets the
            // wider 8 padding used when there is no image, and any other name gets 4.
            if (allFeaturedModel.getImg() != null) {
                if (allFeaturedModel.getImg().equalsIgnoreCase("0")) {
                    holder.adImage.setPadding(8, 8, 8, 8);
                } else {
                    holder.adImage.setPadding(4, 4, 4, 4);
                }
                Glide
                        .with(context)
                        .load(Urls.imageAds + allFeaturedModel.getImg())
                        .apply(options)
                        .into(holder.adImage);
            } else {
                // With no image name the bundled logo is loaded directly, with the same options.
                holder.adImage.setPadding(8, 8, 8, 8);
                Glide
                        .with(context)
                        .load(R.drawable.tashleeh_plus_logo)
                        .apply(options)
                        .into(holder.adImage);
            }
            // Integer.parseInt throws NumberFormatException on an empty or non-numeric ad type, so
            // the model must carry a number here. INVISIBLE rather than GONE keeps the badge's
            // space in the layout.
            if (Integer.parseInt(allFeaturedModel.getAdType()) == 2) {
                holder.adTrusted.setVisibility(View.VISIBLE);
            } else {
                holder.adTrusted.setVisibility(View.INVISIBLE);
            }
            holder.adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AdvertiseDetailsActivity.class);
                    // The record id is parsed when the tap happens, so a non-numeric id throws at
                    // that moment rather than during binding.
                    intent.putExtra(Constant.ad_id, Integer.parseInt(allFeaturedModel.getRecordId()));
                    context.startActivity(intent);
                }
            });
            // Tapping anywhere on the card opens the same details screen as the view button.
            holder.myAdsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AdvertiseDetailsActivity.class);
                    intent.putExtra(Constant.ad_id, Integer.parseInt(allFeaturedModel.getRecordId()));
                    context.startActivity(intent);
                }
            });
        }
    }


    /**
     * Stores the passed list by reference, so the adapter then shares it; notifyDataSetChanged
     * rebinds every visible row against it.
     */
    public void filterList(ArrayList<AllFeaturedModel> allFeaturedModels) {
        this.allFeaturedModels = allFeaturedModels;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return allFeaturedModels.size();
    }

    class FeaturedAdsHolder extends RecyclerView.ViewHolder {
        CardView myAdsContainer;
        ImageView adImage;
        ImageView adTrusted;
        TextView adTitle;
        TextView adSellerName;
        TextView adCity;
        TextView adDescription;
        TextView adDate;
        TextView adPrice;
        FancyButton adView;
        TextView adDelete;
        TextView adEdit;

        FeaturedAdsHolder(View itemView) {
            super(itemView);
            myAdsContainer = itemView.findViewById(R.id.cv_myAdsContainer);
            adImage = itemView.findViewById(R.id.iv_adFeatureImage);
            adTrusted = itemView.findViewById(R.id.iv_adTrusted);
            adTitle = itemView.findViewById(R.id.tv_adTitle);
            adSellerName = itemView.findViewById(R.id.tv_adSelleName);
            adCity = itemView.findViewById(R.id.tv_adCity);
            adDescription = itemView.findViewById(R.id.tv_adDescription);
            adDate = itemView.findViewById(R.id.tv_adDate);
            adPrice = itemView.findViewById(R.id.tv_adPrice);
            adView = itemView.findViewById(R.id.tv_adView);
            adDelete = itemView.findViewById(R.id.tv_adDelete);
            adEdit = itemView.findViewById(R.id.tv_adEdit);

            // This list offers only viewing, so the edit and delete controls in the layout are
            // hidden once per holder.
            adEdit.setVisibility(View.GONE);
            adDelete.setVisibility(View.GONE);
            // Uses the outer adapter's context, which the holder can reach only because it is an
            // inner class rather than a static one.
            Fonts.applyFontToFancyButton(adView, context);

        }
    }

}
