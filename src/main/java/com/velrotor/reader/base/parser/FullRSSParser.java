/*
 * Downloads an RSS feed, keeps a copy in Storage and reads its items into FullRSS objects with a
 * namespace-aware pull parser. parse() always reads from the stored copy, so online and offline
 * reads go through the same path, and the result is cached for getItems. The static
 * parse(InputStream) walks the document and hands each item element to readItem, which collects
 * the fields and converts the publication date.
 */
package com.velrotor.reader.base.parser;

import android.util.Xml;

import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.storage.Storage;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads an RSS 2.0 feed into FullRSS items: guid, link, title, category, source, pubDate (RFC 822),
 * media:content (url, width, height) and description (the item's HTML).
 */
public class FullRSSParser {

    /**
     * Media RSS namespace. Elements in it are matched by namespace plus local name, so whatever
     * prefix the feed uses still matches.
     */
    private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";

    private final String url;
    private List<FullRSS> items;

    public FullRSSParser(String url) {
        this.url = url;
    }

    /**
     * Downloads, stores and reads the feed, in the feed's order. Offline, the feed stored by the
     * last download is read instead.
     */
    public List<FullRSS> parse() throws IOException {
        Storage storage = Storage.getInstance();
        // The key comes from the URL's hash code in hex, so each feed URL maps to one stored file,
        // and each later download overwrites it.
        String key = "rss/feed_" + Integer.toHexString(url.hashCode()) + ".xml";
        // Downloads when online, and also when offline with nothing stored, so a first offline
        // read surfaces the connection's own error rather than a missing file.
        if (NetworksUtility.isConnected() || !storage.exists(key)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 stops the download before anything is saved, so the
                // copy from the last good download stays in place.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("RSS feed " + url + " answered " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream()) {
                    storage.save(in, key);
                }
            } finally {
                connection.disconnect();
            }
        }
        try (InputStream in = new FileInputStream(storage.getFile(key))) {
            items = parse(in);
        }
        return items;
    }

    /** The items of the last parse; the feed is read on first use. */
    public List<FullRSS> getItems() throws IOException {
        if (items == null) {
            parse();
        }
        return items;
    }

    /** Reads a feed from a stream. */
    public static List<FullRSS> parse(InputStream in) throws IOException {
        List<FullRSS> result = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces processed, getName returns local names, so "media:content" arrives
            // as "content" and getNamespace gives its namespace.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    result.add(readItem(parser));
                }
            }
        } catch (XmlPullParserException e) {
            // Pull-parser errors, including nextText hitting child tags inside a field, are
            // rethrown as IOException, so callers handle only one exception type.
            throw new IOException("Malformed RSS: " + e.getMessage(), e);
        }
        return result;
    }

    private static FullRSS readItem(XmlPullParser parser) throws IOException, XmlPullParserException {
        String guid = null, link = null, title = null, category = null, source = null, pubDate = null, html = null;
        String imageUrl = null;
        int imageWidth = 0, imageHeight = 0;
        int event;
        while (!((event = parser.next()) == XmlPullParser.END_TAG && "item".equals(parser.getName()))) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("RSS ends inside an item");
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Each media content or thumbnail overwrites the previous one, so the last one in the
            // item wins. A missing width or height becomes 0.
            if (MEDIA_NS.equals(parser.getNamespace())) {
                if ("content".equals(name) || "thumbnail".equals(name)) {
                    imageUrl = parser.getAttributeValue(null, "url");
                    imageWidth = toInt(parser.getAttributeValue(null, "width"));
                    imageHeight = toInt(parser.getAttributeValue(null, "height"));
                }
                continue;
            }
            switch (name) {
                case "guid": guid = parser.nextText().trim(); break;
                case "link": link = parser.nextText().trim(); break;
                case "title": title = parser.nextText().trim(); break;
                case "category": category = parser.nextText().trim(); break;
                case "source": source = parser.nextText().trim(); break;
                case "pubDate": pubDate = parser.nextText().trim(); break;
                // Not trimmed, since it is HTML. nextText accepts only text, so CDATA works but
                // unescaped child tags throw.
                case "description": html = parser.nextText(); break;
                case "enclosure":
                    // An enclosure sets the image only when no media element came before it; a
                    // media element after it still replaces it.
                    if (imageUrl == null) {
                        imageUrl = parser.getAttributeValue(null, "url");
                    }
                    break;
                default: break;
            }
        }
        String dateTime = null, publicationDate = null;
        if (pubDate != null) {
            try {
                // Locale.US lets English day and month names parse on any device. The offset in
                // the text is applied, and both formatted strings use the device's default time
                // zone.
                Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(pubDate);
                dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
                publicationDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
            } catch (ParseException e) {
                // The item keeps its date text only.
            }
        }
        return new FullRSS(guid != null ? guid : link, link, title, category, source, imageUrl, imageWidth,
                imageHeight, pubDate, dateTime, publicationDate, html);
    }

    private static int toInt(String value) {
        try {
            // Padding is trimmed, so " 640" gives 640; null or non-numeric text gives 0.
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
