/*
 * Holds one article teaser as read-only values. The class has no constructor of its own and no
 * setters, so the fields are only ever filled by whatever writes them directly. Several getters
 * are aliases for the same field under a second name: getCatalog, getRefID, getImageURL and
 * getImageAlignment. Callers can use either name and always get the same value.
 */
package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * A teaser of one article of an issue, shown as a kiosk card. Parsed by Moshi (field names are the
 * JSON names) and kept in DatabaseHelper's teasers table.
 */
public class Teaser implements Serializable {
    private String customer;
    private int catalogId;
    private String articleRef;
    private String title;
    private String dateText;
    private String date;
    private String published;
    private int pageNumber;
    private String imageUrl;
    private String imageFit;
    private int imageWidth;
    private int imageHeight;
    private String author;
    private String intro;
    private String articleImage;
    private String provisionalImage;
    private String section;
    /**
     * Whether the article is marked as read; it stays false unless the source sets it.
     */
    private boolean read;

    public String getCustomer() {
        return customer;
    }

    public int getCatalogId() {
        return catalogId;
    }

    /** The same as getCatalogId(), under the name the Kotlin callers use. */
    public int getCatalog() {
        return catalogId;
    }

    public String getArticleRef() {
        return articleRef;
    }

    /**
     * Alias of getArticleRef(); both return articleRef.
     */
    public String getRefID() {
        return articleRef;
    }

    public String getTitle() {
        return title;
    }

    public String getDateText() {
        return dateText;
    }

    /** yyyy-MM-dd */
    public String getDate() {
        return date;
    }

    /** yyyy-MM-dd HH:mm:ss */
    public String getPublished() {
        return published;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Alias of getImageUrl(); both return imageUrl.
     */
    public String getImageURL() {
        return imageUrl;
    }

    public String getImageFit() {
        return imageFit;
    }

    /**
     * Alias of getImageFit(); both return imageFit, so the fit value also serves as the alignment.
     */
    public String getImageAlignment() {
        return imageFit;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getAuthor() {
        return author;
    }

    public String getIntro() {
        return intro;
    }

    public String getArticleImage() {
        return articleImage;
    }

    public String getProvisionalImage() {
        return provisionalImage;
    }

    public String getSection() {
        return section;
    }

    public boolean isRead() {
        return read;
    }
}
