package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * An image of a stored article. type says where the article shows it: article, gallery, list,
 * preview or teaser.
 */
public class Image implements Serializable {
    private final String url;
    private final String mediumUrl;
    private final int width;
    private final int height;
    private final String type;

    public Image(String url, String mediumUrl, int width, int height, String type) {
        this.url = url;
        this.mediumUrl = mediumUrl;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    /** The medium-size URL when asked for and known, else the full one. */
    public String getImageUrl(boolean medium) {
        // An empty medium URL counts as absent and falls back to url.
        return medium && mediumUrl != null && !mediumUrl.isEmpty() ? mediumUrl : url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getType() {
        return type;
    }

    /** The Storage key under which the image at this URL is kept. */
    public String getStorageName(String url) {
        // Uses the argument, not the field. Example: ".../pics/b.jpg" gives images/, the URL's
        // hash in hex, then _b.jpg. A URL ending in "/" leaves the name part empty.
        return "images/" + Integer.toHexString(url.hashCode()) + "_" + url.substring(url.lastIndexOf('/') + 1);
    }

    public String getFileName(String url) {
        return getStorageName(url);
    }
}
