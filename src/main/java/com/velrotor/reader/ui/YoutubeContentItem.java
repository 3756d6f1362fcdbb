/*
 * Holds one video card's data. The constructor sets every field once and the getters only return
 * them, so an item never changes after it is built. It implements Serializable, so items can be
 * written with Java serialization.
 */
package com.velrotor.reader.ui;

import java.io.Serializable;

/**
 * One video of the kiosk's YouTube channel: id, texts, thumbnail and its publication date
 * (yyyy-MM-dd, matched against the issue dates).
 */
public class YoutubeContentItem implements Serializable {

    private final String videoId;
    private final String title;
    private final String category;
    private final String description;
    private final String thumbnailUrl;
    /**
     * Width and height come as given in the list entry. They are 0 when the entry lacks them,
     * because YoutubeContentLoader reads them with optInt.
     */
    private final int thumbnailWidth;
    private final int thumbnailHeight;
    /**
     * YoutubeContentLoader sorts by comparing this as text. That matches time order only while
     * every date has the same zero-padded yyyy-MM-dd form.
     */
    private final String date;

    public YoutubeContentItem(String videoId, String title, String category, String description,
                              String thumbnailUrl, int thumbnailWidth, int thumbnailHeight, String date) {
        this.videoId = videoId;
        this.title = title;
        this.category = category;
        this.description = description;
        this.thumbnailUrl = thumbnailUrl;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
        this.date = date;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public String getDate() {
        return date;
    }
}
