package com.velrotor.reader.base.model;

import java.io.Serializable;

/** A stored catalog that a provisional replaces; destructures as (customer, catalog). */
public class ProvisionalReplace implements Serializable {
    private String customer;
    private int catalog;

    public String getCustomer() {
        return customer;
    }

    public int getCatalog() {
        return catalog;
    }

    /**
     * Lets Kotlin code write val (customer, catalog) = replace.
     */
    public String component1() {
        return customer;
    }

    public int component2() {
        return catalog;
    }
}
