/*
 * Feeds an expandable category list in which each category in categoryModels is a group. A group
 * row shows the category's name, a round image loaded by Glide and an arrow, and each group has
 * exactly one child row holding a horizontal two-row grid of the category's subcategories. Taps on
 * a group row are handled in getGroupView. A category without subcategories starts
 * SpecificCategoryAdsActivity with its id and name. A category with subcategories is expanded or
 * collapsed through SectionsFragment.categoryList, which must be set before any tap. Rows are
 * reused through holder objects kept in each view's tag.
 */
package com.renrera.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrera.app.R;
import com.renrera.app.activities.data.SpecificCategoryAdsActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.fragments.main.SectionsFragment;
import com.renrera.app.models.CategoryModel;

import java.util.List;

public class ParentAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Group positions index straight into this list, so group n is categoryModels.get(n) and the
     * group count is its size.
     */
    private List<CategoryModel> categoryModels;
    int previousGroup = -1;
    String TAG = "ParentAdapter";

    public ParentAdapter(Context ctx, List<CategoryModel> categoryModels) {
        context = ctx;
        this.categoryModels = categoryModels;
    }

    @Override
    public int getGroupCount() {
        return categoryModels.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categoryModels.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the parent category itself rather than a subcategory, because each group's
        // single child row renders that category's whole subcategory list.
        return categoryModels.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so group 3 always reports id 3 whatever category sits there.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The cast is safe because getGroup returns an element of categoryModels.
        final CategoryModel categoryModel = (CategoryModel) getGroup(groupPosition);
        ParentHolder parentHolder = null;

        // A fresh row is inflated only when the list offers no recycled view; a recycled view
        // already carries its holder in the tag set here.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout . item_parent, null);
            convertView.setHorizontalScrollBarEnabled(true);

            parentHolder = new ParentHolder();
            convertView.setTag(parentHolder);
        }
        else
        {
            parentHolder = (ParentHolder)convertView.getTag();
        }
        // The views are looked up again on every call, so recycled rows are refreshed even when
        // their holder came from the tag.
        parentHolder.linearParentContainer = convertView.findViewById(R.id . ll_linearParentContainer);
        parentHolder.parentTag = convertView.findViewById(R.id.tv_parentTag);
        parentHolder.indicator = convertView.findViewById(R.id . iv_parentIndicator);
        parentHolder.parentIcon = convertView.findViewById(R.id . iv_parentImage);

        parentHolder.parentTag.setText(categoryModel.getName());
        // The logo drawable is shown while the image loads and also when it fails, such as for a
        // missing or bad URL, and circleCrop makes the image round.
        Glide.with(context)
                .load(categoryModel.getImage())
                .apply(RequestOptions
                        .errorOf(R.drawable.tashleeh_plus_logo)
                        .placeholder(R.drawable.tashleeh_plus_logo)
                        .circleCrop()).into(parentHolder.parentIcon);

        // The up arrow marks an open group and the down arrow a closed one; the arrow is hidden
        // further down when there is nothing to expand.
        if (isExpanded)
            parentHolder.indicator.setImageResource(R.drawable.ic_keyboard_arrow_up);
        else
            parentHolder.indicator.setImageResource(R.drawable.ic_down);

        // A category with no subcategories (null or empty list) opens its ad list directly.
        // Otherwise the tap expands the group, or collapses it when open, through the list held
        // by SectionsFragment. The listener sits on the inner container, so taps on it are handled
        // here rather than by the list's own group click.
        parentHolder.linearParentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(categoryModel.getSubCategoryModels()==null || categoryModel.getSubCategoryModels().size()==0){
                    Log.d(TAG, "onClick: ParentAdapter: "+categoryModel.getId());
                    Intent intent = new Intent(context, SpecificCategoryAdsActivity.class);
                    intent.putExtra(Constant.category,categoryModel.getId());
                    intent.putExtra(Constant.category_name,categoryModel.getName());
                    // Lets startActivity work even when context is not an Activity, which Android
                    // otherwise rejects.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else if (SectionsFragment.categoryList.isGroupExpanded(groupPosition)) {
                    SectionsFragment.categoryList.collapseGroup(groupPosition);
                }else {
                    SectionsFragment.categoryList.expandGroup(groupPosition);
                }
            }
        });

        // Uses the same null-or-empty test as the click handler, so the arrow shows only on groups
        // that a tap would expand.
        if(categoryModel.getSubCategoryModels()==null || categoryModel.getSubCategoryModels().size()==0){
            parentHolder.indicator.setVisibility(View.GONE);

        }else {
            parentHolder.indicator.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder = null;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_group_child, parent, false);

            childHolder = new ChildHolder();
            convertView.setTag(childHolder);
        }
        else
        {
            childHolder = (ChildHolder)convertView.getTag();
        }

        childHolder.horizontalListView = convertView.findViewById(R.id.rv_childList);
        // Span count 2 with HORIZONTAL orientation gives two rows that scroll sideways, filled
        // column by column: five subcategories put items 0, 2 and 4 on the top row and 1 and 3
        // below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,2, GridLayoutManager.HORIZONTAL,false);

        childHolder.horizontalListView.setLayoutManager(gridLayoutManager);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // changes in items do not force a new layout pass.
        childHolder.horizontalListView.setHasFixedSize(true);
        childHolder.horizontalListView.setItemAnimator(new DefaultItemAnimator());
        // Keeps up to 20 off-screen item views ready before they go back to the shared pool.
        childHolder.horizontalListView.setItemViewCacheSize(20);
        childHolder.horizontalListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        Log.d(TAG, "getChildView: "+categoryModels.get(groupPosition).getSubCategoryModels());
        // A new ChildAdapter is built on every bind, so a recycled child row always shows the
        // subcategories of the group now being drawn.
        ChildAdapter childAdapter = new ChildAdapter(context,categoryModels.get(groupPosition).getSubCategoryModels());
        childHolder.horizontalListView.setAdapter(childAdapter);

        return convertView;
    }

    private static class ParentHolder {
        LinearLayout linearParentContainer;
        TextView parentTag;
        ImageView indicator;
        ImageView parentIcon;
    }
    private static class ChildHolder{
        static RecyclerView horizontalListView;
    }

    @Override
    public int getChildrenCount(int i) {
        // Every group reports one child, even with no subcategories; the tap handler above expands
        // only groups that have some.
        return 1;
    }



    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child rows are not selectable in the list, so taps on subcategories are left to the
        // views inside the RecyclerView.
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int i) {

    }

    @Override
    public void onGroupCollapsed(int i) {

    }

    @Override
    public long getCombinedChildId(long l, long l1) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long l) {
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

}
