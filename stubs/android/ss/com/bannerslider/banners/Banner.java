// Stand-in for the BannerSlider library's ss.com.bannerslider.banners.Banner: one slide.
package ss.com.bannerslider.banners;

public abstract class Banner {
}
