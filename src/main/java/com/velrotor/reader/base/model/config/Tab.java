/*
 * Describes one configured kiosk tab. The constructor fixes the title and the titles list; every
 * other setting is set afterwards through the setters. index is the only mutable positional value,
 * and getPosition/setPosition are aliases that read and write it. Flags left unset stay false,
 * count stays 0 and the related-tag strings stay null.
 */
package com.velrotor.reader.base.model.config;

/** An additional kiosk tab from the configuration ("tabs" of a kiosk or region). */
public class Tab {

    /**
     * Not final, unlike title and titles, so a tab can be moved after creation through setIndex or
     * setPosition.
     */
    private int index;
    private final String title;
    /**
     * Stored and returned as the same array reference; changes made to the array by a caller show
     * through getTitles().
     */
    private final String[] titles;
    private boolean archive;
    private boolean showSectionsUnderCoverCard;
    private int count;
    private boolean titlePicker;
    private boolean showRss;
    private boolean showVideo;
    private boolean relatedOnly;
    private String relatedTags;
    private String relatedMatchTags;
    private String relatedTagsMode;

    /**
     * Only index, title and titles are set here; the settings below keep their Java defaults until
     * a setter runs.
     */
    public Tab(int index, String title, String[] titles) {
        this.index = index;
        this.title = title;
        this.titles = titles;
    }

    public int getIndex() {
        return index;
    }

    /** The tab's place in the pager: its index. */
    public int getPosition() {
        return index;
    }

    /** Moves the tab to the given place in the pager. */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Goes through setIndex, so position and index cannot drift apart; setPosition(2) makes both
     * getIndex() and getPosition() return 2.
     */
    public void setPosition(int position) {
        setIndex(position);
    }

    public String getTitle() {
        return title;
    }

    public String[] getTitles() {
        return titles;
    }

    public boolean isArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public boolean isShowSectionsUnderCoverCard() {
        return showSectionsUnderCoverCard;
    }

    public void setShowSectionsUnderCoverCard(boolean show) {
        this.showSectionsUnderCoverCard = show;
    }

    /**
     * Stays 0 until setCount is called.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isTitlePicker() {
        return titlePicker;
    }

    public void setTitlePicker(boolean titlePicker) {
        this.titlePicker = titlePicker;
    }

    public boolean isShowRss() {
        return showRss;
    }

    public void setShowRss(boolean showRss) {
        this.showRss = showRss;
    }

    public boolean isShowVideo() {
        return showVideo;
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }

    public boolean isRelatedOnly() {
        return relatedOnly;
    }

    public void setRelatedOnly(boolean relatedOnly) {
        this.relatedOnly = relatedOnly;
    }

    public String getRelatedTags() {
        return relatedTags;
    }

    public void setRelatedTags(String relatedTags) {
        this.relatedTags = relatedTags;
    }

    /**
     * relatedTags, relatedMatchTags and relatedTagsMode are free strings; null means the setter
     * was never called.
     */
    public String getRelatedMatchTags() {
        return relatedMatchTags;
    }

    public void setRelatedMatchTags(String relatedMatchTags) {
        this.relatedMatchTags = relatedMatchTags;
    }

    public String getRelatedTagsMode() {
        return relatedTagsMode;
    }

    public void setRelatedTagsMode(String relatedTagsMode) {
        this.relatedTagsMode = relatedTagsMode;
    }
}
