// Stand-in for the BannerSlider library's ss.com.bannerslider.views.BannerSlider: a ViewPager of the
// given banners, each remote image loaded with Glide; a tap on a slide reports its 0-based position.
package ss.com.bannerslider.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.banners.RemoteBanner;
import ss.com.bannerslider.events.OnBannerClickListener;

public class BannerSlider extends FrameLayout {

    private final ViewPager mPager;
    private OnBannerClickListener mClickListener;

    public BannerSlider(Context context) {
        this(context, null);
    }

    public BannerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Replaces the slides with (a copy of) the given banners. */
    public void setBanners(List<Banner> banners) {
        final List<Banner> slides = new ArrayList<>(banners);
        // No page indicators, looping or timed slide changes are set up, so the pager moves only
        // when swiped, unlike the library, which offers these.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return slides.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Banner banner = slides.get(position);
                // Any other kind of banner gives an empty slide here, unlike the library, which
                // also shows images from drawables.
                if (banner instanceof RemoteBanner) Glide.with(getContext()).load(((RemoteBanner) banner).getUrl()).into(image);
                image.setOnClickListener(v -> {
                    if (mClickListener != null) mClickListener.onClick(position);
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        mClickListener = listener;
    }
}
