/*
 * Plain holder for a title, an image value and a link, all strings.
 */
package com.wellabex.afg.rose_pay.Model;

public class Support_Model {
    String title, Image, link;

    public Support_Model() {
    }

    public Support_Model(String title, String image, String link) {
        this.title = title;
        // The field is named Image with a capital letter, so it differs from the parameter image
        // and the assignment reaches it without this.
        Image = image;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return Image;
    }

    public String getLink() {
        return link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        Image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
