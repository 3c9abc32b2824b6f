/*
 * Binds search-result ads (MyAdsModel) into my_ads_item cards showing title, description, date,
 * price with a currency suffix, and an image loaded by Glide with the app logo as placeholder and
 * error image. Both the View button and the card open AdvertiseDetailsActivity with the record id
 * parsed as an int. Each bind replaces the shared userControl with a new UserControl. Its
 * callbacks show and cancel the single shared progressDialog and, on status 1, remove the row at
 * lastCheckedPos. showConfirmMessage opens a confirm dialog whose OK button calls activeMyAd on
 * the current userControl with the deactivate or activate URL, chosen by type.
 */
package com.renrera.app.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrera.app.R;
import com.renrera.app.activities.data.AdvertiseDetailsActivity;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.data.user_data.UserControl;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.models.MyAdsModel;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyAdsHolder> {
    View view;
    Context context;
    /**
     * Replaced on every bind. Its callbacks never use the bound row; they act only on
     * lastCheckedPos, so whichever instance is current behaves the same.
     */
    UserControl userControl;
    /**
     * One dialog serves every row. It is built non-cancelable, so it stays up until a UserControl
     * callback cancels it.
     */
    ProgressDialog progressDialog;
    String TAG = "PackageAdapter";
    RequestOptions requestOptions;
    /**
     * -1 means no row is chosen. onSuccess and showConfirmMessage both index myAdsModels with
     * it, so it must point at a valid row before either runs.
     */
    int lastCheckedPos = -1;
    ArrayList<MyAdsModel> myAdsModels;

    public SearchAdapter(Context context, ArrayList<MyAdsModel> myAdsModels) {
        this.context = context;
        this.myAdsModels = myAdsModels;

        // The constructor dereferences context here and in getString, so it requires a non-null
        // context even though onBindViewHolder checks for null.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(context.getString(R.string.pleaseWait));
        Log.d(TAG, "onResponse: Activate UID: " + MainActivity.userID);

        // The logo is shown while an image loads and again if the load fails.
        requestOptions = new RequestOptions()
                .error(R.drawable.tashleeh_plus_logo)
                .placeholder(R.drawable.tashleeh_plus_logo);
    }

    @Override
    public MyAdsHolder onCreateViewHolder(ViewGroup parent, int i) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_ads_item, parent, false);
        return new MyAdsHolder(view);
    }

    @Override
    public void onBindViewHolder(MyAdsHolder holder, final int position) {
        if (context != null) {
            final MyAdsModel myAdsModel = myAdsModels.get(position);
            // Each bind builds a fresh instance, so the callbacks below belong to the last row
            // bound.
            userControl = new UserControl(context) {
                @Override
                public void onPreExecute() {
                    // Shown before the request starts so the user cannot act while it runs.
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onSuccess(int status) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // A status of 1 drops the row at lastCheckedPos and announces the
                    // removal. Any other value only shows an error toast.
                    if (status == 1) {
                        notifyDataSetChanged();
                        // Removing shifts later rows down by one, while lastCheckedPos keeps its
                        // value. For example, after removing index 2 of 5 rows, the former index 3
                        // sits at 2.
                        myAdsModels.remove(lastCheckedPos);
                        notifyItemRemoved(lastCheckedPos);
                        Toast.makeText(context, "" + context.getString(R.string.textSuccessOperation), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "" + context.getString(R.string.textErrorMessage), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(int errorMessage) {
                    // errorMessage is a string resource id, turned into text by getString.
                    progressDialog.cancel();
                    Toast.makeText(context, "" + context.getString(errorMessage), Toast.LENGTH_SHORT).show();
                }
            };
            // holders
            holder.adTitle.setText(myAdsModel.getAdTitle());
            holder.adDescription.setText(myAdsModel.getAdDescription());
            holder.adDate.setText(myAdsModel.getModifyOn());
            // For example, a price of 150 is shown as "150" followed by a space and the currency
            // text.
            holder.adPrice.setText(myAdsModel.getAdPrice() + " " + context.getString(R.string.textSR));
            // A null image shows the bundled logo with 8-pixel padding.
            if (myAdsModel.getImg() != null){
                Log.d(TAG, "onBindViewHolder: "+myAdsModel.getImg());
                // The value "0" is still requested from the server as Urls.imageAds + "0", only
                // with wider padding. For example, "car.jpg" gets 4-pixel padding and loads
                // Urls.imageAds + "car.jpg".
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

            // parseInt throws NumberFormatException if the record id is not numeric, and the tap
            // then fails.
            holder.adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AdvertiseDetailsActivity.class);
                    intent.putExtra(Constant.ad_id, Integer.parseInt(myAdsModel.getRecordId()));
                    // NEW_TASK lets startActivity work when the context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            holder.myAdsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AdvertiseDetailsActivity.class);
                    intent.putExtra(Constant.ad_id, Integer.parseInt(myAdsModel.getRecordId()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return myAdsModels.size();
    }

    /**
     * Delete and edit are hidden here, so a search row offers only the View button.
     */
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
            // Fonts use the outer adapter's context, since this is an inner class.
            Fonts.applyFontToFancyButton(adView, context);
            Fonts.applyFontToFancyButton(adDelete, context);
            Fonts.applyFontToFancyButton(adEdit, context);
            adDelete.setVisibility(View.GONE);
            adEdit.setVisibility(View.GONE);
        }
    }

    /**
     * action is the message text. A type of 1 deactivates, 2 activates, and any other value just
     * closes the dialog.
     */
    private void showConfirmMessage(String action, final int type) {
        final Dialog dialog = new Dialog(context);
        // The transparent window background lets the layout's own card shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm_message);
        // The width is set after setContentView so the dialog spans the screen instead of wrapping
        // its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView dialogImage;
        TextView dialogMessage;
        FancyButton ok, cancel;
        dialogImage = dialog.findViewById(R.id.iv_dialogImage);
        dialogMessage = dialog.findViewById(R.id.tv_dialogMessage);
        ok = dialog.findViewById(R.id.btn_okDialog);
        cancel = dialog.findViewById(R.id.btn_cancelDialog);
        dialogMessage.setText(action);
        Fonts.applyFontToFancyButton(ok, context);
        Fonts.applyFontToFancyButton(cancel, context);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: " + myAdsModels.get(lastCheckedPos).getRecordId());
                // Both branches send the same record id and differ only in the endpoint URL.
                if (type == 1) {
                    // deactivate
                    userControl.activeMyAd(Urls.clickdeactivead, Integer.parseInt(myAdsModels.get(lastCheckedPos).getRecordId()));
                } else if (type == 2) {
                    // activate
                    userControl.activeMyAd(Urls.clickactivead, Integer.parseInt(myAdsModels.get(lastCheckedPos).getRecordId()));
                }
                // The dialog closes right after the request starts; its result arrives later
                // through the userControl callbacks.
                dialog.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
