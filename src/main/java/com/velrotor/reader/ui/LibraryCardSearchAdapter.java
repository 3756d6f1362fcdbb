/*
 * Presents article search results as cards under sticky headers keyed by catalog id, each header
 * showing that catalog's title. setQuery turns a query string into a list of search terms that the
 * adapter holds. Tapping a card opens DynamicArticleActivity with those terms as highlights, the
 * tapped article's customer, catalog and reference, and the results narrowed to that customer and
 * catalog. Binding fills the title, catalog title, optional subtitle and cover. The HTML
 * description is parsed in the background, then truncated and set once the parse finishes.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LibraryCardSearchAdapter extends RecyclerView.Adapter<LibraryCardSearchAdapter.LibrarySearchViewHolder> implements StickyRecyclerHeadersAdapter<LibraryCardSearchAdapter.LibrarySearchHeaderViewHolder> {

    private static final int descriptionMaxLength = 400;

    /**
     * Rebuilt from scratch by each setQuery call and starts empty; every card tap sends it as the
     * highlights extra.
     */
    private final ArrayList<String> searchTerms = new ArrayList<>();
    
    public List<Article> articles;
    /**
     * Set just before startActivity and reset right after, inside the same click handler, so a tap
     * only returns early while the flag is true.
     */
    private boolean opening = false;
    public Activity activity;

    public LibraryCardSearchAdapter(List<Article> libraryItems, Activity activity) {
        this.articles = libraryItems;
        this.activity = activity;
    }

    private void setHtmlText(final TextView item, final String text) {
        // Parses the HTML off the main thread. SERIAL_EXECUTOR runs these tasks one after another
        // in submission order, and onPostExecute applies each result on the main thread.
        new AsyncTask<Void, Void, Spanned>() {
            @Override
            protected Spanned doInBackground(Void... voids) {
                return Html.fromHtml(text);
            }

            @Override
            protected void onPostExecute(final Spanned input) {
                Spanned text = input;
                // Over the limit, subSequence(0, limit - 1) keeps 399 characters: a 450-character
                // result becomes 399, while a result of exactly 400 is kept whole.
                if (text.length() > descriptionMaxLength) {
                    text = (Spanned) text.subSequence(0, descriptionMaxLength - 1);
                }
                // An empty parse result hides the view rather than showing a blank line. Any
                // exception from setText is swallowed, and the view stays visible.
                if (text.length() > 0) {
                    item.setVisibility(View.VISIBLE);
                    try {
                        item.setText(text);
                    } catch (Exception e) {
                        // ignore
                    }
                } else {
                    item.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Picks the cover from the gallery images first, then the list images, then the first images,
     * and uses index 0 of the first non-empty list. If all three are empty, nothing is loaded and
     * the view is cleared of whatever it showed before.
     */
    private void loadCoverImage(Article article, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Proceeds only when the first entry of getImages() exists and is non-null; otherwise the
        // view is left as it was, without a clear.
        if (article.getImages().size() > 0 && article.getImages().get(0) != null) {
            Image coverImage = null;
            if (article.getGalleryImages() != null && article.getGalleryImages().size() > 0) {
                coverImage = article.getGalleryImages().get(0);
            }
            if (coverImage == null) {
                if (article.getListImages() != null && article.getListImages().size() > 0) {
                    coverImage = article.getListImages().get(0);
                }
            }
            if (coverImage == null) {
                if (article.getFirstImages() != null && article.getFirstImages().size() > 0) {
                    coverImage = article.getFirstImages().get(0);
                }
            }
            if (coverImage != null) {
                // The cover is read from local storage: its storage name is derived from
                // getImageUrl(false), and the absolute file path is formatted into R.string.L0 to
                // form the URL Glide loads.
                String imageFileName = coverImage.getStorageName(coverImage.getImageUrl(false));
                File imageFile = Storage.getInstance().getFile(imageFileName);
                String url = Application.getVR().getFormattedString(R.string.L0, imageFile.getAbsolutePath());
                // The aspect ratio is set before loading so the view can size itself to the
                // image's width and height.
                if (imageView instanceof AspectImageView) {
                    AspectImageView aspectImageView = (AspectImageView) imageView;
                    aspectImageView.setAspectRatio(coverImage.getWidth(), coverImage.getHeight());
                }
                Glide.with(Application.getAppContext()).load(url).into(imageView);
            } else {
                Glide.with(Application.getAppContext()).clear(imageView);
            }
        }
    }

    @Override
    public LibrarySearchHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.q1, parent, false);
        return new LibrarySearchHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(LibrarySearchHeaderViewHolder holder, int position) {
        // The header text comes from the catalog of the article at this position, matching the id
        // returned by getHeaderId.
        final Article article = articles.get(position);
        holder.getHeaderText().setText(article.getCatalog().getTitle());
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal catalog ids share a header id, so they share one catalog-title header.
        return articles.get(position).getCatalogId();
    }

    @Override
    public LibrarySearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p1, parent, false);
        return new LibrarySearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LibrarySearchViewHolder holder, int position) {
        final Article article = this.articles.get(position);
        holder.getTitleText().setText(article.getTitle());
        holder.getSectionText().setText(article.getCatalog().getTitle());
        // The optional views are null-checked because a layout may omit them. Title, section and
        // card view are used unchecked, so R.layout.p1 must contain them.
        if (holder.getCoverImage() != null) {
            // With no images the cover is hidden. With images, loadCoverImage may still find no
            // gallery, list or first image and only clear the view, which stays visible.
            if (article.getImages().size() > 0) {
                loadCoverImage(article, holder.getCoverImage());
                holder.getCoverImage().setVisibility(View.VISIBLE);
            } else {
                holder.getCoverImage().setVisibility(View.GONE);
            }
        }
        if (holder.getSubtitleText() != null) {
            String subtitle = article.getSubtitle();
            if (subtitle != null && subtitle.length() > 0) {
                holder.getSubtitleText().setText(article.getSubtitle());
                holder.getSubtitleText().setVisibility(View.VISIBLE);
            } else {
                holder.getSubtitleText().setVisibility(View.GONE);
            }
        }
        if (holder.getDescriptionText() != null) {
            // Runs asynchronously, so the description appears only after bind has returned.
            setHtmlText(holder.getDescriptionText(), article.getDescription());
        }
        holder.getCardView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opening) {
                    return;
                }
                opening = true;
                Intent intent = new Intent(activity, DynamicArticleActivity.class);
                intent.putExtra("extra_customer", article.getCustomer());
                intent.putExtra("extra_catalog_id", article.getCatalogId());
                intent.putExtra("extra_type", 1);
                // Opens the reader with only the results that share the tapped article's customer
                // and catalog, kept in result order.
                intent.putExtra("extra_articles", filterArticles(article.getCustomer(), article.getCatalogId(), articles));
                intent.putExtra("extra_article_ref", article.getArticleRef());
                intent.putExtra("extra_from_teaser_or_library", true);
                intent.putExtra("extra_highlights", searchTerms);
                intent.putExtra("tagging_source", "Library");
                LibraryCardSearchAdapter.this.activity.startActivity(intent);
                opening = false;
            }
        });
    }

    /**
     * Keeps, in order, the articles whose customer equals the given one and whose catalog id
     * matches. Null or empty input gives an empty list. Each article's getCustomer() is
     * dereferenced, so it must not be null.
     */
    private ArrayList<Article> filterArticles(String customer, int catalogId, List<Article> allArticles) {
        ArrayList<Article> res = new ArrayList<Article>();
        if (allArticles != null && allArticles.size() >  0) {
            for (Article article : allArticles) {
                if (article.getCustomer().equals(customer) && article.getCatalogId() == catalogId) {
                    res.add(article);
                }
            }
        }
        return res;
    }

    @Override
    public int getItemCount() {
        return this.articles.size();
    }

    /**
     * Quoted phrases are collected first, then the rest is split into words. For example, foo "bar
     * baz" qux gives bar baz, then foo and qux. An unbalanced quote, as in say "hi, stays attached
     * to its word as "hi. A null query leaves the terms empty.
     */
    public void setQuery(String query) {
        searchTerms.clear();
        if (query != null) {
            // The lazy .*? stops at the next quote, so "a" "b" yields two phrases, a and b, rather
            // than one phrase spanning both.
            Matcher m = Pattern.compile("\"(.*?)\"").matcher(query);
            while (m.find()) {
                String match = m.group(1);
                searchTerms.add(match);
            }
            // Remove quoted text from query and split into words
            query = query.replaceAll("\"(.*?)\"", "");
            // split(" ") breaks only on single spaces, so tabs stay inside terms. The gap left by
            // a removed phrase yields empty strings, which the next check drops.
            String[] terms = query.split(" ");
            for (String term : terms) {
                if (!TextUtils.isEmpty(term)) {
                    searchTerms.add(term);
                }
            }
        }
    }

    /**
     * Holds the header title view, looked up once when the holder is created.
     */
    public static class LibrarySearchHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView headerText;

        public LibrarySearchHeaderViewHolder(View itemView) {
            super(itemView);
            this.headerText = (TextView) itemView.findViewById(R.id.l2);
        }

        public TextView getHeaderText() {
            return headerText;
        }
    }

    /**
     * Caches the card's views once per holder. findViewById yields null for any id missing from
     * the inflated layout, which is why bind checks the optional views.
     */
    public static class LibrarySearchViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView subtitleText;
        private TextView sectionText;
        private TextView descriptionText;
        private ImageView coverImage;
        private CardView cardView;

        public LibrarySearchViewHolder(View itemView) {
            super(itemView);
            this.coverImage = (ImageView) itemView.findViewById(R.id.m2);
            this.titleText = (TextView) itemView.findViewById(R.id.k2);
            this.descriptionText = (TextView) itemView.findViewById(R.id.V1);
            this.subtitleText = (TextView) itemView.findViewById(R.id.q2);
            this.sectionText = (TextView) itemView.findViewById(R.id.U1);
            this.cardView = (CardView) itemView.findViewById(R.id.j2);
        }

        public CardView getCardView() {
            return cardView;
        }

        public TextView getSectionText() {
            return sectionText;
        }

        public TextView getDescriptionText() {
            return descriptionText;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public ImageView getCoverImage() {
            return coverImage;
        }

        public TextView getSubtitleText() {
            return subtitleText;
        }
    }

}
