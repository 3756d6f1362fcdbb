/*
 * Models the server's list of kiosk issues. Each ProvisionalItem holds the fields Moshi fills,
 * plus values the app sets afterwards through setters: showNewBadge,
 * canThisReplaceAnExistingCatalog, fromTitles and title. The list getters return an empty list in
 * place of a null field, except getReplaceList, which can return null. Two items are equal when
 * customer, catalog, spreadVersion and contentVersion match, so a new spread or content version of
 * the same issue counts as a different item.
 */
package com.velrotor.reader.base.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The content server's answer for provisionals (issues offered in the kiosk). Parsed by Moshi's
 * reflective adapter: field names are the JSON names.
 */
public class ProvisionalKt {

    /**
     * The initial empty list is overwritten when the JSON carries the field, including with an
     * explicit null, so the getter checks again.
     */
    private List<ProvisionalItem> provisionalItems = new ArrayList<>();

    public List<ProvisionalItem> getProvisionalItems() {
        // On null, a new empty list is returned on each call, so adding to it stores nothing in
        // the object.
        return provisionalItems != null ? provisionalItems : new ArrayList<ProvisionalItem>();
    }

    /**
     * One issue in the kiosk. The title's last word is the issue number; publicationDate is
     * yyyy-MM-dd.
     */
    public static class ProvisionalItem implements Provisional {
        private String customer;
        private int catalog;
        private long folderId;
        private String title;
        private String titleWithNoDate;
        private String publicationDate;
        private String formattedPublicationDate;
        private String coverImageUrl;
        private ProvisionalImage largestFrontPage;
        private List<ProvisionalSectionFrontPage> frontPages;
        private boolean articlesImported;
        private int spreadVersion;
        /**
         * Unlike spreadVersion, which falls back to 0, a missing contentVersion stays null; equals
         * and hashCode treat null as a value of its own.
         */
        private Integer contentVersion;
        private boolean showNewBadge;
        private boolean canThisReplaceAnExistingCatalog;
        private List<ProvisionalReplace> replaceList;
        private ProvisionalImage topStory;
        /**
         * Being transient, this flag is skipped by Moshi and by Java serialization, so a copy
         * passed between screens reads false.
         */
        private transient boolean fromTitles;

        public String getCustomer() {
            return customer;
        }

        public int getCatalog() {
            return catalog;
        }

        public long getFolderId() {
            return folderId;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleWithNoDate() {
            return titleWithNoDate;
        }

        public String getPublicationDate() {
            return publicationDate;
        }

        public String getFormattedPublicationDate() {
            return formattedPublicationDate;
        }

        public String getCoverImageUrl() {
            return coverImageUrl;
        }

        public ProvisionalImage getLargestFrontPage() {
            return largestFrontPage;
        }

        public List<ProvisionalSectionFrontPage> getFrontPages() {
            // Like getProvisionalItems, a null field gives a fresh empty list.
            return frontPages != null ? frontPages : new ArrayList<ProvisionalSectionFrontPage>();
        }

        public boolean isArticlesImported() {
            return articlesImported;
        }

        public int getSpreadVersion() {
            return spreadVersion;
        }

        public Integer getContentVersion() {
            return contentVersion;
        }

        public boolean getShowNewBadge() {
            return showNewBadge;
        }

        public void setShowNewBadge(boolean showNewBadge) {
            this.showNewBadge = showNewBadge;
        }

        public boolean getCanThisReplaceAnExistingCatalog() {
            return canThisReplaceAnExistingCatalog;
        }

        public void setCanThisReplaceAnExistingCatalog(boolean canThisReplaceAnExistingCatalog) {
            this.canThisReplaceAnExistingCatalog = canThisReplaceAnExistingCatalog;
        }

        public List<ProvisionalReplace> getReplaceList() {
            // There is no null check here, so an absent replaceList comes back as null.
            return replaceList;
        }

        public ProvisionalImage getTopStory() {
            return topStory;
        }

        public boolean isFromTitles() {
            return fromTitles;
        }

        public void setFromTitles(boolean fromTitles) {
            this.fromTitles = fromTitles;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ProvisionalItem)) return false;
            ProvisionalItem other = (ProvisionalItem) o;
            // Title, folderId and the other fields are ignored: two items for customer "a",
            // catalog 5, spreadVersion 2 and no contentVersion are equal even when their titles
            // differ.
            return catalog == other.catalog && (customer == null ? other.customer == null : customer.equals(other.customer))
                    && spreadVersion == other.spreadVersion && Objects.equals(contentVersion, other.contentVersion);
        }

        @Override
        public int hashCode() {
            // Uses exactly the fields that equals compares, so equal items hash alike in sets and
            // maps.
            return Objects.hash(customer, catalog, spreadVersion, contentVersion);
        }

        @Override
        public String toString() {
            return customer + "/" + catalog + " " + title;
        }
    }
}
