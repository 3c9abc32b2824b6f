/*
 * Supplies a spinner with category names from a CategoryModel list. The closed spinner inflates a
 * shared spinner layout and shows the selected name in dark green with side padding, while each
 * drop-down row is a plain TextView built in code. getItem and getItemId both return the index, so
 * callers look the model up in their own list by position.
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
import com.renrera.app.models.CategoryModel;

import java.util.ArrayList;

public class CategorySpinnerAdapter extends BaseAdapter {
    Context context;
    /**
     * Holds the TextView from the most recent getView call only; each call overwrites it.
     */
    TextView countryName;
    private LayoutInflater inflater;
    private ArrayList<CategoryModel> categoryModels;

    public CategorySpinnerAdapter(Context context, ArrayList<CategoryModel> categoryModels) {
        this.context = context;
        this.categoryModels = categoryModels;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categoryModels.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the CategoryModel, e.g. 2 for the third entry.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call and the passed view is not reused.
        view = inflater.inflate(R.layout.custom_spinner_country, viewGroup, false);
        countryName = view.findViewById(R.id.tv_countryName);
        countryName.setTextColor(ContextCompat.getColor(context, R.color.colorGreenDark));
        countryName.setPadding(16, 0, 16, 0);
        countryName.setText(categoryModels.get(i).getName());
        return view;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        TextView txtCategory = new TextView(context);
        // Unlike the city and country-code spinners, position 0 is an ordinary category here and
        // is shown with its own name.
        if (categoryModels.size() > 0) {
            txtCategory.setGravity(Gravity.CENTER_VERTICAL);
            txtCategory.setTextSize(16);
            txtCategory.setPadding(8, 8, 8, 8);
            txtCategory.setText(categoryModels.get(position).getName());
            txtCategory.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }
        return txtCategory;
    }
}
