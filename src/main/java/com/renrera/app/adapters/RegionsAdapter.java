/*
 * Supplies a spinner with country names from countryModels, building a new TextView for each call
 * instead of reusing convertView. The closed spinner shows the selected country's name in dark
 * green. The drop-down treats position 0 as a hint: it shows the country string in the accent
 * colour, and isEnabled keeps it from being chosen. Every other drop-down entry shows the country
 * name in the primary dark colour. An empty list yields blank text views.
 */
package com.renrera.app.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.renrera.app.R;
import com.renrera.app.models.CountryModel;

import java.util.ArrayList;

public class RegionsAdapter extends BaseAdapter implements SpinnerAdapter {

    Context context;
    ArrayList<CountryModel> countryModels;

    public RegionsAdapter(Context applicationContext, ArrayList<CountryModel> countryModels) {
        this.context = applicationContext;
        this.countryModels = countryModels;
    }

    @Override
    public int getCount() {
        return countryModels.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike the position-only getItem of some spinner adapters, this returns the CountryModel
        // at that index.
        return countryModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView textView = new TextView(context);
        if (countryModels.size() > 0) {
            textView.setPadding(16, 0, 16, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // The closed view shows position 0's own country name, while the drop-down shows the
            // hint string there instead.
            textView.setText(countryModels.get(position).getCountryName());
            textView.setTextColor(context.getResources().getColor(R.color.colorGreenDark));
        }
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        if (countryModels.size() > 0) {
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(18);
            // Padding here is 16 pixels on every side, more vertical room than the closed view's
            // 16 pixels on the sides only.
            textView.setPadding(16, 16, 16, 16);
            if (position == 0) {
                textView.setText(context.getString(R.string.textCountry));
                textView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                textView.setText(countryModels.get(position).getCountryName());
                textView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
        }
        return textView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for position 0 keeps the hint row from being selected from the
        // drop-down.
        if (position == 0) {
            return false;
        } else {
            return true;
        }
    }
}
