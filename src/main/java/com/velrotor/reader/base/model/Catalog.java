package com.velrotor.reader.base.model;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.utils.storage.Storage;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalog (an issue) stored in DatabaseHelper's catalogs table. Its page files ("supports") are
 * in Storage under pages/customer/catalog/n.png, its cover under covers/customer/catalog.png.
 */
public class Catalog extends AbstractCatalogData {

    /** The kinds of reading position kept per catalog. */
    public enum Bookmark {
        Page
    }

    private long key;
    private String title;
    private String date;
    private String formattedDate;
    private int spreadVersion;
    private int version;
    private int pageCount;
    private int width;
    private int height;
    private boolean favorite;
    /**
     * The one stored position; it is read and written for every Bookmark kind.
     */
    private int bookmarkPage;

    public Catalog(long key, String customer, int catalogId, long folderId, String title, String date,
                   String formattedDate, PartialContent partialContent, int spreadVersion, int version,
                   int pageCount, int width, int height, boolean favorite, int bookmarkPage) {
        this.key = key;
        this.customer = customer;
        this.catalogId = catalogId;
        this.folderId = folderId;
        this.title = title;
        this.date = date;
        this.formattedDate = formattedDate;
        this.partialContent = partialContent;
        this.spreadVersion = spreadVersion;
        this.version = version;
        this.pageCount = pageCount;
        this.width = width;
        this.height = height;
        this.favorite = favorite;
        this.bookmarkPage = bookmarkPage;
    }

    /** The row id; 0 before the catalog is stored. */
    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    /** Top story covers are kept under the catalog's row id. */
    public Long getTopStoryKey() {
        // Boxed from the primitive row id, so it is never null; it is 0 before the catalog is
        // stored.
        return key;
    }

    /**
     * The same value as getCatalogId().
     */
    public int getId() {
        return catalogId;
    }

    public String getTitle() {
        return title;
    }

    /** yyyy-MM-dd */
    public String getDate() {
        return date;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public int getSpreadVersion() {
        return spreadVersion;
    }

    /** The content (teaser) version the stored articles have. */
    public int getVersion() {
        return version;
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean hasPages() {
        // With 0 or fewer pages there are no page files to check or download.
        return pageCount > 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getBookmark(Bookmark bookmark) {
        return bookmarkPage;
    }

    public void setBookmark(Bookmark bookmark, int page) {
        bookmarkPage = page;
    }

    /** True when all of the catalog is stored: a full issue whose page files are all there. */
    public boolean isDownloaded() {
        // Checks Storage once per page. A Full catalog with pageCount 0 counts as downloaded.
        return partialContent == PartialContent.Full && getMissingSupports().isEmpty();
    }

    /** A stored catalog holds every article; an empty or null ref asks for none in particular. */
    public boolean hasArticle(String articleRef) {
        // Until the whole catalog is stored the answer is false, even for an article row already
        // in the database.
        if (!isDownloaded()) {
            return false;
        }
        // A null or empty ref means the catalog as a whole, so no database lookup is made.
        return articleRef == null || articleRef.isEmpty() || DatabaseHelper.getInstance().getArticle(customer, catalogId, articleRef) != null;
    }

    public static String pageStorageName(String customer, int catalogId, int page) {
        // Example: customer "abc", catalog 12, page 3 gives pages/abc/12/3.png. getPagePath() and
        // getMissingSupports() both use this, so their names agree.
        return "pages/" + customer + "/" + catalogId + "/" + page + ".png";
    }

    public static String coverStorageName(String customer, int catalogId) {
        return "covers/" + customer + "/" + catalogId + ".png";
    }

    /** The Storage key of the cover; the size asked for is not kept apart. */
    public String getCoverStorageName(int size) {
        return coverStorageName(customer, catalogId);
    }

    /** The absolute path of page n's file (1-based). */
    public String getPagePath(int page) {
        // Page runs from 1 to getPageCount(), the same numbering as getMissingSupports().
        return Storage.getInstance().getFile(pageStorageName(customer, catalogId, page)).getAbsolutePath();
    }

    /** The page numbers whose files are not stored yet. */
    public List<Integer> getMissingSupports() {
        List<Integer> missing = new ArrayList<>();
        Storage storage = Storage.getInstance();
        // 1-based and inclusive. With pageCount 4 and only pages 1 and 3 stored, the result is [2,
        // 4]; pageCount 0 gives an empty list.
        for (int page = 1; page <= pageCount; page++) {
            if (!storage.exists(pageStorageName(customer, catalogId, page))) {
                missing.add(page);
            }
        }
        return missing;
    }

    /** The same as hasArticle(). */
    public boolean isAvailable(String articleRef) {
        return hasArticle(articleRef);
    }

    @Override
    public String toString() {
        // For logs, e.g. abc/12 followed by the title.
        return customer + "/" + catalogId + " " + title;
    }
}
