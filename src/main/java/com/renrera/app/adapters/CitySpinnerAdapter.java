/*
 * Supplies a city spinner from a CityModel list in which entry 0 works as a prompt, not a real
 * city. The closed view shows entry 0 in the accent colour and other cities in dark green. The
 * drop-down shows the country prompt string in place of entry 0's name, and isEnabled rejects
 * position 0 so the prompt cannot be picked. The list therefore needs a placeholder model at index
 * 0.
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
import com.renrera.app.models.CityModel;

import java.util.ArrayList;

public class CitySpinnerAdapter extends BaseAdapter {
    Context context;
    /**
     * Holds the TextView from the most recent getView call; isEnabled recolours this same view.
     */
    TextView countryName;
    private LayoutInflater inflater;
    private ArrayList<CityModel> cityModels;

    public CitySpinnerAdapter(Context context, ArrayList<CityModel> cityModels) {
        this.context = context;
        this.cityModels = cityModels;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cityModels.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the CityModel, so callers read the city from their own
        // list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.custom_spinner_country, viewGroup, false);
        countryName = view.findViewById(R.id.tv_countryName);
        // Entry 0 is drawn in the accent colour so the prompt looks different from a chosen city.
        if (i == 0) {
            countryName.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            countryName.setTextColor(ContextCompat.getColor(context, R.color.colorGreenDark));
        }
        countryName.setPadding(16, 0, 16, 0);
        countryName.setText(cityModels.get(i).getCityName());
        return view;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        if (cityModels.size() > 0) {
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(18);
            textView.setPadding(16, 16, 16, 16);
            // Row 0 shows the prompt text instead of entry 0's city name.
            if (position == 0) {
                textView.setText(context.getString(R.string.textCountry));
                textView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                textView.setText(cityModels.get(position).getCityName());
                textView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
        }
        return textView;
    }
    @Override
    public boolean isEnabled(int position) {
        // Position 0 is the prompt and cannot be selected. Each call also recolours the view last
        // built by getView, accent for 0 and dark green otherwise, so it needs getView to have run
        // once or countryName is null.
        if (position == 0) {
            countryName.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            return false;
        } else {
            countryName.setTextColor(ContextCompat.getColor(context, R.color.colorGreenDark));
            return true;
        }
    }
}
