package com.velrotor.reader.base.model;

import java.io.Serializable;

/** One item of an RSS feed as FullRSSParser reads it. Dates are in the device's time zone. */
public class RSSItem implements Serializable {
    protected String guid;
    protected String url;
    protected String title;
    protected String category;
    protected String source;
    protected String imageUrl;
    /**
     * 0 when the feed gives no size.
     */
    protected int imageWidth;
    protected int imageHeight;
    protected String dateString;
    protected String dateTime;
    protected String publicationDate;
    protected String html;

    public RSSItem(String guid, String url, String title, String category, String source, String imageUrl,
                   int imageWidth, int imageHeight, String dateString, String dateTime, String publicationDate,
                   String html) {
        // guid is the item's identity: equals, hashCode and FullRSS's storage and read keys all
        // derive from it.
        this.guid = guid;
        this.url = url;
        this.title = title;
        this.category = category;
        this.source = source;
        this.imageUrl = imageUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.dateString = dateString;
        this.dateTime = dateTime;
        this.publicationDate = publicationDate;
        this.html = html;
    }

    public String getGuid() {
        return guid;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getSource() {
        return source;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The feed's own date text (pubDate). */
    public String getDateString() {
        return dateString;
    }

    /** yyyy-MM-dd HH:mm */
    public String getDateTime() {
        return dateTime;
    }

    /** yyyy-MM-dd */
    public String getPublicationDate() {
        return publicationDate;
    }

    /** The same as getPublicationDate(). */
    public String getDate() {
        return publicationDate;
    }

    /** The item's HTML (description), as stored for offline reading. */
    public String getHtml() {
        return html;
    }

    /** Items are the same when their guids are, so a parcelled copy finds its item in a list. */
    @Override
    public boolean equals(Object other) {
        // Any subclass counts, so a FullRSS equals a plain RSSItem with the same guid.
        return other instanceof RSSItem && java.util.Objects.equals(guid, ((RSSItem) other).guid);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: items with a null guid all hash to 0 and are equal to each
        // other.
        return guid != null ? guid.hashCode() : 0;
    }
}
