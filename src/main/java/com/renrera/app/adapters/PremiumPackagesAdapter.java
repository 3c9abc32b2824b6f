/*
 * Shows premium packages as cards and keeps a single choice in the static lastCheckedPos. Each
 * bind first clears the row's check box. It then fills the title, responses, price, discount and
 * validity, showing the unknown text where a value is the string "null" or the validity is 0.
 * Last, it checks the box only on the row at lastCheckedPos. A tap on the card, its container or
 * its check box stores that row's position and rebinds every row, so the previous choice shows
 * unchecked.
 */
package com.renrera.app.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrera.app.R;
import com.renrera.app.models.PremiumPackageModel;

import java.util.ArrayList;

public class PremiumPackagesAdapter extends RecyclerView.Adapter<PremiumPackagesAdapter.MyAdsHolder> {

    View view;
    Context context;
    String TAG = "PackageAdapter";
    /**
     * Position of the chosen package, with -1 meaning none is chosen yet; being public and static,
     * it can be read without a reference to the adapter.
     */
    public static int lastCheckedPos = -1;
    /**
     * True only while onBindViewHolder changes the check box; the shared click listener does
     * nothing while it is set.
     */
    private boolean onBind;

    ArrayList<PremiumPackageModel> premiumPackageModels;

    public PremiumPackagesAdapter(Context ctx, ArrayList<PremiumPackageModel> premiumPackageModels) {
        context = ctx;
        this.premiumPackageModels = premiumPackageModels;
    }

    @NonNull
    @Override
    public MyAdsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_view, parent, false);
        return new MyAdsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyAdsHolder holder, int position) {
        final PremiumPackageModel premiumPackageModel = premiumPackageModels.get(position);
        if (context != null) {

                onBind = true;
                holder.selectedPackage.setChecked(false);
                onBind = false;

            // Missing values arrive as the four-letter text "null" rather than Java null, so that
            // text is what the checks compare against.
            if (premiumPackageModel.getTitle().equals("null")) {
                holder.packageTitle.setText(context.getString(R.string.textUnknown));
            } else {
                holder.packageTitle.setText(premiumPackageModel.getTitle());
            }

                if (premiumPackageModel.getResponces().equals("null")) {
                    holder.adResponses.setText(context.getString(R.string.textUnknown));
                } else {
                    holder.adResponses.setText(premiumPackageModel.getResponces());
                }

                    if (premiumPackageModel.getResponces().equals("null")) {
                        holder.adResponses.setText(context.getString(R.string.textUnknown));
                    } else {
                        holder.adResponses.setText(premiumPackageModel.getResponces());
                    }

                        // A recycled row may still strike out the price of an earlier discounted
                        // package, so the flag is cleared before it is set again below.
                        holder.packagePrice.setPaintFlags(holder.packagePrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        if (premiumPackageModel.getPrice().equals("null")) {
                            holder.packagePrice.setText(context.getString(R.string.textUnknown));
                        } else {
                            holder.packagePrice.setText(premiumPackageModel.getPrice());

                            // Equal prices, compared without case, mean no discount: the discount
                            // text and its spacer are hidden. For example, price "100" with
                            // discount "100" shows only 100.
                            if (premiumPackageModel.getPrice().equalsIgnoreCase(premiumPackageModel.getDiscount_price())){
                                holder.textSpace.setVisibility(View.GONE);
                                holder.packagePriceDiscount.setVisibility(View.GONE);
                            }else {
                                holder.textSpace.setVisibility(View.VISIBLE);
                                holder.packagePriceDiscount.setVisibility(View.VISIBLE);
                                // Otherwise both prices show; for price "100" and discount "80"
                                // the row shows 80 beside a struck-out 100, but a "null" discount
                                // shows the unknown text and leaves the price unstruck.
                                if (premiumPackageModel.getDiscount_price().equals("null")) {
                                    holder.packagePriceDiscount.setText(context.getString(R.string.textUnknown));
                                } else {
                                    holder.packagePriceDiscount.setText(premiumPackageModel.getDiscount_price());
                                    holder.packagePrice.setPaintFlags(holder.packagePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                            }

                        }

                            // A validity of 0 counts as unknown; 30 is shown as the validity
                            // label, then 30, then the days label, joined by spaces.
                            if (premiumPackageModel.getAds_validity() == 0) {
                                holder.packageValidity.setText(context.getString(R.string.textUnknown));
                            } else {

                                holder.packageValidity.setText(context.getString(R.string.textAdValidity) + " " + premiumPackageModel.getAds_validity() + " " + context.getString(R.string.textDays));
                            }

                                // Runs after the earlier reset, so exactly the row whose position
                                // equals lastCheckedPos ends up checked and every other row is
                                // unchecked.
                                holder.selectedPackage.setChecked(lastCheckedPos == position);
        }

    }

    @Override
    public int getItemCount() {
        return premiumPackageModels.size();
    }

    class MyAdsHolder extends RecyclerView.ViewHolder {

        CardView myPackageContainer;
        TextView adResponses;
        TextView packageTitle;
        TextView packagePrice;
        TextView textSpace;
        TextView packagePriceDiscount;
        TextView packageValidity;
        CheckBox selectedPackage;

        MyAdsHolder(@NonNull View itemView) {
            super(itemView);
            myPackageContainer = itemView.findViewById(R.id.ll_linearPackageContainer);
            adResponses = itemView.findViewById(R.id.tv_adResponses);
            packageTitle = itemView.findViewById(R.id.tv_packageTitle);
            packagePrice = itemView.findViewById(R.id.tv_packagePrice);
            packagePriceDiscount = itemView.findViewById(R.id.tv_packagePriceDiscount);
            packageValidity = itemView.findViewById(R.id.tv_packageValidity);
            textSpace = itemView.findViewById(R.id.tv_space);
            selectedPackage = itemView.findViewById(R.id.rb_selectedPackage);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current place in the list;
                    // notifyDataSetChanged then rebinds all rows, so tapping row 2 after row 0
                    // unchecks row 0 and checks row 2.
                    if (!onBind) {
                        lastCheckedPos = getAdapterPosition();
                        notifyDataSetChanged();
                    }
                }
            };
            itemView.setOnClickListener(onClickListener);
            selectedPackage.setOnClickListener(onClickListener);
            myPackageContainer.setOnClickListener(onClickListener);
        }
    }
}
