/*
 * Downloads article images on a background thread. Each image is fetched from its url and saved
 * under a key derived from that url. Images whose key already exists in Storage are skipped, so
 * running the task again only fetches the ones still missing. A failed image is logged and the
 * rest continue.
 */
package com.velrotor.reader.base.network;

import android.os.AsyncTask;

import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** Stores the images of articles that are not stored yet, under Image.getFileName(url). */
public class DownloadArticleImagesTask extends AsyncTask<List<Article>, Void, Void> {

    @SafeVarargs
    @Override
    protected final Void doInBackground(List<Article>... lists) {
        Storage storage = Storage.getInstance();
        for (List<Article> articles : lists) {
            for (Article article : articles) {
                for (Image image : article.getImages()) {
                    String url = image.getImageUrl(false);
                    String key = image.getFileName(url);
                    // continue, not break: after cancellation the loops still run to their end but
                    // download nothing more.
                    if (isCancelled() || storage.exists(key)) {
                        continue;
                    }
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // The connection is disconnected in finally even if reading or saving
                        // fails.
                        try (InputStream in = connection.getInputStream()) {
                            storage.save(in, key);
                        } finally {
                            connection.disconnect();
                        }
                    } catch (IOException e) {
                        // The IOException is logged and swallowed, so one bad url does not stop
                        // the other images.
                        L.error("DownloadArticleImagesTask", "Image " + url + " failed: " + e.getMessage(), e);
                    }
                }
            }
        }
        // The task has no result type, so null is the only return value.
        return null;
    }
}
