package com.wellabex.afg.rose_pay.Model;

/**
 * One slider image on the services screen.
 */
public class Slider_Model {
    String img_url;

    public Slider_Model(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_url() {
        return img_url;
    }
}
