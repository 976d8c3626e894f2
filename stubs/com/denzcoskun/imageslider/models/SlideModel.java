// Stand-in for com.github.denzcoskun:ImageSlideshow (JitPack only): one slide, an image URL or a drawable.
package com.denzcoskun.imageslider.models;

import com.denzcoskun.imageslider.constants.ScaleTypes;

public class SlideModel {
    public final Object image;
    public final ScaleTypes scaleType;

    public SlideModel(String imageUrl, ScaleTypes scaleType) {
        this.image = imageUrl;
        this.scaleType = scaleType;
    }

    public SlideModel(int imagePath, ScaleTypes scaleType) {
        this.image = imagePath;
        this.scaleType = scaleType;
    }
}
