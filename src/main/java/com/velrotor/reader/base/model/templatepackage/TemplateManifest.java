/*
 * Reads and writes a title's template manifest as a small JSON file in Storage. The path is built
 * from customer and folderId. save() writes the five fields under the same keys that load() reads
 * back. Both sides go through storageName, so a manifest saved for a customer and folderId is
 * found again by load with the same pair.
 */
package com.velrotor.reader.base.model.templatepackage;

import com.velrotor.reader.base.utils.storage.Storage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The template package of a title (customer/folderId): the manifest that DownloadManager stores
 * with an issue, in Storage under templates/customer/folderId/manifest.json, and the row
 * DatabaseHelper keeps for it (customer, name, version, url).
 */
public class TemplateManifest {
    private final String customer;
    private final String folderId;
    private final String name;
    private final int version;
    private final String url;

    public TemplateManifest(String customer, String folderId, String name, int version, String url) {
        this.customer = customer;
        this.folderId = folderId;
        this.name = name;
        this.version = version;
        this.url = url;
    }

    /**
     * For customer "abc" and folderId "7" this gives "templates/abc/7/manifest.json".
     */
    public static String storageName(String customer, String folderId) {
        return "templates/" + customer + "/" + folderId + "/manifest.json";
    }

    /** Reads the stored manifest; FileNotFoundException when the title has none yet. */
    public static TemplateManifest load(String customer, String folderId) throws IOException {
        File file = Storage.getInstance().getFile(storageName(customer, folderId));
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        // The buffer is sized from the file length cast to int, so the whole file is read into
        // memory in one piece.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0, n;
            // read() may return fewer bytes than asked for. The loop keeps reading until the
            // buffer is full, or until read reports no more data.
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
        }
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            // customer and folderId are required, and a missing one makes getString throw. name
            // and url fall back to "" and version to 0 when absent.
            return new TemplateManifest(json.getString("customer"), json.getString("folderId"),
                    json.optString("name"), json.optInt("version"), json.optString("url"));
        } catch (JSONException e) {
            // JSON errors become IOException, so callers handle a bad manifest the same way as an
            // unreadable file.
            throw new IOException("Bad template manifest " + file + ": " + e.getMessage(), e);
        }
    }

    /** Writes this manifest where load() finds it. */
    public void save() throws IOException {
        try {
            // Uses the same keys load() expects.
            JSONObject json = new JSONObject().put("customer", customer).put("folderId", folderId)
                    .put("name", name).put("version", version).put("url", url);
            Storage.getInstance().save(new ByteArrayInputStream(json.toString().getBytes(StandardCharsets.UTF_8)),
                    storageName(customer, folderId));
        } catch (JSONException e) {
            // JSONException here is wrapped so that save() only declares IOException.
            throw new IOException(e);
        }
    }

    public String getCustomer() {
        return customer;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
