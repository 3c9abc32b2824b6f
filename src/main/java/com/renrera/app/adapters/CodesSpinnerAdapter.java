/*
 * Adapts a list of CountryCodesModel entries for an Android Spinner in which entry 0 is a prompt
 * that cannot be picked. The closed spinner inflates a custom_spinner_country row that shows the
 * entry's code. The open list builds plain TextViews that show the name and the code. getView
 * stores its TextView in the shared countryName field and isEnabled recolors that field, so
 * getView must have run before isEnabled is called.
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
import com.renrera.app.models.CountryCodesModel;

import java.util.ArrayList;

public class CodesSpinnerAdapter extends BaseAdapter {
    TextView countryName;
    Context context;
    private ArrayList<CountryCodesModel> countryCodesModels;

    private LayoutInflater inflater;

    public CodesSpinnerAdapter(Context applicationContext, ArrayList<CountryCodesModel> countryCodesModels) {
        this.context = applicationContext;
        this.countryCodesModels = countryCodesModels;
        inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return countryCodesModels.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, not the model, so callers must index
        // countryCodesModels to read the entry.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a fresh row on every call; the recycled view passed in is overwritten and never
        // reused.
        view = inflater.inflate(R.layout.custom_spinner_country, viewGroup, false);
        countryName = view.findViewById(R.id.tv_countryName);

        // Row 0 is the prompt and gets the accent color; any real entry gets the dark green color.
        if (i == 0) {
            countryName.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            countryName.setTextColor(ContextCompat.getColor(context, R.color.colorGreenDark));
        }
        countryName.setPadding(16, 0, 16, 0);
        countryName.setText(countryCodesModels.get(i).getCode());
        return view;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textViewDropdown = new TextView(context);
        // With an empty list the bare TextView is returned with no text or styling.
        if (countryCodesModels.size() > 0) {
            textViewDropdown.setGravity(Gravity.CENTER_VERTICAL);
            textViewDropdown.setTextSize(16.0f);
            textViewDropdown.setPadding(8, 8, 8, 8);
            if (position == 0) {
                // Position 0 shows the prompt string from resources instead of the model at index
                // 0, so that entry's own data is never displayed.
                textViewDropdown.setText(context.getString(R.string.textCode));
                textViewDropdown.setTextColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                // Other rows read as name, slash, code, for example "Name / Code".
                textViewDropdown.setText(countryCodesModels.get(position).getName() + " / " + countryCodesModels.get(position).getCode());
                textViewDropdown.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
        }
        return textViewDropdown;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for position 0 stops the prompt from being selected.
        if (position == 0) {
            countryName.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            return false;
        } else {
            countryName.setTextColor(ContextCompat.getColor(context, R.color.colorGreenDark));
            return true;
        }
    }
}
