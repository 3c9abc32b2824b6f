/*
 * Lists ad records in a RecyclerView and lets the user open, edit, deactivate or reactivate each
 * one. Each bind fills a row from a MyAdsModel and wires its buttons. The activate/deactivate
 * button stores the row position in lastCheckedPos and opens a confirm dialog, whose OK button
 * sends that row's record id through userControl. The UserControl callbacks show and close the
 * shared progress dialog, and on status 1 they drop the row at lastCheckedPos from the list. The
 * position has to be set before the dialog opens, because the dialog reads it only when OK is
 * pressed.
 */
package com.renrera.app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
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
import com.renrera.app.activities.user.AddAdvertiseActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.data.user_data.UserControl;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.models.MyAdsModel;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class MyAdsAdapter extends RecyclerView.Adapter<MyAdsAdapter.MyAdsHolder> {
    View view;
    Context context;
    ArrayList<MyAdsModel> myAdsModels;
    String TAG="PackageAdapter";
    UserControl userControl;
    ProgressDialog progressDialog;
    /**
     * Stays -1 until a row's activate/deactivate button is pressed. After that it holds the bound
     * position of the last row whose button was pressed, and both the OK handler and onSuccess
     * index myAdsModels with it.
     */
    int lastCheckedPos = -1;
    /**
     * Built once and shared by every Glide load, so each row shows the logo drawable while its
     * image loads and if the load fails.
     */
    RequestOptions requestOptions;
    public MyAdsAdapter(Context context, ArrayList<MyAdsModel> myAdsModels) {
        this.context = context;
        this.myAdsModels = myAdsModels;
        // One progress dialog serves every row. Making it non-cancelable keeps the user from
        // dismissing it while a request runs; only the onSuccess and onError callbacks close it.
        progressDialog= new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(context.getString(R.string.pleaseWait));
        Log.d(TAG, "onResponse: Activate UID: " + MainActivity.userID);
        requestOptions = new RequestOptions()
                .error(R.drawable.tashleeh_plus_logo)
                .placeholder(R.drawable.tashleeh_plus_logo);
    }
    @NonNull
    @Override
    public MyAdsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The field is overwritten on each inflate, so it only ever holds the most recently
        // created row view.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_ads_item, parent, false);
        return new MyAdsAdapter.MyAdsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyAdsHolder holder, final int position) {
        // With a null context the whole bind is skipped, so no text, image or listener is set for
        // this row.
        if (context != null) {
            final MyAdsModel myAdsModel = myAdsModels.get(position);
            // Rebuilt on every bind, so the dialog uses whichever instance was built last. That
            // works because the callbacks read only adapter fields (context, progressDialog,
            // myAdsModels, lastCheckedPos), never this row's model.
            userControl = new UserControl(context) {
                @Override
                public void onPreExecute() {
                    if (progressDialog != null)
                        progressDialog.show();
                }
                @Override
                public void onSuccess(int status) {
                    if (progressDialog != null)
                        progressDialog.cancel();

                    // Status 1 is the only value treated as success; any other status shows the
                    // generic error toast and leaves the list as it is.
                    if (status == 1) {
                        notifyDataSetChanged();
                        // The removed row is the one chosen in the dialog, not the row whose bind
                        // built this callback. For example, pressing the button on row 3 sets
                        // lastCheckedPos to 3, and row 3 is the one removed.
                        myAdsModels.remove(lastCheckedPos);
                        notifyItemRemoved(lastCheckedPos);
                        Toast.makeText(context, "" + context.getString(R.string.textSuccessOperation), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "" + context.getString(R.string.textErrorMessage), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(int message) {
                    // The argument is a string resource id, which is turned into text with
                    // getString.
                    progressDialog.cancel();
                    Toast.makeText(context, "" + context.getString(message), Toast.LENGTH_SHORT).show();
                }
            };

            holder.adTitle.setText(myAdsModel.getAdTitle());
            holder.adDescription.setText(myAdsModel.getAdDescription());
            holder.adDate.setText(myAdsModel.getModifyOn());
            // The currency label is appended after a space, so a price of 150 is shown as "150 "
            // followed by the textSR string.
            holder.adPrice.setText(myAdsModel.getAdPrice() + " " + context.getString(R.string.textSR));
            // A non-null image name is loaded from Urls.imageAds plus the name; the name "0" gets
            // padding 8 and any other name gets padding 4. A null name loads the logo drawable
            // directly with padding 8.
            if (myAdsModel.getImg() != null) {
                Log.d(TAG, "onBindViewHolder: "+myAdsModel.getImg());
                if(myAdsModel.getImg().equalsIgnoreCase("0")){
                    holder.adImage.setPadding(8, 8, 8, 8);
                }else holder.adImage.setPadding(4, 4, 4, 4);
                Glide.with(context)
                        .load(Urls.imageAds + String.valueOf(myAdsModel.getImg()))
                        .apply(requestOptions)
                        .into(holder.adImage);
            }
            else  {
                holder.adImage.setPadding(8, 8, 8, 8);
                Glide.with(context)
                        .load(R.drawable.tashleeh_plus_logo)
                        .apply(requestOptions)
                        .into(holder.adImage);
            }

            // A status of "1" shows the edit button and gives the action button the delete label;
            // any other status hides edit and gives it the activate label.
            if (myAdsModel.getStatues().equalsIgnoreCase("1")) {
                holder.adEdit.setVisibility(View.VISIBLE);
                holder.adDelete.setText(context.getString(R.string.textAdDelete));
            } else  {
                holder.adEdit.setVisibility(View.GONE);
                holder.adDelete.setText(context.getString(R.string.textAdActive));
            }

            holder.adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AdvertiseDetailsActivity.class);
                    // The record id is parsed to int and sent under Constant.ad_id; the view
                    // button, the card click and the edit button all pass this same id.
                    intent.putExtra(Constant.ad_id, Integer.parseInt(myAdsModel.getRecordId()));
                    // This flag lets startActivity run from a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });


            // The listener is chosen by comparing the label that was just set, so it follows the
            // same status test: type 1 deactivates and type 2 activates.
            if (holder.adDelete.getText().toString().equalsIgnoreCase(context.getString(R.string.textAdDelete))) {
                holder.adDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured value is the position at bind time, which the confirm
                        // dialog later reads through lastCheckedPos.
                        lastCheckedPos = position;
                        showConfirmMessage(context.getString(R.string.confirmDeActiveMessage), 1);
                    }
                });
            } else {
                holder.adDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lastCheckedPos = position;
                        showConfirmMessage(context.getString(R.string.confirmActiveMessage), 2);
                    }
                });
            }

            holder.adEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After starting the edit screen, the hosting activity is finished. The cast
                    // means the adapter must be built with an Activity context for this button to
                    // work.
                    Intent intent = new Intent(context, AddAdvertiseActivity.class);
                    intent.putExtra(Constant.ad_id, Integer.parseInt(myAdsModel.getRecordId()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                }
            });

            // Tapping the whole card opens the same details screen as the view button.
            holder.myAdsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
     * Looks up each row view once. It can use the adapter's context for fonts because it is an
     * inner class, not a static one.
     */
    class MyAdsHolder extends RecyclerView.ViewHolder {
        ImageView adImage;
        TextView adTitle, adDescription, adDate, adPrice;
        FancyButton adView;
        FancyButton adDelete;
        FancyButton adEdit;
        CardView myAdsContainer;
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

            //Apply Font Style to Button Text
            Fonts.applyFontToFancyButton(adView, context);
            Fonts.applyFontToFancyButton(adDelete, context);
            Fonts.applyFontToFancyButton(adEdit, context);
        }

    }

    /**
     * Builds a new Dialog on every call. The type picks the endpoint: 1 sends Urls.clickdeactivead
     * and 2 sends Urls.clickactivead; any other value only closes the dialog.
     */
    private void showConfirmMessage(final String message, final int type) {
        final Dialog dialog = new Dialog(context);
        // The transparent background and full-width layout let the dialog layout's own background
        // span the width of the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm_message);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView dialogImage = dialog.findViewById(R.id.iv_dialogImage);
        TextView dialogMessage = dialog.findViewById(R.id.tv_dialogMessage);
        FancyButton okButton = dialog.findViewById(R.id.btn_okDialog);
        FancyButton cancelButton = dialog.findViewById(R.id.btn_cancelDialog);

        dialogMessage.setText(message);

        Fonts.applyFontToFancyButton(okButton, context);
        Fonts.applyFontToFancyButton(cancelButton, context);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: "+myAdsModels.get(lastCheckedPos).getRecordId());
                if(type==1) {
                    // The result arrives through the callbacks of the UserControl built by the
                    // most recent bind.
                    userControl.activeMyAd(Urls.clickdeactivead, Integer.parseInt(myAdsModels.get(lastCheckedPos).getRecordId()));
                }else if(type==2) {
                    userControl.activeMyAd(Urls.clickactivead, Integer.parseInt(myAdsModels.get(lastCheckedPos).getRecordId()));
                }
                // The dialog closes as soon as the request is started; from then on the progress
                // dialog shows that work is in progress.
                dialog.cancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        dialog.show();
    }

}
