/*
 * Holds one catalog's download status as an int code, one of four constants. status is public and
 * mutable, so holders update it in place, and getStatusCode reads it back.
 */
package com.velrotor.reader.base.model;

/** The state of a catalog's download as DownloadManager keeps it. */
public class DownloadInfo {
    public static final int STATUS_RUNNING = 190;
    public static final int STATUS_PAUSED = 192;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FAILED = 400;

    public final String customer;
    public final int catalog;
    public int status;

    public DownloadInfo(String customer, int catalog, int status) {
        this.customer = customer;
        this.catalog = catalog;
        this.status = status;
    }

    public int getStatusCode() {
        return status;
    }
}
