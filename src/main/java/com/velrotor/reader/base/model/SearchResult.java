/*
 * An immutable search hit: the constructor sets all five fields once and the getters return them
 * unchanged. customer and catalog name the issue, pageNumber the page within it, articleRef the
 * article, and text the text returned with the hit.
 */
package com.velrotor.reader.base.model;

import java.io.Serializable;

/** One hit of an archive search: the issue and page it was found on. */
public class SearchResult implements Serializable {
    private final String customer;
    private final int catalog;
    private final int pageNumber;
    private final String articleRef;
    private final String text;

    public SearchResult(String customer, int catalog, int pageNumber, String articleRef, String text) {
        this.customer = customer;
        this.catalog = catalog;
        this.pageNumber = pageNumber;
        this.articleRef = articleRef;
        this.text = text;
    }

    public String getCustomer() {
        return customer;
    }

    public int getCatalog() {
        return catalog;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getArticleRef() {
        return articleRef;
    }

    public String getText() {
        return text;
    }
}
