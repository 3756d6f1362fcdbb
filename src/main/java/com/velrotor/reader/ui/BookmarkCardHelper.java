/*
 * Fills a bookmark list row from an Article. The title and catalog date are set directly, author
 * and content HTML are parsed on a background queue, and a preview image is chosen from the
 * article's image lists. bind stores the view holder in a field that the private methods read, so
 * the helper always works on the holder from its latest bind. A preview file already stored
 * locally is loaded from disk; otherwise a download task starts for the article while Glide loads
 * the remote URL.
 */
package com.velrotor.reader.ui;

import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.network.DownloadArticleImagesTask;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookmarkCardHelper {

    /**
     * Holds the holder from the latest bind call; bindArticle and its helpers read it here instead
     * of taking it as a parameter.
     */
    private BookmarksContentAdapter.ViewHolder viewHolder;

    private void loadHtmlText(final TextView textView, final String text) {
        // On the serial executor, tasks run one at a time, so a row's author and content parses
        // finish in the order they were started.
        new AsyncTask<Void, Void, Spanned>() {
            @Override
            protected Spanned doInBackground(Void... params) {
                return Html.fromHtml(text);
            }

            @Override
            protected void onPostExecute(Spanned result) {
                // Results longer than 400 characters keep only their first 399.
                if (result.length() > 400) {
                    result = (Spanned) result.subSequence(0, 399);
                }

                if (result.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                    try {
                        textView.setText(result);
                    } catch (Exception e) {
                    }
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void bindArticle(Article article) {
        if (article != null) {
            viewHolder.title.setText(article.getTitle());

            // The date text comes from the article's catalog rather than the article itself.
            viewHolder.date.setText(article.getCatalog().getFormattedDate());
            if (viewHolder.image != null) {
                // getAllImages decides visibility here, but loadArticleImage searches the preview,
                // teaser and article lists and hides the view itself when none of them has an
                // entry.
                if (article.getAllImages().size() > 0) {
                    loadArticleImage(article, viewHolder.image);
                    viewHolder.image.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.image.setVisibility(View.GONE);
                }
            }

            if (viewHolder.author != null) {
                String authorString = article.getAuthor();

                if (authorString != null && authorString.length() > 0) {
                    // The author view is only hidden up front when the string is empty; otherwise
                    // its visibility is decided after parsing.
                    loadHtmlText(viewHolder.author, authorString);
                } else {
                    viewHolder.author.setVisibility(View.GONE);
                }
            }

            if (viewHolder.content != null) {
                // The content is passed as is; if it parses to nothing, the view is hidden.
                loadHtmlText(viewHolder.content, article.getContent());
            }
        }
    }

    private void loadArticleImage(Article article, ImageView imageView) {
        if (imageView != null) {
            Image previewImage = findPreviewImage(article);
            if (previewImage != null) {
                String url = previewImage.getImageUrl(false);

                // The local file path is derived from the preview image's file name for its
                // non-large URL.
                final File file = Storage.getInstance().getFile(previewImage.getFileName(url));
                if (file.exists()) {
                    // An existing file replaces the remote URL with a file URL built from its
                    // absolute path using file_url_format.
                    url = Application.getVR().getFormattedString(R.string.file_url_format, file.getAbsolutePath());
                }
                if (!file.exists()) {
                    DownloadArticleImagesTask downloadArticleImagesTask = new DownloadArticleImagesTask();
                    List<Article> images = new ArrayList<>(1);
                    images.add(article);
                    // The download task receives a one-element list holding the whole article, not
                    // just the chosen image.
                    downloadArticleImagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, images);
                }
                imageView.setVisibility(View.VISIBLE);
                if (imageView instanceof AspectImageView) {
                    ((AspectImageView)imageView).setAspectRatio(previewImage.getWidth(), previewImage.getHeight());
                }

                Glide
                        .with(Application.getAppContext())
                        .load(url)
                        .into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the first entry of the preview images, else of the teaser images, else of the
     * article images, skipping null or empty lists, and returns null when all three are empty.
     */
    private Image findPreviewImage(Article article) {
        Image previewImage = null;
        if (article.getPreviewImages() != null && article.getPreviewImages().size() > 0) {
            previewImage = article.getPreviewImages().get(0);
        }
        if (previewImage == null) {
            if (article.getTeaserImages() != null && article.getTeaserImages().size() > 0) {
                previewImage = article.getTeaserImages().get(0);
            }
        }
        if (previewImage == null) {
            if (article.getArticleImages() != null && article.getArticleImages().size() > 0) {
                previewImage = article.getArticleImages().get(0);
            }
        }
        return previewImage;
    }

    public void bind(Article article, BookmarksContentAdapter.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        bindArticle(article);
    }

}
