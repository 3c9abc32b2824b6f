/*
 * Supplies a spinner with profession names, where position 0 serves as a hint row. In the closed
 * spinner, getView inflates a fresh row on every call and keeps its label in countryName. The
 * first entry gets the accent colour and the others dark green. In the drop-down, position 0 shows
 * the code string instead of its name. isEnabled disables position 0.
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
import com.renrera.app.models.ProfessionsModel;

import java.util.ArrayList;

public class ProfessionsSpinnerAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    private ArrayList<ProfessionsModel> professionsModels;
    /**
     * Holds the label of the last row built by getView; isEnabled recolours it, so getView must
     * run before isEnabled is called.
     */
    TextView countryName;


    public ProfessionsSpinnerAdapter(Context applicationContext, ArrayList<ProfessionsModel> professionsModels) {
        this.context = applicationContext;
        this.professionsModels = professionsModels;
        inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return professionsModels.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the model, so callers get an Integer equal to the
        // index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // convertView is ignored and a new row is inflated on each call.
        view = inflater.inflate(R.layout.custom_spinner_country, viewGroup, false);
        countryName = view.findViewById(R.id.tv_countryName);
        countryName.setTextSize(18);
        if (i == 0) {
            countryName.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
        }else {
            countryName.setTextColor(ContextCompat.getColor(context,R.color.colorGreenDark));
        }
        // setPadding takes pixels, while setTextSize(18) above is in scaled pixels.
        countryName.setPadding(16, 0, 16, 0);
        countryName.setText(professionsModels.get(i).getProfessionName());
        return view;
    }



    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // A bare TextView is built for every drop-down entry; when the list is empty it stays
        // blank.
        TextView textView = new TextView(context);
        if (professionsModels.size() > 0) {
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(18);
            textView.setPadding(8, 8, 8, 8);
            if (position == 0) {
                textView.setText(context.getString(R.string.textCode));
                textView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                textView.setText(professionsModels.get(position).getProfessionName());
                textView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
        }
        return textView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 0 is the hint row and cannot be picked; the call also recolours the label last
        // built by getView to match enabled or disabled.
        if (position == 0) {
            // Disable the first item from Spinner
            countryName.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
            return false;
        } else {
            countryName.setTextColor(ContextCompat.getColor(context,R.color.colorGreenDark));
            return true;
        }
    }
}
