/*
 * Lists favourited ad records in a RecyclerView using the same row layout as MyAdsAdapter, with
 * the edit button hidden and the delete button removing the ad from favourites. Each bind fills a
 * row and wires its buttons. The remove button records the row position in lastCheckedPos and
 * opens a confirm dialog, whose OK button calls markFavourite with the ad id and Constant.unmark.
 * The UserControl callbacks show and close the shared progress dialog, and on status 1 they take
 * the row at lastCheckedPos out of the list. Navigation and unmarking use getAdID rather than
 * getRecordId.
 */
package com.renrera.app.adapters;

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
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.data.user_data.UserControl;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.models.MyAdsModel;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class MyFavouriteAdsAdapter extends RecyclerView.Adapter<MyFavouriteAdsAdapter.MyAdsHolder> {
    View view;
    Context context;
    ArrayList<MyAdsModel> myAdsModels;
    String TAG="PackageAdapter";
    UserControl userControl;
    ProgressDialog progressDialog;
    /**
     * Set by a row's remove button before the dialog opens. The OK handler and onSuccess both
     * index myAdsModels with it.
     */
    int lastCheckedPos = -1;
    RequestOptions requestOptions;
    public MyFavouriteAdsAdapter(Context context, ArrayList<MyAdsModel> myAdsModels) {
        this.context = context;
        this.myAdsModels = myAdsModels;
        // One non-cancelable progress dialog is shared by all rows and is closed only by onSuccess
        // or onError.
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
        // The field is overwritten on each inflate, so it keeps only the latest row view.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_ads_item, parent, false);
        return new MyFavouriteAdsAdapter.MyAdsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyAdsHolder holder, final int position) {
        // With a null context nothing in the row is filled or wired.
        if (context != null) {
            final MyAdsModel myAdsModel = myAdsModels.get(position);
            // This is replaced on each bind. Because the overrides read only adapter fields, the
            // instance from the latest bind handles whichever removal the dialog confirms.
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

                    // Only status 1 removes the row; any other status leaves the list as it is and
                    // shows the error toast.
                    if (status == 1) {
                        notifyDataSetChanged();
                        // The row removed is the one at lastCheckedPos. For example, confirming
                        // removal on row 2 of 5 leaves 4 rows, and getItemCount then returns 4.
                        myAdsModels.remove(lastCheckedPos);
                        notifyItemRemoved(lastCheckedPos);
                        Toast.makeText(context, "" + context.getString(R.string.textSuccessRemovedfromFavourite), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "" + context.getString(R.string.textErrorMessage), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(int message) {
                    // The argument is a string resource id, resolved to text with getString.
                    progressDialog.cancel();
                    Toast.makeText(context, "" + context.getString(message), Toast.LENGTH_SHORT).show();
                }
            };

            holder.adTitle.setText(myAdsModel.getAdTitle());
            holder.adDescription.setText(myAdsModel.getAdDescription());
            holder.adDate.setText(myAdsModel.getModifyOn());
            holder.adPrice.setText(myAdsModel.getAdPrice() + " " + context.getString(R.string.textSR));
            // A non-null image name is loaded from Urls.imageAds with padding 8 for "0" and
            // padding 4 for any other name; a null name shows the logo drawable with padding 8.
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



            holder.adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AdvertiseDetailsActivity.class);
                    // The ad id, not the record id, is sent to the details screen; the card click
                    // and the unmark call use the same getAdID value.
                    intent.putExtra(Constant.ad_id, Integer.parseInt(myAdsModel.getAdID()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });



            holder.adDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time becomes the row that the confirm dialog's
                    // OK button acts on.
                    lastCheckedPos = position;
                    showConfirmMessage(context.getString(R.string.confirmDeleteFavouriteMessage));
                }
            });


            // Tapping the whole card opens the same details screen as the view button.
            holder.myAdsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AdvertiseDetailsActivity.class);
                    intent.putExtra(Constant.ad_id, Integer.parseInt(myAdsModel.getAdID()));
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
     * Uses the same view ids as the own-ads row, because both adapters inflate my_ads_item.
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
            // The edit button is looked up and styled but then hidden, and no listener is ever set
            // on it, so no favourites row offers editing.
            adEdit.setVisibility(View.GONE);

        }

    }
    /**
     * Builds a new Dialog on every call. Unlike the own-ads version it has no type argument, since
     * the only action here is removing a favourite.
     */
    private void showConfirmMessage(final String message) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm_message);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView dialogMessage = dialog.findViewById(R.id.tv_dialogMessage);
        FancyButton okButton = dialog.findViewById(R.id.btn_okDialog);
        FancyButton cancelButton = dialog.findViewById(R.id.btn_cancelDialog);

        dialogMessage.setText(message);

        Fonts.applyFontToFancyButton(okButton, context);
        Fonts.applyFontToFancyButton(cancelButton, context);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log shows the record id, while the request below sends the ad id.
                Log.d(TAG, "onClick: "+myAdsModels.get(lastCheckedPos).getRecordId());
                    // Constant.unmark tells markFavourite to remove the mark. The outcome comes
                    // back through the callbacks of the UserControl from the latest bind.
                    userControl.markFavourite(Integer.parseInt(myAdsModels.get(lastCheckedPos).getAdID()), Constant.unmark);
                // The dialog closes right after the request starts; the progress dialog covers the
                // wait.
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
