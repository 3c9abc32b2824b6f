/*
 * Supplies a spinner of country calling codes from a CountryCodesModel list whose entry 0 acts as
 * a prompt. The closed view shows only the selected code in white. The drop-down shows each other
 * entry as name, slash, code, and replaces entry 0 with the code prompt string. isEnabled rejects
 * position 0 so the prompt cannot be chosen. Unlike the category and city spinners, getItem
 * returns the model itself.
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
import com.renrera.app.models.CountryCodesModel;

import java.util.ArrayList;

public class CodeCountryAdapter extends BaseAdapter implements SpinnerAdapter {
    Context context;
    ArrayList<CountryCodesModel> countryCodesModels;

    public CodeCountryAdapter(Context context, ArrayList<CountryCodesModel> countryCodesModels) {
        this.context = context;
        this.countryCodesModels = countryCodesModels;
    }
    @Override
    public int getCount() {
        return countryCodesModels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the model, so a caller can read name and code from the selected item directly.
        return countryCodesModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 0 is the prompt row and cannot be selected.
        if (position == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed view shows only the code, so entry 0 needs a code value, as it is shown until
        // a real entry is picked.
        TextView textView = new TextView(context);
        if (countryCodesModels.size() > 0) {
            textView.setPadding(0,8,0,8);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(countryCodesModels.get(position).getCode());
            textView.setTextColor(context.getResources().getColor(R.color.colorWhite));
        }
        return textView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        if (countryCodesModels.size() > 0) {
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(16);
            textView.setPadding(8, 8, 8, 8);
            if (position == 0) {
                textView.setText(context.getString(R.string.textCode));
                textView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                // A model with name N and code C is listed as "N / C".
                textView.setText(countryCodesModels.get(position).getName() + " / " + countryCodesModels.get(position).getCode());
                textView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
        }
        return textView;
    }
}
