/*
 * Keeps the reader's offline data in one SQLite file, reader.db, across five tables. Four of them
 * are keyed by customer and catalog number, and the template packages by customer and name.
 * Catalog and article rows map column by column to their model objects, while an article's images
 * and an issue's teasers are stored as JSON text through org.json and a Moshi list adapter. Reads
 * run through Cursors closed by try-with-resources, and writes that touch several rows or tables
 * run in one transaction. Callers share the helper from getInstance, which is rebuilt when the
 * application context changes.
 */
package com.velrotor.reader.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.model.templatepackage.TemplateManifest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's SQLite store: stored catalogs with their articles, the teasers of each issue with their
 * version, the template packages, and the state of each catalog's download. One instance per
 * process, on the application context.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "reader.db";
    /**
     * Schema version passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on
     * devices that already have reader.db, instead of onCreate.
     */
    private static final int VERSION = 1;

    private static final String CATALOGS = "catalogs";
    private static final String ARTICLES = "articles";
    private static final String TEASERS = "teasers";
    private static final String TEMPLATE_PACKAGES = "templatepackages";
    private static final String DOWNLOADS = "downloads";
    /**
     * Where clause shared by every per-issue query and delete; args supplies its two values in
     * this order, customer first, then the catalog number.
     */
    private static final String BY_CATALOG = "customer = ? AND catalog = ?";

    /**
     * The shared helper, read and replaced only inside the synchronized getInstance.
     */
    private static DatabaseHelper instance;

    private final Context context;

    /**
     * One Moshi adapter for List<Teaser>, built once per helper and used by both saveTeasers and
     * getTeasers, so the JSON written and the JSON read have the same shape.
     */
    private final JsonAdapter<List<Teaser>> teasersAdapter = new Moshi.Builder().build()
            .adapter(Types.newParameterizedType(List.class, Teaser.class));

    /**
     * The name is the database file; getInstance passes reader.db, and another name opens a
     * separate file with the same schema.
     */
    public DatabaseHelper(Context context, String name) {
        super(context, name, null, VERSION);
        this.context = context;
    }

    /** The helper of the running application. */
    public static synchronized DatabaseHelper getInstance() {
        Context context = Application.getAppContext();
        // The context is compared by reference: once Application.getAppContext() returns a
        // different object, a new helper is built on it and the old instance is no longer handed
        // out.
        if (instance == null || instance.context != context) {
            instance = new DatabaseHelper(context, NAME);
        }
        return instance;
    }

    public static DatabaseHelper getDatabaseHelper() {
        return getInstance();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each catalog row has its own autoincrement _id, which storeCatalog copies into the model
        // as its key, while UNIQUE (customer, catalog) allows only one row per issue.
        db.execSQL("CREATE TABLE catalogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, customer TEXT NOT NULL, catalog INTEGER NOT NULL,"
                + " folderid INTEGER, title TEXT, published TEXT, formatteddate TEXT, partialcontent TEXT, spreadversion INTEGER,"
                + " version INTEGER, pagecount INTEGER, width INTEGER, height INTEGER, favorite INTEGER, bookmarkpage INTEGER,"
                + " UNIQUE (customer, catalog))");
        // UNIQUE (customer, catalog, refid) makes a repeated refid within one storeArticles batch
        // fail its insert and roll back the batch.
        db.execSQL("CREATE TABLE articles (_id INTEGER PRIMARY KEY AUTOINCREMENT, customer TEXT NOT NULL, catalog INTEGER NOT NULL,"
                + " refid TEXT NOT NULL, page INTEGER, section TEXT, title TEXT, subtitle TEXT, author TEXT, description TEXT,"
                + " content TEXT, topstory INTEGER, images TEXT, UNIQUE (customer, catalog, refid))");
        db.execSQL("CREATE TABLE teasers (customer TEXT NOT NULL, catalog INTEGER NOT NULL, version INTEGER, teasers TEXT,"
                + " PRIMARY KEY (customer, catalog))");
        db.execSQL("CREATE TABLE templatepackages (customer TEXT NOT NULL, name TEXT NOT NULL, version INTEGER, url TEXT,"
                + " PRIMARY KEY (customer, name))");
        db.execSQL("CREATE TABLE downloads (customer TEXT NOT NULL, catalog INTEGER NOT NULL, status INTEGER,"
                + " PRIMARY KEY (customer, catalog))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Query arguments are strings, so the catalog number is passed as its decimal text.
     */
    private static String[] args(String customer, int catalog) {
        return new String[]{customer, Integer.toString(catalog)};
    }

    // Catalogs

    /**
     * Stored catalogs matching the where clause (with selectionArgs for its ?s), in the given
     * order; either may be null.
     */
    public List<Catalog> queryCatalogs(String[] selectionArgs, String orderBy, String selection) {
        List<Catalog> catalogs = new ArrayList<>();
        // A null selection returns every catalog, and a null orderBy leaves the row order to
        // SQLite.
        try (Cursor c = getReadableDatabase().query(CATALOGS, null, selection, selectionArgs, null, null, orderBy)) {
            while (c.moveToNext()) {
                catalogs.add(readCatalog(c));
            }
        }
        return catalogs;
    }

    public Catalog getCatalog(String customer, int catalog) {
        // The unique key lets BY_CATALOG match at most one row, so the first result is the only
        // one; null when the issue isn't stored.
        List<Catalog> found = queryCatalogs(args(customer, catalog), null, BY_CATALOG);
        return found.isEmpty() ? null : found.get(0);
    }

    private static Catalog readCatalog(Cursor c) {
        // Columns are looked up by name, so a missing column throws. partialcontent is parsed back
        // with valueOf, so a null value or a name that is not a constant throws as well, and
        // favorite's stored 1 or 0 becomes a boolean.
        return new Catalog(c.getLong(c.getColumnIndexOrThrow("_id")),
                c.getString(c.getColumnIndexOrThrow("customer")),
                c.getInt(c.getColumnIndexOrThrow("catalog")),
                c.getLong(c.getColumnIndexOrThrow("folderid")),
                c.getString(c.getColumnIndexOrThrow("title")),
                c.getString(c.getColumnIndexOrThrow("published")),
                c.getString(c.getColumnIndexOrThrow("formatteddate")),
                AbstractCatalogData.PartialContent.valueOf(c.getString(c.getColumnIndexOrThrow("partialcontent"))),
                c.getInt(c.getColumnIndexOrThrow("spreadversion")),
                c.getInt(c.getColumnIndexOrThrow("version")),
                c.getInt(c.getColumnIndexOrThrow("pagecount")),
                c.getInt(c.getColumnIndexOrThrow("width")),
                c.getInt(c.getColumnIndexOrThrow("height")),
                c.getInt(c.getColumnIndexOrThrow("favorite")) != 0,
                c.getInt(c.getColumnIndexOrThrow("bookmarkpage")));
    }

    private static ContentValues catalogValues(Catalog catalog) {
        ContentValues v = new ContentValues();
        v.put("customer", catalog.getCustomer());
        v.put("catalog", catalog.getCatalogId());
        v.put("folderid", catalog.getFolderId());
        v.put("title", catalog.getTitle());
        v.put("published", catalog.getDate());
        v.put("formatteddate", catalog.getFormattedDate());
        // Stored by enum name, the form readCatalog parses with valueOf, so renaming a
        // PartialContent constant leaves rows that hold the old name unreadable.
        v.put("partialcontent", catalog.getPartialContent().name());
        v.put("spreadversion", catalog.getSpreadVersion());
        v.put("version", catalog.getVersion());
        v.put("pagecount", catalog.getPageCount());
        v.put("width", catalog.getWidth());
        v.put("height", catalog.getHeight());
        v.put("favorite", catalog.isFavorite() ? 1 : 0);
        // Only the page bookmark is kept, in bookmarkpage.
        v.put("bookmarkpage", catalog.getBookmark(Catalog.Bookmark.Page));
        return v;
    }

    /** Stores a new catalog or replaces the stored one of the same customer and number; sets its key. */
    public long storeCatalog(Catalog catalog) {
        SQLiteDatabase db = getWritableDatabase();
        // This lookup chooses between update and insert. For an issue already stored, the new
        // object takes the old row's key, so _id stays the same across replacements; otherwise the
        // key is the rowid insertOrThrow returns.
        Catalog stored = getCatalog(catalog.getCustomer(), catalog.getCatalogId());
        if (stored != null) {
            catalog.setKey(stored.getKey());
            db.update(CATALOGS, catalogValues(catalog), BY_CATALOG, args(catalog.getCustomer(), catalog.getCatalogId()));
        } else {
            catalog.setKey(db.insertOrThrow(CATALOGS, null, catalogValues(catalog)));
        }
        return catalog.getKey();
    }

    /** Writes a stored catalog's fields back; false when it isn't stored. */
    public boolean updateCatalog(Catalog catalog) {
        // update returns how many rows changed, which can only be 0 or 1 here because of the
        // unique key.
        return getWritableDatabase().update(CATALOGS, catalogValues(catalog), BY_CATALOG,
                args(catalog.getCustomer(), catalog.getCatalogId())) > 0;
    }

    /** Removes a catalog with its articles, teasers and download state. */
    public void deleteCatalog(String customer, int catalog) {
        SQLiteDatabase db = getWritableDatabase();
        // The four deletes share one transaction, so either all of the issue's rows go or, if one
        // throws, none do; template packages have no catalog column and are left alone.
        db.beginTransaction();
        try {
            for (String table : new String[]{CATALOGS, ARTICLES, TEASERS, DOWNLOADS}) {
                db.delete(table, BY_CATALOG, args(customer, catalog));
            }
            // Without this mark, endTransaction rolls the deletes back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stored with all its content and all its page files. */
    public boolean isCatalogDownloaded(Catalog catalog, SQLiteDatabase db) {
        // Reads the stored row rather than the passed object, so a catalog counts as downloaded
        // only once that state has been stored.
        Catalog stored = getCatalog(catalog.getCustomer(), catalog.getCatalogId());
        return stored != null && stored.isDownloaded() && stored.getMissingSupports().isEmpty();
    }

    /** Stored with its articles, so it can be searched and read. */
    public boolean isCatalogAvailable(Catalog catalog, SQLiteDatabase db) {
        Catalog stored = getCatalog(catalog.getCustomer(), catalog.getCatalogId());
        // Any stored PartialContent other than None counts as available.
        return stored != null && stored.getPartialContent() != AbstractCatalogData.PartialContent.None;
    }

    // Articles

    /** Replaces the stored articles of a catalog; topStoryRef marks its top story (may be null). */
    public void storeArticles(String customer, int catalog, List<Article> articles, String topStoryRef) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Old rows are removed inside the same transaction as the inserts, so an article left
            // out of the new list disappears, and a failing insert restores the previous set.
            db.delete(ARTICLES, BY_CATALOG, args(customer, catalog));
            for (Article a : articles) {
                ContentValues v = new ContentValues();
                v.put("customer", customer);
                v.put("catalog", catalog);
                v.put("refid", a.getRefId());
                v.put("page", a.getPageNumber());
                v.put("section", a.getSection());
                v.put("title", a.getTitle());
                v.put("subtitle", a.getSubtitle());
                v.put("author", a.getAuthor());
                v.put("description", a.getDescription());
                v.put("content", a.getContent());
                // equals is called on the article's refid, so a null topStoryRef leaves every
                // article at 0.
                v.put("topstory", a.getRefId().equals(topStoryRef) ? 1 : 0);
                v.put("images", imagesToJson(a.getImages()));
                db.insertOrThrow(ARTICLES, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<Article> queryArticles(String selection, String[] selectionArgs, String orderBy, String limit) {
        List<Article> articles = new ArrayList<>();
        // limit is SQL LIMIT text, such as "1", or null for no limit.
        try (Cursor c = getReadableDatabase().query(ARTICLES, null, selection, selectionArgs, null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                articles.add(new Article(c.getString(c.getColumnIndexOrThrow("customer")),
                        c.getInt(c.getColumnIndexOrThrow("catalog")),
                        c.getString(c.getColumnIndexOrThrow("refid")),
                        c.getInt(c.getColumnIndexOrThrow("page")),
                        c.getString(c.getColumnIndexOrThrow("section")),
                        c.getString(c.getColumnIndexOrThrow("title")),
                        c.getString(c.getColumnIndexOrThrow("subtitle")),
                        c.getString(c.getColumnIndexOrThrow("author")),
                        c.getString(c.getColumnIndexOrThrow("description")),
                        c.getString(c.getColumnIndexOrThrow("content")),
                        imagesFromJson(c.getString(c.getColumnIndexOrThrow("images")))));
            }
        }
        return articles;
    }

    public Article getArticle(String customer, int catalog, String refId) {
        // The refid narrows the per-issue clause to one row at most, and the limit of "1" stops
        // the read there.
        List<Article> found = queryArticles(BY_CATALOG + " AND refid = ?",
                new String[]{customer, Integer.toString(catalog), refId}, null, "1");
        return found.isEmpty() ? null : found.get(0);
    }

    /** The catalog's top story, else its first article by page; null when it has none. */
    public Article getTopStoryArticle(Catalog catalog) {
        // topstory DESC puts a flagged article first, and ties go to the lowest page, then the
        // earliest _id. For articles on pages 3 (flagged), 1 and 2 the page 3 one is returned;
        // with none flagged, the page 1 one is.
        List<Article> found = queryArticles(BY_CATALOG, args(catalog.getCustomer(), catalog.getCatalogId()),
                "topstory DESC, page, _id", "1");
        if (found.isEmpty()) {
            return null;
        }
        // The catalog object is attached after the read, since the row holds only customer and
        // number.
        found.get(0).setCatalog(catalog);
        return found.get(0);
    }

    /** The catalog's articles whose title, subtitle, description or text holds the query, by page. */
    public ArrayList<Article> searchArticles(String query, Catalog catalog) {
        // The backslash is escaped first so that the escapes added for % and _ are not doubled
        // again, and the query then matches as a literal substring: 50%_off becomes %50\%\_off%.
        // SQLite's LIKE ignores case only for ASCII letters.
        String like = "%" + query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        // ESCAPE declares the backslash used by the replacements above, and it is repeated for
        // each of the four columns.
        String match = " LIKE ? ESCAPE '\\'";
        List<Article> found = queryArticles(BY_CATALOG + " AND (title" + match + " OR subtitle" + match
                        + " OR description" + match + " OR content" + match + ")",
                new String[]{catalog.getCustomer(), Integer.toString(catalog.getCatalogId()), like, like, like, like},
                "page, _id", null);
        for (Article article : found) {
            article.setCatalog(catalog);
        }
        return new ArrayList<>(found);
    }

    private static String imagesToJson(List<Image> images) {
        JSONArray array = new JSONArray();
        try {
            for (Image image : images) {
                // If mediumUrl or type is null, put drops that key, and imagesFromJson then reads
                // it back as null.
                array.put(new JSONObject().put("url", image.getUrl()).put("mediumUrl", image.getMediumUrl())
                        .put("width", image.getWidth()).put("height", image.getHeight()).put("type", image.getType()));
            }
        } catch (JSONException e) {
            // Rethrown unchecked so that, inside storeArticles, the transaction ends without being
            // marked successful and its rows roll back.
            throw new IllegalArgumentException(e);
        }
        return array.toString();
    }

    private static List<Image> imagesFromJson(String json) {
        List<Image> images = new ArrayList<>();
        // A null images column gives an empty list rather than an error.
        if (json == null) {
            return images;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // url is required, and a missing one throws; width and height fall back to 0 and
                // the two optional strings to null.
                images.add(new Image(o.getString("url"), o.optString("mediumUrl", null), o.optInt("width"),
                        o.optInt("height"), o.optString("type", null)));
            }
        } catch (JSONException e) {
            // Stored JSON that fails to parse is reported with its raw text in the message.
            throw new IllegalStateException("Bad stored images: " + json, e);
        }
        return images;
    }

    // Teasers

    /** Replaces the stored teasers of an issue and their version. */
    public void saveTeasers(String customer, int catalog, int version, List<Teaser> teasers) {
        ContentValues v = new ContentValues();
        v.put("customer", customer);
        v.put("catalog", catalog);
        v.put("version", version);
        v.put("teasers", teasersAdapter.toJson(teasers));
        // CONFLICT_REPLACE on the (customer, catalog) key swaps the whole row, so the version
        // always changes together with the teaser list.
        getWritableDatabase().insertWithOnConflict(TEASERS, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored teasers of an issue; empty when there are none. */
    public List<Teaser> getTeasers(String customer, int catalog) {
        try (Cursor c = getReadableDatabase().query(TEASERS, new String[]{"teasers"}, BY_CATALOG, args(customer, catalog),
                null, null, null)) {
            if (c.moveToFirst()) {
                // Moshi returns null for the JSON literal null, which is turned into an empty
                // list.
                List<Teaser> teasers = teasersAdapter.fromJson(c.getString(0));
                return teasers != null ? teasers : Collections.<Teaser>emptyList();
            }
        } catch (IOException e) {
            // An IOException from the adapter means the stored text is malformed JSON, and it is
            // raised unchecked.
            throw new IllegalStateException("Bad stored teasers", e);
        }
        return Collections.emptyList();
    }

    /** The stored teaser version of an issue; 0 when none is stored. */
    public int getTeaserVersion(String customer, int catalog) {
        try (Cursor c = getReadableDatabase().query(TEASERS, new String[]{"version"}, BY_CATALOG, args(customer, catalog),
                null, null, null)) {
            // 0 also means nothing is stored, so a caller comparing versions treats an issue
            // without teasers as version 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    // Template packages

    public void storeTemplatePackage(TemplateManifest manifest) {
        ContentValues v = new ContentValues();
        v.put("customer", manifest.getCustomer());
        v.put("name", manifest.getName());
        v.put("version", manifest.getVersion());
        v.put("url", manifest.getUrl());
        // The (customer, name) key means that storing a manifest again replaces its version and
        // url.
        getWritableDatabase().insertWithOnConflict(TEMPLATE_PACKAGES, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<TemplateManifest> getTemplatePackages() {
        List<TemplateManifest> packages = new ArrayList<>();
        // Columns are read by position, so this order sets the indexes used below: customer 0,
        // name 1, version 2, url 3.
        try (Cursor c = getReadableDatabase().query(TEMPLATE_PACKAGES, new String[]{"customer", "name", "version", "url"},
                null, null, null, null, "customer, name")) {
            while (c.moveToNext()) {
                packages.add(new TemplateManifest(c.getString(0), c.getString(1), c.getString(1), c.getInt(2), c.getString(3)));
            }
        }
        return packages;
    }

    // Download state (DownloadManager)

    /** The status of a catalog's download, or -1 when there is none. */
    public int getDownloadStatus(String customer, int catalog) {
        try (Cursor c = getReadableDatabase().query(DOWNLOADS, new String[]{"status"}, BY_CATALOG, args(customer, catalog),
                null, null, null)) {
            // -1 marks an issue with no download row, so it can't also serve as a real status
            // code.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    public void setDownloadStatus(String customer, int catalog, int status) {
        ContentValues v = new ContentValues();
        v.put("customer", customer);
        v.put("catalog", catalog);
        v.put("status", status);
        // Replacing on the (customer, catalog) key keeps a single status per issue.
        getWritableDatabase().insertWithOnConflict(DOWNLOADS, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** [customer, catalog] of each download with the given status. */
    public List<Object[]> getDownloads(int status) {
        List<Object[]> downloads = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(DOWNLOADS, new String[]{"customer", "catalog"}, "status = ?",
                new String[]{Integer.toString(status)}, null, null, null)) {
            while (c.moveToNext()) {
                // Each entry holds the customer String at index 0 and the catalog Integer at index
                // 1, and callers have to cast them.
                downloads.add(new Object[]{c.getString(0), c.getInt(1)});
            }
        }
        return downloads;
    }
}
