/*
 * Binds EngineerModel entries into a RecyclerView of enginner_item rows and wires two taps per
 * row. Each text field falls back to the unknown string when the model holds the literal text
 * "null", and the row's direction follows the saved language. Tapping the phone runs a CALL_PHONE
 * permission request through Dexter and, once it is granted, places the call. Tapping the row
 * opens EngineerPageActivity with the engineer's fields as extras. The context must be an Activity
 * because the permission request casts it.
 */
package com.renrera.app.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.renrera.app.R;
import com.renrera.app.activities.data.EngineerPageActivity;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.models.EngineerModel;

import java.util.ArrayList;
import java.util.List;

public class EngineersAdapter extends RecyclerView.Adapter<EngineersAdapter.MyAdsHolder> {
    String TAG = "PackageAdapter";
    Context context;
    ArrayList<EngineerModel> engineerModels;
    int CONTENT_TYPE;
    int AD_TYPE;
    View view;

    public EngineersAdapter(Context context, ArrayList<EngineerModel> engineerModels) {
        this.context = context;
        this.engineerModels = engineerModels;
    }

    @Override
    public MyAdsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.enginner_item, parent, false);
        return new MyAdsHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyAdsHolder holder, final int position) {
        // Captured as final so the click listeners below read this row's data when they fire.
        final EngineerModel engineerModel = engineerModels.get(position);
        // With a null context nothing is bound, and the holder keeps whatever it last showed.
        if (context != null) {

            //seller name
            if (engineerModel.getUsernName().equals("null")) {
                // Reached when the name equals the literal text "null"; a Java null from the
                // getter would throw here instead, so every field checked this way must be
                // non-null.
                holder.requestSellerName.setText(context.getString(R.string.textUnknown));
            } else {
                holder.requestSellerName.setText(engineerModel.getUsernName());
            }
            //seller phone
            if (engineerModel.getPhone().equals("null")) {
                holder.requestSellerPhone.setText(context.getString(R.string.textUnknown));
            } else {
                holder.requestSellerPhone.setText(engineerModel.getPhone());
            }

            //request category
            if (engineerModel.getCategory().equals("null")) {
                holder.sellerCategory.setText(context.getString(R.string.textUnknown));
            } else {
                holder.sellerCategory.setText(engineerModel.getCategory());
            }

            //request Title
            if (engineerModel.getTitle().equals("null")) {
                holder.requestTitle.setText(context.getString(R.string.textUnknown));
            } else {
                holder.requestTitle.setText(engineerModel.getTitle());
            }

            //request Description
            holder.requestDescription.setVisibility(View.GONE);
            // The description view is hidden above, yet its text is still set here.
            if (engineerModel.getDescription().equals("null")) {
                holder.requestDescription.setText(context.getString(R.string.textUnknown));
            } else {
                holder.requestDescription.setText(engineerModel.getDescription());
            }
            //request Time

            if (engineerModel.getCreatedAt().equals("null")) {
                holder.requestTime.setText(context.getString(R.string.textUnknown));
            } else {
                holder.requestTime.setText(engineerModel.getCreatedAt());
            }


            //Title
            if (engineerModel.getTitle().equals("null")) {
                holder.requestTitle.setText(context.getString(R.string.textUnknown));
            } else {
                holder.requestTitle.setText(engineerModel.getTitle());
            }


            Fonts.applyFontToTextView(holder.requestTitle, context);
            Fonts.applyFontToTextView(holder.requestSellerName, context);
            Fonts.applyFontToTextView(holder.requestSellerPhone, context);
            Fonts.applyFontToTextView(holder.sellerCategory, context);
            Fonts.applyFontToTextView(holder.requestDescription, context);
            Fonts.applyFontToTextView(holder.requestTime, context);

            // An "ar" setting, compared ignoring case, switches the row to right-to-left; any
            // other value, or the empty default when nothing is saved, gives left-to-right. This
            // reads the static preferences on MainActivity, so that field must be set before any
            // row is bound.
            if (MainActivity.sharedPreferenceUtilsMain.getStringValue(Constant.lang, "").equalsIgnoreCase("ar")) {
                // setLayoutDirection and setTextDirection exist only from API 17, so older devices
                // keep the default direction.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    holder.myAdsContainer.setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_RTL);

                    holder.myAdsContainer.setTextDirection(View.TEXT_DIRECTION_RTL);
                }

            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                    holder.myAdsContainer.setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_LTR);
                    holder.myAdsContainer.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
            }


            holder.requestSellerPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the phone when the tap happens; the permission flow starts only when
                    // Helpers.isOnlyNumber accepts it, and otherwise the tap does nothing.
                    String number = engineerModel.getPhone();
                    if (Helpers.isOnlyNumber(number)) {
                        // Passes the position from bind time; requestPhonePermission looks the
                        // entry up again in engineerModels when the callback runs, so that index
                        // must still hold the same engineer.
                        requestPhonePermission(position);
                    }
                }
            });

            holder.myAdsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each field goes in under its Constant key, where EngineerPageActivity can
                    // read it from the intent.
                    Intent intent = new Intent(context, EngineerPageActivity.class);
                    intent.putExtra(Constant.id, engineerModel.getId());
                    intent.putExtra(Constant.user_id, engineerModel.getUserId());
                    intent.putExtra(Constant.user_name, engineerModel.getUsernName());
                    intent.putExtra(Constant.title, engineerModel.getTitle());
                    intent.putExtra(Constant.category, engineerModel.getCategory());
                    intent.putExtra(Constant.phone, engineerModel.getPhone());
                    intent.putExtra(Constant.description, engineerModel.getDescription());
                    intent.putExtra(Constant.lat_lon, engineerModel.getLatLng());
                    intent.putExtra(Constant.created_at, engineerModel.getCreatedAt());
                    context.startActivity(intent);


                }
            });
        }
    }

    private void requestPhonePermission(final int pos) {
        // The cast needs an Activity context; if the adapter was built with any other Context this
        // throws ClassCastException on the tap.
        Dexter.withActivity((Activity) context)
                .withPermissions(
                        Manifest.permission.CALL_PHONE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {


                            Intent intent = new Intent(Intent.ACTION_CALL);
                            // ACTION_CALL with a tel: URI dials straight away; for a phone of
                            // "0123" the data is tel:0123.
                            intent.setData(Uri.parse("tel:" + engineerModels.get(pos).getPhone()));
                            // Checked again right before startActivity because ACTION_CALL throws
                            // SecurityException without the permission; if it is missing, the call
                            // is skipped silently.
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            context.startActivity(intent);
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            // check for permanent denial of any permission
                            Dialogs.showMessage(context, R.string.phonePermissionExplain, Toast.LENGTH_SHORT);
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt without showing any custom
                        // rationale first.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    @Override
    public int getItemCount() {
        return engineerModels.size();
    }

    /**
     * Holds the views of one enginner_item row, found once when the holder is created and reused
     * on each bind.
     */
    class MyAdsHolder extends RecyclerView.ViewHolder {
        LinearLayout myAdsContainer;
        TextView requestTitle;
        TextView requestSellerName;
        TextView requestSellerPhone;
        TextView requestTime;
        TextView sellerCategory;
        TextView requestDescription;

        MyAdsHolder(View itemView) {
            super(itemView);
            myAdsContainer = itemView.findViewById(R.id.ll_myAdsContainer);
            requestTitle = itemView.findViewById(R.id.tv_sellerTitle);
            requestSellerName = itemView.findViewById(R.id.tv_sellerName);
            requestSellerPhone = itemView.findViewById(R.id.tv_sellerPhone);
            requestTime = itemView.findViewById(R.id.tv_requestTime);
            sellerCategory = itemView.findViewById(R.id.tv_sellerCategory);
            requestDescription = itemView.findViewById(R.id.tv_requestDescription);

        }
    }

}
