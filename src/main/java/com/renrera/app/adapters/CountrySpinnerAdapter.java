/*
 * Adapts a list of CountryModel entries for an Android Spinner in which entry 0 is a prompt that
 * cannot be picked. The closed spinner inflates a custom_spinner_country row with the country
 * name. The open list builds larger plain TextViews. getView keeps its TextView in the shared
 * countryName field and isEnabled recolors that field, so getView must run before isEnabled.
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
import com.renrera.app.models.CountryModel;

import java.util.ArrayList;

public class CountrySpinnerAdapter extends BaseAdapter {
    TextView countryName;
    Context context;
    private ArrayList<CountryModel> countryNames;

    private LayoutInflater inflater;

    public CountrySpinnerAdapter(Context applicationContext, ArrayList<CountryModel> countryNames) {
        this.context = applicationContext;
        this.countryNames = countryNames;
        inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return countryNames.size();
    }

    @Override
    public Object getItem(int i) {
        // Hands back the position as an Integer rather than the CountryModel; callers look the
        // entry up in countryNames themselves.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated for every call, and the convertView argument is ignored.
        view = inflater.inflate(R.layout.custom_spinner_country, viewGroup, false);
        countryName = view.findViewById(R.id.tv_countryName);

        // The prompt row is drawn in the accent color, and every chosen country in dark green.
        if (i == 0) {
            countryName.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            countryName.setTextColor(ContextCompat.getColor(context, R.color.colorGreenDark));
        }

        countryName.setPadding(16, 0, 16, 0);
        countryName.setText(countryNames.get(i).getCountryName());
        return view;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textViewDropdown = new TextView(context);
        // An empty list yields an unstyled, empty TextView.
        if (countryNames.size() > 0) {
            textViewDropdown.setGravity(Gravity.CENTER_VERTICAL);
            textViewDropdown.setTextSize(18.0f);
            textViewDropdown.setPadding(16, 16, 16, 16);
            if (position == 0) {
                // Index 0 shows the prompt string instead of the model stored there, so the first
                // list entry is only a placeholder.
                textViewDropdown.setText(context.getString(R.string.textCountry));
                textViewDropdown.setTextColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                textViewDropdown.setText(countryNames.get(position).getCountryName());
                textViewDropdown.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
        }
        return textViewDropdown;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 0 is reported disabled so the prompt cannot be chosen.
        if (position == 0) {
            countryName.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            return false;
        } else {
            countryName.setTextColor(ContextCompat.getColor(context, R.color.colorGreenDark));
            return true;
        }
    }
}
