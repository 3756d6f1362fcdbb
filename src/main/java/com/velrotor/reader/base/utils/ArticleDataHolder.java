package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.model.templatepackage.TemplateManifest;

import java.io.IOException;

/**
 * Holds the article data shared by the article screens: the template manifest of the title in use.
 * Cleared when the kiosk's data changes.
 */
public final class ArticleDataHolder {

    private static final ArticleDataHolder INSTANCE = new ArticleDataHolder();

    private TemplateManifest templateManifest;

    private ArticleDataHolder() {
    }

    public static ArticleDataHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the catalog's shared data. With withTemplate the title's stored template manifest is
     * read (it stays null when the title has none yet). Articles, sections and images are not
     * held here: the article screens read them from the database from firstPage on, so those
     * flags need nothing from the holder. onLoaded, when given, runs once the holder is filled.
     */
    public synchronized void load(String customer, int catalogId, long folderId, boolean withArticles, int firstPage,
                                  boolean withSections, boolean withImages, boolean withTemplate, Runnable onLoaded) {
        // Clearing first means that a load without withTemplate, or one whose manifest read fails,
        // never leaves the manifest of an earlier title behind.
        clear();
        if (withTemplate) {
            try {
                templateManifest = TemplateManifest.load(customer, Long.toString(folderId));
            } catch (IOException e) {
                // A title without a readable manifest is not an error: the holder keeps null and
                // getTemplateManifest returns null.
                L.debug("ArticleDataHolder", "No template manifest for " + customer + "/" + folderId);
            }
        }
        // onLoaded runs on the calling thread while the holder's lock is still held.
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    public synchronized TemplateManifest getTemplateManifest() {
        return templateManifest;
    }

    public synchronized void setTemplateManifest(TemplateManifest templateManifest) {
        this.templateManifest = templateManifest;
    }

    public synchronized void clear() {
        templateManifest = null;
    }
}
