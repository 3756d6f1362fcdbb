package com.velrotor.reader;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.BookmarksContentAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * An article of a stored catalog, found by its ref (extra_article_ref), paged among the articles
 * passed in extra_articles or else all of the catalog's. The words of extra_highlights are
 * marked. Opened from a teaser or the library, its menu opens the article's page in the reader;
 * while the bookmarks feature is on, its menu saves or removes the article. The images open the
 * gallery.
 */
public class DynamicArticleActivity extends DynamicActivity {

    public static final String EXTRA_CUSTOMER = "extra_customer";
    public static final String EXTRA_CATALOG_ID = "extra_catalog_id";
    public static final String EXTRA_ARTICLE_REF = "extra_article_ref";
    public static final String EXTRA_ARTICLES = "extra_articles";
    public static final String EXTRA_HIGHLIGHTS = "extra_highlights";
    public static final String EXTRA_FROM_TEASER_OR_LIBRARY = "extra_from_teaser_or_library";

    private Catalog catalog;
    private List<Article> articles = new ArrayList<>();
    private List<String> highlights;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        pager = findViewById(R.id.pager);
        bind(getIntent());
    }

    /** With FLAG_ACTIVITY_REORDER_TO_FRONT a running article screen gets the next article here. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        bind(intent);
    }

    @SuppressWarnings("unchecked")
    private void bind(Intent intent) {
        String customer = intent.getStringExtra(EXTRA_CUSTOMER);
        int catalogId = intent.getIntExtra(EXTRA_CATALOG_ID, 0);
        String ref = intent.getStringExtra(EXTRA_ARTICLE_REF);
        DatabaseHelper db = DatabaseHelper.getInstance();
        catalog = db.getCatalog(customer, catalogId);
        List<Article> passed = (List<Article>) intent.getSerializableExtra(EXTRA_ARTICLES);
        articles = passed != null ? passed : catalog != null ? db.searchArticles("", catalog) : new ArrayList<Article>();
        highlights = (List<String>) intent.getSerializableExtra(EXTRA_HIGHLIGHTS);
        if (catalog == null || articles.isEmpty()) {
            finish();
            return;
        }
        setTitle(catalog.getTitle());
        TrackingUtilities.INSTANCE.trackScreenView("Article " + ref + " from " + intent.getStringExtra("tagging_source"));
        pager.setAdapter(new ArticlesAdapter());
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getRefId().equals(ref)) {
                pager.setCurrentItem(i, false);
            }
        }
        invalidateOptionsMenu();
    }

    public Article getCurrentArticle() {
        return articles.get(pager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().getBooleanExtra(EXTRA_FROM_TEASER_OR_LIBRARY, false)) {
            menu.add(Menu.NONE, R.id.menu_pages, Menu.NONE, R.string.menu_show_page);
        }
        if (appResources.getBoolean(R.bool.bookmarks)) {
            menu.add(Menu.NONE, R.id.menu_bookmark, Menu.NONE, R.string.menu_bookmark).setCheckable(true);
        }
        return true;
    }

    private String bookmarkKey() {
        Article article = getCurrentArticle();
        return article.getCustomer() + "/" + article.getCatalogId() + "/" + article.getRefId();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem bookmark = menu.findItem(R.id.menu_bookmark);
        if (bookmark != null && !articles.isEmpty()) {
            bookmark.setChecked(BookmarksContentAdapter.bookmarkKeys(this).contains(bookmarkKey()));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_pages) {
            SpreadActivity.openCatalog(this, catalog, getCurrentArticle().getPageNumber(), null);
            return true;
        }
        if (item.getItemId() == R.id.menu_bookmark) {
            // Saves the shown article, or removes it when it is saved already.
            Set<String> keys = BookmarksContentAdapter.bookmarkKeys(this);
            if (!keys.remove(bookmarkKey())) {
                keys.add(bookmarkKey());
            }
            getSharedPreferences(BookmarksContentAdapter.PREFS, MODE_PRIVATE).edit()
                    .putStringSet(BookmarksContentAdapter.KEY, keys).apply();
            item.setChecked(keys.contains(bookmarkKey()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private CharSequence highlight(CharSequence text) {
        if (highlights == null || highlights.isEmpty()) {
            return text;
        }
        Spannable spannable = new SpannableString(text);
        String lower = text.toString().toLowerCase(Locale.ROOT);
        for (String word : highlights) {
            String term = word.toLowerCase(Locale.ROOT);
            for (int at = term.isEmpty() ? -1 : lower.indexOf(term); at >= 0; at = lower.indexOf(term, at + term.length())) {
                spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), at,
                        at + term.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }

    private class ArticlesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Article article = articles.get(position);
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.article_page, container, false);
            ((TextView) view.findViewById(R.id.article_section)).setText(article.getSection());
            TextView title = view.findViewById(R.id.article_title);
            title.setText(highlight(article.getTitle()));
            title.setTypeface(Typeface.DEFAULT_BOLD);
            ((TextView) view.findViewById(R.id.article_author)).setText(article.getAuthor());
            ((TextView) view.findViewById(R.id.article_body)).setText(highlight(Html.fromHtml(
                    article.getContent() != null ? article.getContent() : "")));
            ImageView image = view.findViewById(R.id.article_image);
            if (article.getImages().isEmpty()) {
                image.setVisibility(View.GONE);
            } else {
                Glide.with(image).load(article.getImages().get(0).getUrl()).into(image);
                image.setOnClickListener(v -> {
                    Intent intent = new Intent(DynamicArticleActivity.this, ImageGalleryActivity.class);
                    intent.putExtra(EXTRA_CUSTOMER, article.getCustomer());
                    intent.putExtra(EXTRA_CATALOG_ID, article.getCatalogId());
                    intent.putExtra(EXTRA_ARTICLE_REF, article.getRefId());
                    startActivity(intent);
                });
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
