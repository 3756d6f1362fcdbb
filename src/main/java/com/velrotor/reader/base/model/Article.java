/*
 * Holds one stored article's fields and images, and filters the images by type string for each
 * place they are shown. The type getters build a new list on each call, so changing that list
 * leaves the article alone, while getImages and getAllImages return the stored list itself. The
 * owning catalog is fetched lazily through DatabaseHelper and cached in a transient field, so
 * serialization drops it and it is looked up again afterwards.
 */
package com.velrotor.reader.base.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An article of a stored catalog, as DatabaseHelper keeps it. */
public class Article implements Serializable {
    private final String customer;
    private final int catalogId;
    private final String refId;
    private final int pageNumber;
    private final String section;
    private final String title;
    private final String subtitle;
    private final String author;
    private final String description;
    private final String content;
    private final List<Image> images;
    private transient Catalog catalog;

    public Article(String customer, int catalogId, String refId, int pageNumber, String section, String title,
                   String subtitle, String author, String description, String content, List<Image> images) {
        this.customer = customer;
        this.catalogId = catalogId;
        this.refId = refId;
        this.pageNumber = pageNumber;
        this.section = section;
        this.title = title;
        this.subtitle = subtitle;
        this.author = author;
        this.description = description;
        this.content = content;
        // A null argument becomes an empty list, so the image getters and imagesOfType never
        // iterate over null.
        this.images = images != null ? images : new ArrayList<Image>();
    }

    public String getCustomer() {
        return customer;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public String getRefId() {
        return refId;
    }

    /**
     * Gives the same refId as getRefId; both names stay in step.
     */
    public String getArticleRef() {
        return refId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getSection() {
        return section;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    /** The article's HTML. */
    public String getContent() {
        return content;
    }

    /** The catalog the article belongs to, read from the database on first use. */
    public Catalog getCatalog() {
        // If the lookup yields null, the field stays null and the database is asked again on the
        // next call.
        if (catalog == null) {
            catalog = com.velrotor.reader.base.database.DatabaseHelper.getInstance().getCatalog(customer, catalogId);
        }
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Image> getAllImages() {
        return images;
    }

    /** The first image, whatever its type. */
    public List<Image> getFirstImages() {
        // The subList view is copied, so the result does not depend on images; with images [a, b,
        // c] the result is [a].
        return images.isEmpty() ? new ArrayList<Image>() : new ArrayList<>(images.subList(0, 1));
    }

    public List<Image> getArticleImages() {
        return imagesOfType("article");
    }

    public List<Image> getGalleryImages() {
        return imagesOfType("gallery");
    }

    public List<Image> getListImages() {
        return imagesOfType("list");
    }

    public List<Image> getPreviewImages() {
        return imagesOfType("preview");
    }

    public List<Image> getTeaserImages() {
        return imagesOfType("teaser");
    }

    private List<Image> imagesOfType(String type) {
        List<Image> result = new ArrayList<>();
        for (Image image : images) {
            // Calling equals on the type argument means an image whose type is null matches
            // nothing; the match is case-sensitive, so "Gallery" is not "gallery".
            if (type.equals(image.getType())) {
                result.add(image);
            }
        }
        return result;
    }
}
