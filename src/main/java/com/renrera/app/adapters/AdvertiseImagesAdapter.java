/*
 * Shows a horizontal or vertical run of advertisement images, one ImageView row per Image in the
 * list, each loaded through Glide. The constructor builds one RequestOptions that every bind
 * reuses, so the same placeholder drawable shows while a picture loads and stays if the load
 * fails. onCreateViewHolder inflates a row and MyAdsHolder caches its ImageView; onBindViewHolder
 * then picks either a remote URL or the local drawable for that row.
 */
package com.renrera.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrera.app.R;
import com.renrera.app.constants.Urls;
import com.renrera.app.data.user_data.UserControl;
import com.renrera.app.slider.Image;

import java.util.ArrayList;

public class AdvertiseImagesAdapter extends RecyclerView.Adapter<AdvertiseImagesAdapter.MyAdsHolder> {
    String TAG = "PackageAdapter";
    Context context;
    ArrayList<Image> images;
    UserControl userControl;
    View view;
    /**
     * Shared by all binds; its placeholder and error drawable are the same resource.
     */
    RequestOptions requestOptions;
    public AdvertiseImagesAdapter(Context context, ArrayList<Image> images) {
        // The list is kept by reference, so later changes by the caller appear once the adapter is
        // notified.
        this.context = context;
        this.images = images;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.tashleeh_plus_logo).error(R.drawable.tashleeh_plus_logo);
    }
    @NonNull
    @Override
    public AdvertiseImagesAdapter.MyAdsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_imag_view, parent, false);
        return new AdvertiseImagesAdapter.MyAdsHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull AdvertiseImagesAdapter.MyAdsHolder holder, int position) {
        // With a null context no load is started, and the row keeps whatever it showed before.
        if (context != null) {
            // The URL is plain concatenation, e.g. an image path "x.jpg" becomes Urls.imageAds
            // followed directly by "x.jpg", with no separator added.
            if (images.get(position).getImage() != null) {
                Glide.with(context)
                        .load(Urls.imageAds + images.get(position).getImage())
                        .apply(requestOptions)
                        .into(holder.adImage);
            } else {
                // A null path loads the placeholder drawable itself, so the row never stays empty.
                Glide.with(context)
                        .load(R.drawable.tashleeh_plus_logo)
                        .apply(requestOptions)
                        .into(holder.adImage);
            }

        }
    }
    @Override
    public int getItemCount() {
        return images.size();
    }
    class MyAdsHolder extends RecyclerView.ViewHolder {
        ImageView adImage;
        MyAdsHolder(@NonNull View itemView) {
            super(itemView);
            adImage = itemView.findViewById(R.id.iv_adImageView);
        }
    }

}
