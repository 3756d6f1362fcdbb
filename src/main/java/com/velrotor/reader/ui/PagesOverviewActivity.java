/*
 * Shows every page of a stored catalog as a downscaled image in an auto-fitting grid and returns
 * the tapped page number to the caller. The adapter maps grid positions, which start at 0, to page
 * numbers, which start at 1. It uses that mapping for the item, its id, the image path and the
 * result.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

/** Small images of a stored catalog's pages (extra_customer, extra_catalog_id); a tap returns the page to the reader. */
public class PagesOverviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Catalog catalog = DatabaseHelper.getInstance().getCatalog(getIntent().getStringExtra("extra_customer"),
                getIntent().getIntExtra("extra_catalog_id", 0));
        if (catalog == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_catalog_list);
        setTitle(catalog.getTitle());
        final int height = getResources().getDimensionPixelSize(R.dimen.page_thumb_height);
        GridView grid = findViewById(R.id.catalog_list);
        grid.setNumColumns(GridView.AUTO_FIT);
        // Each column is two thirds of the thumbnail height, which makes a portrait 2:3 cell. A
        // 300 px height gives 200 px columns, and AUTO_FIT fits as many columns as the width
        // allows.
        grid.setColumnWidth(height * 2 / 3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return catalog.getPageCount();
            }

            @Override
            public Object getItem(int position) {
                return position + 1;
            }

            @Override
            public long getItemId(int position) {
                return position + 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused as it is, and its layout params and bitmap are reset
                // below for the new page.
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The file is decoded at a quarter of its width and height, one sixteenth of the
                // pixels, which keeps each small image's memory low.
                options.inSampleSize = 4;
                image.setImageBitmap(BitmapFactory.decodeFile(catalog.getPagePath(position + 1), options));
                return image;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // The caller reads the page from SpreadActivity.EXTRA_PAGE. Pressing Back instead
            // leaves the result cancelled.
            setResult(RESULT_OK, new Intent().putExtra(SpreadActivity.EXTRA_PAGE, position + 1));
            finish();
        });
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getComponent(getApplication()).inject(this);
    }
}
