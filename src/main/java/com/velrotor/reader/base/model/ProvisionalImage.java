package com.velrotor.reader.base.model;

import java.io.Serializable;

/** An image of a provisional (front page, section front page, top story) with its pixel size. */
public class ProvisionalImage implements Serializable {
    /**
     * No setters: the fields are filled by the JSON parser, and width and height stay 0 when
     * absent.
     */
    private String url;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
