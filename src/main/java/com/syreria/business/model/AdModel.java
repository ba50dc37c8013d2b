/*
 * Serializable holder for two URL strings, one for an image and one for content; both are null
 * after the no-argument constructor and change only through the constructor or the setters.
 */
package com.syreria.business.model;

import java.io.Serializable;

public class AdModel implements Serializable{
    private String CONTENT_URL;
    private String IMG_URL;

    public AdModel() {
    }

    public AdModel(String CONTENT_URL, String IMG_URL) {
        this.CONTENT_URL = CONTENT_URL;
        this.IMG_URL = IMG_URL;
    }

    public String getIMG_URL() {
        return IMG_URL;
    }

    public void setIMG_URL(String IMG_URL) {
        this.IMG_URL = IMG_URL;
    }

    public String getCONTENT_URL() {
        return CONTENT_URL;
    }

    public void setCONTENT_URL(String CONTENT_URL) {
        this.CONTENT_URL = CONTENT_URL;
    }
}
