/*
 * Binds a list of RequestModel rows into request_item cards showing title, seller name, seller
 * phone and time, with a badge image shown only when the row's status is 2. Tapping the phone text
 * either shows a toast, when the phone equals the localized "unknown" string, or starts a Dexter
 * check for CALL_PHONE. When that permission is granted, the check dials the phone of the row at
 * the tapped position. The context passed in must be an Activity, because requestPhonePermission
 * casts it before the check runs. The adapter reads the caller's list directly, so the caller must
 * notify it when that list changes.
 */
package com.renrera.app.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.renrera.app.R;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.models.RequestModel;

import java.util.ArrayList;
import java.util.List;

public class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.MyAdsHolder> {
    /**
     * Overwritten by every onCreateViewHolder call, so it only ever holds the most recently
     * inflated item.
     */
    View view;
    Context context;
    String TAG = "PackageAdapter";
    /**
     * Indexed by position both at bind time and again inside the permission callback.
     */
    ArrayList<RequestModel> requestModels;

    public RequestsAdapter(Context context, ArrayList<RequestModel> requestModels) {
        this.context = context;
        this.requestModels = requestModels;
    }

    @Override
    public MyAdsHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_item, parent, false);
        return new MyAdsHolder(view);
    }

    @Override
    public void onBindViewHolder(MyAdsHolder holder, final int position) {
        // The model is fetched before the null check, so a bad position fails even when context is
        // null.
        final RequestModel requestModel = requestModels.get(position);
        // With a null context nothing is set, so a recycled holder keeps the text and listener
        // from its previous row.
        if (context != null) {
            // holders
            holder.requestTitle.setText(requestModel.getTitle());
            holder.requestSellerName.setText(requestModel.getOfferdBy());
            holder.requestSellerPhone.setText(requestModel.getSellerPhone());
            holder.requestTime.setText(requestModel.getModifyOn());
            // font
            Fonts.applyFontToTextView(holder.requestTitle, context);
            Fonts.applyFontToTextView(holder.requestSellerName, context);
            Fonts.applyFontToTextView(holder.requestSellerPhone, context);
            Fonts.applyFontToTextView(holder.requestTime, context);
            // Any status other than 2 uses INVISIBLE, so the badge still takes up its space in the
            // layout.
            if (requestModel.getStatus() == 2){
                holder.adImage.setVisibility(View.VISIBLE);
            } else {
                holder.adImage.setVisibility(View.INVISIBLE);
            }
            // A new listener is set on every bind, capturing this row's model and position.
            holder.requestSellerPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The phone is compared with the localized "unknown" text, so the toast reads
                    // that text followed by the "phone number" text instead of dialing.
                    if (requestModel.getSellerPhone().equals(context.getResources().getString(R.string.textUnknown))) {
                        Toast.makeText(context, context.getResources().getString(R.string.textUnknown) + " " + context.getResources().getString(R.string.textPhoneNumber), Toast.LENGTH_SHORT).show();
                    } else {
                        // Only the position is passed on; the number is looked up again from the
                        // list when the permission result arrives.
                        requestPhonePermission(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return requestModels.size();
    }

    class MyAdsHolder extends RecyclerView.ViewHolder {
        CardView myAdsContainer;
        TextView requestTitle, requestSellerName, requestSellerPhone, requestTime;
        ImageView adImage;

        MyAdsHolder(View itemView) {
            super(itemView);
            myAdsContainer = itemView.findViewById(R.id.cv_myAdsContainer);
            adImage = itemView.findViewById(R.id.iv_requestTrusted);
            requestTitle = itemView.findViewById(R.id.tv_requestTitle);
            requestSellerName = itemView.findViewById(R.id.tv_sellerName);
            requestSellerPhone = itemView.findViewById(R.id.tv_sellerPhone);
            requestTime = itemView.findViewById(R.id.tv_requestTime);
        }
    }

    //This method will check the phone call permission
    private void requestPhonePermission(final int pos) {
        // Throws ClassCastException if the adapter was built with a context that is not an
        // Activity.
        Dexter.withActivity((Activity) context)
                .withPermissions(Manifest.permission.CALL_PHONE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // can make phone call
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            // For example, a stored phone of 0551234567 becomes the URI
                            // tel:0551234567.
                            callIntent.setData(Uri.parse("tel:" + requestModels.get(pos).getSellerPhone()));
                            // ACTION_CALL needs CALL_PHONE at launch time; if the self-check
                            // fails, the method returns without dialing.
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            context.startActivity(callIntent);
                        } else {
                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                // explain why the permission is needed
                                Dialogs.showMessage(context, R.string.phonePermissionExplain, Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system prompt without showing a rationale of
                        // its own.
                        token.continuePermissionRequest();
                    }
                }).check();

    }

}
