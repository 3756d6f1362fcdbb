/*
 * Shows a stored catalog's articles as one text row each and opens the tapped article in
 * DynamicArticleActivity. The catalog is looked up from the intent extras. The articles list and
 * the titles list are built in the same order, so a row's position indexes both.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import java.util.ArrayList;
import java.util.List;

/** The article list of a stored catalog (extra_customer, extra_catalog_id); an article opens in DynamicArticleActivity. */
public class ArticlesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra_catalog_id reads as 0; when no catalog matches, the screen closes before
        // any layout is set.
        final Catalog catalog = DatabaseHelper.getInstance().getCatalog(getIntent().getStringExtra("extra_customer"),
                getIntent().getIntExtra("extra_catalog_id", 0));
        if (catalog == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_catalog_list);
        setTitle(catalog.getTitle());
        final List<Article> articles = DatabaseHelper.getInstance().searchArticles("", catalog);
        List<String> titles = new ArrayList<>();
        for (Article article : articles) {
            // Each row is the article_list_item string filled with the page number first and the
            // title second.
            titles.add(getString(R.string.article_list_item, article.getPageNumber(), article.getTitle()));
        }
        GridView list = findViewById(R.id.catalog_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, DynamicArticleActivity.class);
            intent.putExtra("extra_customer", catalog.getCustomer());
            intent.putExtra("extra_catalog_id", catalog.getCatalogId());
            intent.putExtra("extra_type", 1);
            // The position comes from the titles adapter, which was filled in step with articles,
            // so it picks the tapped article's reference id.
            intent.putExtra("extra_article_ref", articles.get(position).getRefId());
            intent.putExtra("tagging_source", "Articles");
            // The article viewer is started for a result under the kiosk's article request code,
            // so KioskActivity's code can tell this request apart from others.
            startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE);
        });
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }
}
