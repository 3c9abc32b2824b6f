package com.renrera.app.slider;

import java.io.Serializable;

/**
 * One picture of an ad: its path relative to Urls.imageAds.
 */
public class Image implements Serializable {
    private final String image;

    public Image(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
