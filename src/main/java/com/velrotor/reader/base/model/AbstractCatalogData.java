package com.velrotor.reader.base.model;

import java.io.Serializable;

/** What every stored catalog has: its keys and how much of its content is stored. */
public abstract class AbstractCatalogData implements Serializable {

    /** How much of a catalog is stored; kept by name in the column partialcontent. */
    public enum PartialContent {
        /**
         * Stored by name, so renaming a constant changes the value written to the column.
         */
        None, Partial, Full
    }

    /**
     * customer and catalogId together identify a catalog; Catalog's Storage names and
     * DatabaseHelper lookups use both.
     */
    protected String customer;
    protected int catalogId;
    protected long folderId;
    /**
     * None only until a subclass sets it. Catalog's constructor assigns whatever it is given, null
     * included.
     */
    protected PartialContent partialContent = PartialContent.None;

    public String getCustomer() {
        return customer;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public long getFolderId() {
        return folderId;
    }

    public PartialContent getPartialContent() {
        return partialContent;
    }

    public void setPartialContent(PartialContent partialContent) {
        this.partialContent = partialContent;
    }
}
