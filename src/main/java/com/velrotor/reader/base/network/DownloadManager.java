/*
 * The download and startDownload overloads, downloadProvisional and enqueue all lead into the
 * private download(). That method marks the download running and stores the issue through
 * storeIssue. It then either finishes, leaves the pages for later, or fetches them with
 * downloadPages. The status kept in the database is the only shared state, so start() and
 * resumeDownload() can pick up any catalog left running or failed. pauseDownload() stops
 * downloadPages between two files. Every request goes through fetch, which builds the url with
 * issueUrl and appends the token.
 */
package com.velrotor.reader.base.network;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.DownloadInfo;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.templatepackage.TemplateManifest;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.storage.Storage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads issues from the content server (string url_issue_files): issue.json gives the catalog
 * and its articles, which go into DatabaseHelper; the cover and the page files go into Storage.
 * A full-issue download stores the catalog as Full at once, so the library lists it while its
 * pages come; one without page files stores it as Partial. Each download's state is kept in
 * DatabaseHelper: running (190), paused (192), done (200), failed (400).
 * Paid issues need the token that AuthenticateManager got for them.
 */
public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Static, so it is shared by every DownloadManager in the process; start() uses it to allow
     * one resuming thread at a time.
     */
    private static final AtomicBoolean starting = new AtomicBoolean();

    private final DatabaseHelper database = DatabaseHelper.getInstance();

    /**
     * A negative status from the database gives null rather than a DownloadInfo.
     */
    public DownloadInfo getDownloadInfo(String customer, int catalog) {
        int status = database.getDownloadStatus(customer, catalog);
        return status < 0 ? null : new DownloadInfo(customer, catalog, status);
    }

    /**
     * Stores the issue's catalog, articles and cover; then, unless inBackground, its page files
     * (when downloadSpreadFiles). In the background the pages are left to start(). False on failure.
     */
    public boolean download(ProvisionalKt.ProvisionalItem provisional, boolean inBackground, boolean downloadSpreadFiles) {
        // Takes customer, catalog and formatted date from the provisional item and passes the
        // flags on unchanged.
        return download(provisional.getCustomer(), provisional.getCatalog(), provisional.getFormattedPublicationDate(),
                inBackground, downloadSpreadFiles);
    }

    /** Downloads a stored catalog again: newer data and any page files that are missing. */
    public boolean download(Catalog catalog) {
        // Runs in the foreground with page files, so the call returns after all missing pages are
        // fetched or one fails.
        return startDownload(catalog, false, true);
    }

    public boolean downloadProvisional(ProvisionalKt.ProvisionalItem provisional, boolean inBackground,
                                       boolean downloadSpreadFiles, boolean downloadCover) {
        return download(provisional, inBackground, downloadSpreadFiles);
    }

    public boolean startDownload(ProvisionalKt.ProvisionalItem provisional, boolean inBackground, boolean downloadSpreadFiles) {
        return download(provisional, inBackground, downloadSpreadFiles);
    }

    public boolean startDownload(Catalog catalog, boolean inBackground, boolean downloadSpreadFiles) {
        return download(catalog.getCustomer(), catalog.getCatalogId(), catalog.getFormattedDate(), inBackground,
                downloadSpreadFiles);
    }

    /** Stores the issue's data now and leaves its page files to start() (a download service). */
    public boolean enqueue(ProvisionalKt.ProvisionalItem provisional, boolean inBackground, boolean downloadSpreadFiles) {
        return download(provisional, true, downloadSpreadFiles);
    }

    public boolean resumeDownload(ProvisionalKt.ProvisionalItem provisional) {
        Catalog catalog = database.getCatalog(provisional.getCustomer(), provisional.getCatalog());
        // With a stored catalog only the pages are fetched. Without one, the whole issue is
        // downloaded in the foreground.
        return catalog != null ? resumeDownload(catalog) : download(provisional, false, true);
    }

    public boolean resumeDownload(Catalog catalog) {
        // The status is set to running first because downloadPages stops as soon as it sees any
        // other status.
        database.setDownloadStatus(catalog.getCustomer(), catalog.getCatalogId(), DownloadInfo.STATUS_RUNNING);
        return downloadPages(catalog);
    }

    /** Stops a running download after the file it is fetching; resumeDownload() goes on. */
    public boolean pauseDownload(Catalog catalog) {
        // A finished download cannot be paused. Any other state, including none at all, is set to
        // paused and returns true.
        if (database.getDownloadStatus(catalog.getCustomer(), catalog.getCatalogId()) == DownloadInfo.STATUS_SUCCESS) {
            return false;
        }
        database.setDownloadStatus(catalog.getCustomer(), catalog.getCatalogId(), DownloadInfo.STATUS_PAUSED);
        return true;
    }

    /** Fetches, on a thread of its own, the page files of every running or failed download. */
    public void start() {
        // A second call while a thread is still working returns at once instead of starting
        // another one.
        if (!starting.compareAndSet(false, true)) {
            return;
        }
        new Thread(() -> {
            try {
                // Running downloads are resumed before failed ones, and each is resumed on this
                // one thread, one after another.
                for (int status : new int[]{DownloadInfo.STATUS_RUNNING, DownloadInfo.STATUS_FAILED}) {
                    for (Object[] d : database.getDownloads(status)) {
                        // d[0] is the customer and d[1] the catalog id. Downloads whose catalog
                        // row is gone are skipped.
                        Catalog catalog = database.getCatalog((String) d[0], (Integer) d[1]);
                        if (catalog != null) {
                            resumeDownload(catalog);
                        }
                    }
                }
            } finally {
                // Cleared in finally, so a later start() can run even after an exception.
                starting.set(false);
            }
        }, TAG).start();
    }

    /** Removes a catalog's files and rows. False when a file could not be removed. */
    public boolean deleteCatalog(Catalog catalog) {
        Storage storage = Storage.getInstance();
        boolean deleted = true;
        // Page numbers run from 1 to getPageCount().
        for (int page = 1; page <= catalog.getPageCount(); page++) {
            String key = Catalog.pageStorageName(catalog.getCustomer(), catalog.getCatalogId(), page);
            // A file that is not there counts as removed. &= does not short-circuit, so every file
            // is tried even after one fails.
            deleted &= !storage.exists(key) || storage.delete(key);
        }
        String cover = Catalog.coverStorageName(catalog.getCustomer(), catalog.getCatalogId());
        deleted &= !storage.exists(cover) || storage.delete(cover);
        // The rows are removed whether or not all the files could be removed.
        database.deleteCatalog(catalog.getCustomer(), catalog.getCatalogId());
        return deleted;
    }

    private boolean download(String customer, int catalogId, String formattedDate, boolean inBackground,
                             boolean downloadSpreadFiles) {
        // Set before anything is fetched, so the download counts as running from its first
        // request.
        database.setDownloadStatus(customer, catalogId, DownloadInfo.STATUS_RUNNING);
        Catalog catalog;
        try {
            // With page files the catalog is stored as Full from the start; without them it is
            // stored as Partial.
            catalog = storeIssue(customer, catalogId, formattedDate, downloadSpreadFiles
                    ? AbstractCatalogData.PartialContent.Full : AbstractCatalogData.PartialContent.Partial);
        } catch (IOException | JSONException e) {
            L.error(TAG, "Download of " + customer + "/" + catalogId + " failed: " + e.getMessage(), e);
            database.setDownloadStatus(customer, catalogId, DownloadInfo.STATUS_FAILED);
            return false;
        }
        // Without page files the download is finished once the issue data and cover are stored.
        if (!downloadSpreadFiles) {
            database.setDownloadStatus(customer, catalogId, DownloadInfo.STATUS_SUCCESS);
            return true;
        }
        // In the background the status stays running and true is returned, which is what lets
        // start() fetch the pages later.
        return inBackground || downloadPages(catalog);
    }

    /** Reads issue.json into the database and stores the cover; returns the stored catalog. */
    private Catalog storeIssue(String customer, int catalogId, String formattedDate,
                               AbstractCatalogData.PartialContent content) throws IOException, JSONException {
        // Any missing required key (pages, folderId, articles, articleRef) throws JSONException,
        // which download() records as failed.
        JSONObject issue = new JSONObject(new String(fetch(customer, catalogId, "issue.json"), StandardCharsets.UTF_8));
        JSONArray pages = issue.getJSONArray("pages");
        // The catalog's width and height come from the first page. With no pages both read as 0
        // from an empty object.
        JSONObject first = pages.length() > 0 ? pages.getJSONObject(0) : new JSONObject();
        // A missing spreadVersion reads as 0.
        int spreadVersion = issue.optInt("spreadVersion");

        Catalog stored = database.getCatalog(customer, catalogId);
        // For example, stored spreadVersion 2 and issue spreadVersion 3 deletes stored pages 1 to
        // getPageCount(); equal versions keep them.
        if (stored != null && stored.getSpreadVersion() < spreadVersion) {
            // New page files replace the stored ones.
            for (int page = 1; page <= stored.getPageCount(); page++) {
                Storage.getInstance().delete(Catalog.pageStorageName(customer, catalogId, page));
            }
        }
        // The formatted date comes from the argument first, then the stored catalog, then the
        // issue's publicationDate. Favorite and page bookmark are taken over from the stored row;
        // a new issue starts as not favorite with bookmark 0.
        Catalog catalog = new Catalog(0, customer, catalogId, issue.getLong("folderId"), issue.optString("title"),
                issue.optString("publicationDate"),
                formattedDate != null ? formattedDate : stored != null ? stored.getFormattedDate() : issue.optString("publicationDate"),
                content, spreadVersion, issue.optInt("contentVersion"), pages.length(),
                first.optInt("width"), first.optInt("height"), stored != null && stored.isFavorite(),
                stored != null ? stored.getBookmark(Catalog.Bookmark.Page) : 0);
        database.storeCatalog(catalog);

        JSONArray items = issue.getJSONArray("articles");
        List<Article> articles = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject a = items.getJSONObject(i);
            List<Image> images = new ArrayList<>();
            JSONArray urls = a.optJSONArray("images");
            for (int j = 0; urls != null && j < urls.length(); j++) {
                // Each url becomes an Image with the type "article" and no other details.
                images.add(new Image(urls.getString(j), null, 0, 0, "article"));
            }
            articles.add(new Article(customer, catalogId, a.getString("articleRef"), a.optInt("pageNumber"),
                    a.optString("section"), a.optString("title"), null, a.optString("author"), a.optString("intro"),
                    a.optString("html"), images));
        }
        // The first article's ref is passed along, or null when the issue has no articles.
        database.storeArticles(customer, catalogId, articles, articles.isEmpty() ? null : articles.get(0).getRefId());

        // The folder id serves as both folderId and name. The manifest's version is the
        // spreadVersion, and its url is the issue's base url.
        TemplateManifest manifest = new TemplateManifest(customer, Long.toString(catalog.getFolderId()),
                Long.toString(catalog.getFolderId()), spreadVersion, issueUrl(customer, catalogId));
        manifest.save();
        database.storeTemplatePackage(manifest);

        // The cover is fetched last. If it fails, the catalog and articles are already stored, but
        // the status becomes failed.
        Storage.getInstance().save(new java.io.ByteArrayInputStream(fetch(customer, catalogId, "cover.png")),
                Catalog.coverStorageName(customer, catalogId));
        return catalog;
    }

    /** Fetches the missing page files while the download runs; the download is done once all are there. */
    private boolean downloadPages(Catalog catalog) {
        String customer = catalog.getCustomer();
        int catalogId = catalog.getCatalogId();
        try {
            for (int page : catalog.getMissingSupports()) {
                // Checked before each page, so a pause or removal takes effect before the next
                // file. Pages already saved stay.
                if (database.getDownloadStatus(customer, catalogId) != DownloadInfo.STATUS_RUNNING) {
                    // Returning here leaves the catalog Partial and the status untouched.
                    return true; // paused or deleted meanwhile
                }
                Storage.getInstance().save(new java.io.ByteArrayInputStream(fetch(customer, catalogId, "pages/" + page + ".png")),
                        Catalog.pageStorageName(customer, catalogId, page));
            }
        } catch (IOException e) {
            L.error(TAG, "Pages of " + catalog + " failed: " + e.getMessage(), e);
            database.setDownloadStatus(customer, catalogId, DownloadInfo.STATUS_FAILED);
            return false;
        }
        // Only reached after every missing page was saved; that is when the catalog becomes Full
        // and the download succeeds.
        catalog.setPartialContent(AbstractCatalogData.PartialContent.Full);
        database.updateCatalog(catalog);
        database.setDownloadStatus(customer, catalogId, DownloadInfo.STATUS_SUCCESS);
        return true;
    }

    private static String issueUrl(String customer, int catalog) {
        // Puts the customer and catalog number in place of the CUSTOMER and CATALOG placeholders
        // of the url_issue_files string.
        return Application.getVR().getString(R.string.url_issue_files)
                .replace("CUSTOMER", customer).replace("CATALOG", Integer.toString(catalog));
    }

    private static byte[] fetch(String customer, int catalog, String file) throws IOException {
        // The file path is appended as is, so "pages/3.png" follows the issue url directly.
        String url = issueUrl(customer, catalog) + file;
        String token = AuthenticateManager.getToken(customer, catalog);
        if (token != null) {
            // The token is URL-encoded and added as a query parameter only when one exists for
            // this customer and catalog.
            url += "?token=" + java.net.URLEncoder.encode(token, "UTF-8");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 is turned into an IOException naming the url and the code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole response is collected in memory, 8192 bytes per read, and returned as
                // one array.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
