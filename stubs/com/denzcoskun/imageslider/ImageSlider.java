// Stand-in for com.github.denzcoskun:ImageSlideshow (JitPack only): shows the slides in turn, each loaded with Glide.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.List;

/**
 * Shows Glide-loaded slides in turn, one every 3000 ms; with fewer than two slides, flipping never
 * starts.
 */
public class ImageSlider extends ViewFlipper {

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
    }

    public void setImageList(List<SlideModel> slides) {
        stopFlipping();
        removeAllViews();
        for (SlideModel slide : slides) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(slide.scaleType.scaleType);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            Glide.with(image).load(slide.image).into(image);
        }
        if (slides.size() > 1) startFlipping();
    }
}
