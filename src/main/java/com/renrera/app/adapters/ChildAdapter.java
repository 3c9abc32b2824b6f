/*
 * Shows subcategories as rows of a circular image and a name. Tapping one opens
 * SpecificCategoryAdsActivity with the subcategory's id and name as the category extras, so the
 * ads screen filters on that subcategory. Images load through Glide with the logo as placeholder
 * and fallback.
 */
package com.renrera.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrera.app.R;
import com.renrera.app.activities.data.SpecificCategoryAdsActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.models.SubCategoryModel;

import java.util.List;

public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ViewHolder> {
    String TAG = "ChildAdapter";
    private List<SubCategoryModel> subCategoryModels;
    private Context context;
    int catId;

    public ChildAdapter(Context context, List<SubCategoryModel> subCategoryModels) {
        this.context = context;
        this.subCategoryModels = subCategoryModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout parameters set on the item layout's root are not
        // applied from a parent; the RecyclerView's layout manager supplies default ones.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_child, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final SubCategoryModel subCategoryModel = subCategoryModels.get(position);
        // Circle-cropped, with the logo shown while loading and when the image fails to load.
        RequestOptions options = RequestOptions
                .errorOf(R.drawable.tashleeh_plus_logo)
                .placeholder(R.drawable.tashleeh_plus_logo)
                .circleCrop();
        Glide.with(context)
                .load(subCategoryModel.getImage())
                .apply(options)
                .into(holder.childImage);
        holder.childTag.setText(subCategoryModel.getName());
        holder.linearChildContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subcategory id goes under the category key, so the target screen treats it
                // as the category to show.
                Log.d(TAG, "onClick: ChildAdapter: " + subCategoryModel.getId());
                Intent intent = new Intent(context, SpecificCategoryAdsActivity.class);
                intent.putExtra(Constant.category, subCategoryModel.getId());
                intent.putExtra(Constant.category_name, subCategoryModel.getName());
                // NEW_TASK lets startActivity work when the stored context is not an Activity,
                // such as an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

    }
    @Override
    public int getItemCount() {
        return subCategoryModels.size();
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView childImage;
        LinearLayout linearChildContainer;
        TextView childTag;

        public ViewHolder(View itemView) {
            super(itemView);
            linearChildContainer = itemView.findViewById(R.id.ll_linearChildContainer);
            childImage = itemView.findViewById(R.id.iv_childImage);
            childTag = itemView.findViewById(R.id.tv_childTag);
        }
    }
}
