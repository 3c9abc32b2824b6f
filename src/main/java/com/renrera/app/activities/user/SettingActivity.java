/*
 * Hosts the settings screens. onCreate adds MainSettingFragment into dynamicSettingLayout under
 * the textSetting tag, and a text view in the toolbar shows the current screen's title. While the
 * back stack has entries, back removes the visible fragment and retitles from the tag of the
 * fragment now visible. The toolbar's up arrow goes through the same back logic.
 */
package com.renrera.app.activities.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.renrera.app.R;
import com.renrera.app.fragments.setting.MainSettingFragment;
import com.renrera.app.helpers.FragmentOperation;
import com.renrera.app.helpers.Helpers;

public class SettingActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Static, so it can be reached without a reference to the activity; it points at the view of
     * the most recently created SettingActivity.
     */
    public static TextView textSettingTitle;
    String TAG = "SettingActivity";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Helpers.mainDirections(this);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);


        setContentView(R.layout.activity_setting);

        toolbar = findViewById(R.id.toolbarSettings);

        textSettingTitle = findViewById(R.id.tv_settingTitle);

        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        FragmentOperation.addFragment(new MainSettingFragment(),
                R.id.dynamicSettingLayout,
                getString(R.string.textSetting),
                this);

    }

    @Override
    public void onBackPressed() {
        // With entries on the back stack, the visible fragment is removed and the title follows
        // the newly visible one. The settings tag also re-shows that fragment, the profile tag
        // only retitles, and any other tag leaves the title unchanged. With no entries, the
        // default back closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount()>0){
            FragmentOperation.removeFragment(this,FragmentOperation.getVisibleFragment(this));
            if (FragmentOperation.getVisibleFragment(this).getTag().equals(getString(R.string.textSetting))){
                textSettingTitle.setText(getString(R.string.textSetting));
                FragmentOperation.showFragment(FragmentOperation.getVisibleFragment(this),getString(R.string.textSetting),this);
            } else if (FragmentOperation.getVisibleFragment(this).getTag().equals(getString(R.string.textProfile))){
                textSettingTitle.setText(getString(R.string.textProfile));
            }
        }else {
            super.onBackPressed();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Routes the up arrow through onBackPressed, so it steps back one settings screen before
        // it closes the activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
