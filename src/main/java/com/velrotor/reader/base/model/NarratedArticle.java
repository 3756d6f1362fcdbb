/*
 * Holds one narrated article's metadata filled from JSON, and turns the free-text unit into a
 * TimeUnit so callers can convert the duration. The no-argument constructor leaves number at -1
 * and the other fields at null or 0 until values are set.
 */
package com.velrotor.reader.base.model;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** A narrated article of an issue (CacheApi's teaser list). Field names are the JSON names. */
public class NarratedArticle {
    private String title;
    /**
     * Stays -1 when neither the JSON nor the constructor supplies a number.
     */
    private int number = -1;
    private String subtitle;
    private String description;
    private long duration;
    private String unit;
    private String imageUrl;
    private String imageSignature;
    private String mediaId;
    /**
     * Neither constructor sets url; it gets a value only when filled from JSON.
     */
    private String url;

    public NarratedArticle() {
    }

    public NarratedArticle(String title, int number, String subtitle, String description, long duration, String unit,
                           String imageUrl, String imageSignature, String mediaId) {
        this.title = title;
        this.number = number;
        this.subtitle = subtitle;
        this.description = description;
        this.duration = duration;
        this.unit = unit;
        this.imageUrl = imageUrl;
        this.imageSignature = imageSignature;
        this.mediaId = mediaId;
    }

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }

    /** The unit of getDuration(): "ms", "s", "min", "h" or a TimeUnit name; seconds when absent. */
    public TimeUnit getDurationUnit() {
        // Trimming and lowercasing with Locale.ROOT make " MS " read as "ms" whatever the device
        // locale.
        String name = unit == null ? "" : unit.trim().toLowerCase(Locale.ROOT);
        switch (name) {
            case "": case "s": case "sec": return TimeUnit.SECONDS;
            case "ms": return TimeUnit.MILLISECONDS;
            case "min": return TimeUnit.MINUTES;
            case "h": return TimeUnit.HOURS;
            // Other text goes to TimeUnit.valueOf: "days" becomes DAYS, while a name such as "hrs"
            // becomes "HRS", which is not a TimeUnit, so an IllegalArgumentException is thrown.
            default: return TimeUnit.valueOf(name.toUpperCase(Locale.ROOT));
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageSignature() {
        return imageSignature;
    }

    public String getMediaId() {
        return mediaId;
    }

    /** The address the narration streams from. */
    public String getUrl() {
        return url;
    }
}
