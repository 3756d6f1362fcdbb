package com.velrotor.reader.base.model.config;

/** A region of a kiosk, or a recently used region (id and time of use). Equal by id. */
public class Region {

    private final int id;
    private String title;
    private String imageUrl;
    private long time;

    /**
     * The kiosk form. time stays 0.
     */
    public Region(int id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    /**
     * The recently-used form. title and imageUrl stay null.
     */
    public Region(int id, long time) {
        this.id = id;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        // Only id counts. Regions with different titles or times are equal, so a set holds one
        // entry per id.
        return o instanceof Region && ((Region) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
