/*
 * Spinner adapter over SubCategoryModel names. The closed spinner inflates custom_spinner_country
 * and shows the name in dark green with side padding, while each drop-down row is a plain TextView
 * in the primary dark color. getItem returns the index, not the model, so callers map a selection
 * back through their own list.
 */
package com.renrera.app.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrera.app.R;
import com.renrera.app.models.SubCategoryModel;

import java.util.ArrayList;

public class SubCategorySpinnerAdapter extends BaseAdapter {
    private ArrayList<SubCategoryModel> subCategoryModels;
    private LayoutInflater inflater;
    Context context;
    /**
     * Overwritten on each getView call, so it only refers to the last view built.
     */
    TextView countryName;

    public SubCategorySpinnerAdapter(Context context, ArrayList<SubCategoryModel> subCategoryModels) {
        this.context = context;
        this. subCategoryModels = subCategoryModels;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return subCategoryModels.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index itself, for example 3 for the fourth entry, not the SubCategoryModel.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new view on every call and ignores the recycled view passed in.
        view = inflater.inflate(R.layout.custom_spinner_country, viewGroup, false);
        countryName = view.findViewById(R.id.tv_countryName);
        countryName.setTextColor(ContextCompat.getColor(context , R.color.colorGreenDark));
        countryName.setPadding(16, 0, 16, 0);

        countryName.setText(subCategoryModels.get(i).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView tv = new TextView(context);
        // With an empty list this returns a blank, unstyled TextView instead of failing on
        // get(position).
        if (subCategoryModels.size() > 0) {
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextSize(16);
            tv.setPadding(8, 8, 8, 8);
            tv.setText(subCategoryModels.get(position).getName());
            tv.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }
        return tv;
    }
}
