/*
 * Shows an ad's pictures one per page in a full-screen pager, with a counter such as "3 / 5" above
 * them. onCreateView reads the "images" list and the "position" index from the fragment's
 * arguments and keeps the list in a field that both the page adapter and the counter read. Each
 * page is a new ImageView that Glide fills from Urls.imageAds plus the picture's path, showing the
 * app logo if the load fails. The counter is set once for the opening page and again by a
 * page-change listener on every later swipe.
 */
package com.renrera.app.slider;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrera.app.R;
import com.renrera.app.constants.Urls;

import java.util.ArrayList;

/**
 * Full-screen pager over an ad's pictures. Arguments: "images", an ArrayList of Image, and
 * "position", the picture to open at.
 */
public class SlideshowDialogFragment extends DialogFragment {
    /**
     * Filled in onCreateView before the adapter is attached, so getCount and showCounter always
     * see the list.
     */
    private ArrayList<Image> images;
    private TextView counter;

    /**
     * Returns a fragment with no arguments; the caller must set "images" and "position" before it
     * is shown, because onCreateView reads both.
     */
    public static SlideshowDialogFragment newInstance() {
        return new SlideshowDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen black theme without a title bar, so the pictures get the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slideshow, container, false);
        // The bundle only knows it holds a Serializable, hence the unchecked cast to the list
        // type.
        images = (ArrayList<Image>) getArguments().getSerializable("images");
        counter = view.findViewById(R.id.tv_slideshowCounter);
        ViewPager pager = view.findViewById(R.id.vp_slideshowPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // An empty list gives a pager with no pages.
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page's view itself as its key, so a view matches its
                // key only by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh view for each page; destroyItem removes it again, so no page view is
                // reused.
                ImageView imageView = new ImageView(container.getContext());
                // Glide is tied to this fragment's lifecycle, so loads still running stop with the
                // dialog.
                Glide.with(SlideshowDialogFragment.this)
                        .load(Urls.imageAds + images.get(position).getImage())
                        .apply(new RequestOptions().error(R.drawable.tashleeh_plus_logo))
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCounter(position);
            }
        });
        // getInt returns 0 when the argument is missing, which opens the first picture.
        int position = getArguments().getInt("position");
        // false jumps straight to the page with no scroll animation.
        pager.setCurrentItem(position, false);
        // Sets the first text directly, since no page-selected callback comes when the pager is
        // already on that page, as it is for position 0.
        showCounter(position);
        return view;
    }

    private void showCounter(int position) {
        // Pages count from 0 but the text from 1: position 2 of 5 pictures reads "3 / 5".
        counter.setText((position + 1) + " / " + images.size());
    }
}
