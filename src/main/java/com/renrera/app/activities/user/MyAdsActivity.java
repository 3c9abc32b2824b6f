/*
 * Shows the user's ads as a ViewPager of two fragments with a TabLayout above it. The
 * FragmentAdapter supplies the pages and their titles in the order they are added.
 * setupWithViewPager then builds one tab per page from those titles, and only after that can the
 * tab font be changed.
 */
package com.renrera.app.activities.user;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.renrera.app.R;
import com.renrera.app.fragments.user.MyActiveAdsFragment;
import com.renrera.app.fragments.user.MyDeactivateAdsFragment;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.helpers.FragmentAdapter;
import com.renrera.app.helpers.Helpers;

/**
 * The signed-in user's ads in two tabs, active and deactivated. The launching intent is kept as
 * it is, because the fragments read its refreshList extra.
 */
public class MyAdsActivity extends AppCompatActivity {
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Helpers.mainDirections(this);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        setContentView(R.layout.activity_my_ads);

        toolbar = findViewById(R.id.toolbarMyAds);
        tabLayout = findViewById(R.id.tl_myAdsTabs);
        viewPager = findViewById(R.id.vp_myAdsPager);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The order of addFragment calls sets the tab order: active ads at position 0, deactivated
        // ads at position 1.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new MyActiveAdsFragment(), getString(R.string.textMyAdsActiveTab));
        adapter.addFragment(new MyDeactivateAdsFragment(), getString(R.string.textMyAdsDeactivatedTab));
        viewPager.setAdapter(adapter);
        // Creates one tab per adapter page, labelled by the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // Must follow setupWithViewPager, because changeTabsFont only reaches tabs that already
        // exist.
        Fonts.changeTabsFont(this, tabLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen, returning to whichever screen launched it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
