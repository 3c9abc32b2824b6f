// Stand-in for the BannerSlider library's ss.com.bannerslider.events.OnBannerClickListener.
package ss.com.bannerslider.events;

public interface OnBannerClickListener {
    void onClick(int position);
}
