/*
 * Lists each section of a stored catalog once and, on a tap, returns the page where that section
 * first appears in the article order. The sections and pages lists are filled in step, so a row
 * position indexes both.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of a stored catalog (extra_customer, extra_catalog_id), each at the first page
 * holding one of its articles; a tap returns that page to the reader.
 */
public class SectionsOverviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Catalog catalog = DatabaseHelper.getInstance().getCatalog(getIntent().getStringExtra("extra_customer"),
                getIntent().getIntExtra("extra_catalog_id", 0));
        if (catalog == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_catalog_list);
        setTitle(catalog.getTitle());
        List<String> sections = new ArrayList<>();
        final List<Integer> pages = new ArrayList<>();
        for (Article article : DatabaseHelper.getInstance().searchArticles("", catalog)) {
            // Only the first article seen for a section sets its page. Articles News p2, Sport p5
            // and News p7 give the sections News and Sport with pages 2 and 5. The page is
            // therefore the first one in the order the search returns.
            if (!sections.contains(article.getSection())) {
                sections.add(article.getSection());
                pages.add(article.getPageNumber());
            }
        }
        GridView list = findViewById(R.id.catalog_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sections));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The page goes back under SpreadActivity.EXTRA_PAGE, the same key the pages overview
            // uses, and the screen closes.
            setResult(RESULT_OK, new Intent().putExtra(SpreadActivity.EXTRA_PAGE, pages.get(position)));
            finish();
        });
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }
}
