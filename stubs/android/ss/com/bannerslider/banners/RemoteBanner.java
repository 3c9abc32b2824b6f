// Stand-in for the BannerSlider library's ss.com.bannerslider.banners.RemoteBanner: a slide showing
// the image at a URL.
package ss.com.bannerslider.banners;

public class RemoteBanner extends Banner {

    private final String url;

    public RemoteBanner(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
