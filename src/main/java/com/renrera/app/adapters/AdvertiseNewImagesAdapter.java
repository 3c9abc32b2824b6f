/*
 * Lists the images picked for a new advertisement, each row with a remove button. Each string in
 * the list is handed straight to Glide to load. Tapping a row's remove button deletes that entry
 * from the list passed to the constructor and notifies the RecyclerView, so the caller's list
 * shrinks along with the screen.
 */
package com.renrera.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrera.app.R;

import java.util.ArrayList;

public class AdvertiseNewImagesAdapter extends RecyclerView.Adapter<AdvertiseNewImagesAdapter.ViewHolder> {
private Context mContext;
private ArrayList<String> mImagesList;
String TAG = "AdvertiseNewImagesAdapter";

    public AdvertiseNewImagesAdapter(Context mContext, ArrayList<String> mImagesList) {
        this.mContext = mContext;
        this.mImagesList = mImagesList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_new_advertise_images,
                        viewGroup, false));
    }

    /**
     * Position of the last row removed; -1 until the first removal, and set only inside the remove
     * listener.
     */
    int lastCheckedPos = -1;
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // The list index comes from getAdapterPosition rather than the position argument.
        Glide.with(mContext)
                .load(mImagesList.get(viewHolder.getAdapterPosition()))
                .into(viewHolder.getImage());

        // A new listener is set on every bind, so each one captures the position of the row it was
        // bound for.
        viewHolder.removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: " +mImagesList.get(viewHolder.getAdapterPosition()));
                // This position is the one captured when the row was bound, not read at click
                // time.
                lastCheckedPos = position;
                notifyDataSetChanged();
                // This removes from the same list object the caller passed in.
                mImagesList.remove(lastCheckedPos);
                notifyItemRemoved(lastCheckedPos);
            }
        });
    }
    @Override
    public int getItemCount() {
        return mImagesList.size();
    }

    /**
     * Static holder; the adapter reads removeImage directly, because the enclosing class can reach
     * a nested class's private fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final ImageView removeImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view);
            removeImage = itemView.findViewById(R.id.iv_removeAdvertiseImage);
        }

        public ImageView getImage() {
            return image;
        }
    }
}
