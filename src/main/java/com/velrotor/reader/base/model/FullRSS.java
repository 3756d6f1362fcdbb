package com.velrotor.reader.base.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.R;
import com.velrotor.reader.base.parser.FullRSSParser;
import com.velrotor.reader.base.utils.storage.Storage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * An RSS item of the app's full-RSS feed (string full_rss_url), with its stored HTML and image and
 * its read state (kept in SharedPreferences "rss_read").
 */
public class FullRSS extends RSSItem {

    private static final String READ_PREFS = "rss_read";
    private static final String READ_KEY = "read_guids";

    /** The pixel size of the item's image; 0 when the feed does not give it. */
    public static class ImageSize implements java.io.Serializable {
        public final int width;
        public final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Null until hasChanged() first runs; kept per object, not shared between copies of an item.
     */
    private Boolean lastReadState;

    public FullRSS(String guid, String url, String title, String category, String source, String imageUrl,
                   int imageWidth, int imageHeight, String dateString, String dateTime, String publicationDate,
                   String html) {
        super(guid, url, title, category, source, imageUrl, imageWidth, imageHeight, dateString, dateTime,
                publicationDate, html);
    }

    /** A parser for the app's feed. */
    public static FullRSSParser getParser() {
        return new FullRSSParser(Application.getVR().getString(R.string.full_rss_url));
    }

    /** Added to the preference key of the feed's last download, so each feed address has its own. */
    public static String getKeySuffix() {
        // The URL's hashCode in hex, e.g. a hash of 255 gives "ff"; a negative hash gives eight
        // hex digits. Addresses with the same hash share one key.
        return Integer.toHexString(Application.getVR().getString(R.string.full_rss_url).hashCode());
    }

    /** Stores the HTML and the image of each of the parser's items, for reading offline. */
    public static void save(FullRSSParser parser) throws IOException {
        Storage storage = Storage.getInstance();
        for (FullRSS item : parser.getItems()) {
            // A null HTML is stored as an empty file, so every item gets a stored HTML file.
            String html = item.getHtml() != null ? item.getHtml() : "";
            // Written on every call, replacing the item's earlier HTML. The image, in contrast, is
            // fetched only when not stored yet.
            storage.save(new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)), item.getStorageKey());
            String imageUrl = item.getImageUrl();
            // Images are keyed by URL, so an image that several items share is downloaded once.
            if (imageUrl != null && !imageUrl.isEmpty() && !storage.exists(item.getImageStorageKey(imageUrl))) {
                // A malformed URL throws before the try, which leaves save() and skips the
                // remaining items.
                HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    storage.save(in, item.getImageStorageKey(imageUrl));
                } catch (IOException e) {
                    // The image stays remote; the HTML is stored all the same.
                } finally {
                    // In finally, so the connection is released whether the read worked or not.
                    connection.disconnect();
                }
            }
        }
    }

    /** The same as save(), for callers that don't handle IOException: a failure stores less. */
    public static void storeItems(FullRSSParser parser) {
        // Items before the failing one stay stored; later ones are not stored.
        try {
            save(parser);
        } catch (IOException e) {
            com.velrotor.reader.base.utils.L.error("FullRSS", "Storing RSS items failed: " + e.getMessage(), e);
        }
    }

    public ImageSize getImageSize() {
        return new ImageSize(imageWidth, imageHeight);
    }

    /** The Storage key of the item's HTML. */
    public String getStorageKey() {
        // Keyed by the guid's hash, e.g. a hash of 26 gives rss/1a.html. A null guid throws
        // NullPointerException.
        return "rss/" + Integer.toHexString(guid.hashCode()) + ".html";
    }

    public String getFileName() {
        return getStorageKey();
    }

    public String getImageStorageKey(String imageUrl) {
        // The URL's hash in hex under rss/images/, with no file extension kept.
        return "rss/images/" + Integer.toHexString(imageUrl.hashCode());
    }

    private static SharedPreferences readPrefs() {
        return Application.getAppContext().getSharedPreferences(READ_PREFS, Context.MODE_PRIVATE);
    }

    public boolean isRead() {
        return readPrefs().getStringSet(READ_KEY, new HashSet<String>()).contains(guid);
    }

    public void markAsRead() {
        // Copied, because the set that getStringSet returns must not be modified in place.
        Set<String> read = new HashSet<>(readPrefs().getStringSet(READ_KEY, new HashSet<String>()));
        // Nothing is written when the guid is already in the set.
        if (read.add(guid)) {
            // apply() writes to disk in the background, but isRead() sees the new set at once.
            readPrefs().edit().putStringSet(READ_KEY, read).apply();
        }
    }

    /** Seeing the item's full text counts as reading it. */
    public void trackView() {
        markAsRead();
    }

    /** Whether the read state differs from the one this call saw last (the first call counts as a change). */
    public boolean hasChanged() {
        boolean read = isRead();
        // The first call on an object always reports a change.
        boolean changed = lastReadState == null || lastReadState != read;
        lastReadState = read;
        return changed;
    }
}
