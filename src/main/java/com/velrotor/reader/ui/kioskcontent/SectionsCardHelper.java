/*
 * Fills a horizontal RecyclerView inside a front-page card with the section front pages of one
 * provisional item, and opens the chosen page when its image is tapped. bindRecycler attaches a
 * layout manager, a single divider decoration and a new SectionsAdapter, and the adapter binds
 * each page's highest-resolution image with a click listener. On a click the item's catalog is
 * read from the database on a background thread. Then, on the main thread, the page opens in
 * SpreadActivity when that catalog exists and is downloaded, or through the activity's open method
 * otherwise. Every adapter and listener created here shares the activity and item given to the
 * constructor.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalImage;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage;
import com.velrotor.reader.base.utils.android.SystemUtil;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

public class SectionsCardHelper {

    private BaseActivity activity;
    /**
     * Supplies the front pages and the customer and catalog keys used on a click, and is passed
     * whole to the spread screen.
     */
    private ProvisionalKt.ProvisionalItem item;
    /**
     * Replaced by a new horizontal manager on every bindRecycler call, so each bound holder gets
     * its own.
     */
    private LinearLayoutManager layoutManager;

    public SectionsCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Holders are recycled, so this may run many times on the same RecyclerView, and each call
     * swaps in a new adapter over the item's current pages.
     */
    public void bindRecycler(FrontPageCardViewHolder vh) {
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        vh.recyclerView.setLayoutManager(layoutManager);
        // Only the first bind adds the divider, because adding one per bind would stack dividers
        // on a recycled RecyclerView.
        if (vh.recyclerView.getItemDecorationCount() == 0) {
            vh.recyclerView.addItemDecoration(new DividerItemDecoration(Application.getAppContext(), LinearLayoutManager.HORIZONTAL));
        }
        List<ProvisionalSectionFrontPage> pages = item.getFrontPages();
        vh.recyclerView.setAdapter(new SectionsAdapter(pages));
    }

    class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.ViewHolder> {

        private final List<ProvisionalSectionFrontPage> pages;

        /**
         * With the flag false the first page is skipped, so the list must hold at least one page,
         * since subList(1, size) needs size of at least 1. For example, four pages become the
         * three at indexes 1 to 3.
         */
        public SectionsAdapter(List<ProvisionalSectionFrontPage> pages) {
            if (ContextHolder.Companion.getInstance().getVolatileResources().getBoolean(R.bool.show_first_section_front_page)) {
                this.pages = pages;
            } else {
                this.pages = pages.subList(1, pages.size());
            }

            // Item ids come from page numbers in getItemId, so the page numbers in one list must
            // be distinct for stable ids to hold.
            setHasStableIds(true);

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ProvisionalSectionFrontPage page = pages.get(position);
            // Only the largest image of a page is shown, and its width and height set the view's
            // aspect ratio before Glide loads it, so the cell is sized before the bitmap arrives.
            ProvisionalImage image = page.findImageWithHighestResolution();
            if (image != null) {
                holder.image.setAspectRatio(image.getWidth(), image.getHeight());
                Glide.with(Application.getAppContext()).load(image.getUrl()).into(holder.image);
                // A lone page drops the item padding so its image fills the cell.
                if (pages.size() == 1) {
                    holder.image.setPadding(0, 0, 0, 0);
                }
                //set click
                holder.image.setOnClickListener(createClickListener(page));

            } else {
                // A recycled holder would otherwise keep the previous page's image and open the
                // previous page on a tap, so both the load and the listener are cleared.
                Glide.with(Application.getAppContext()).clear(holder.image);
                holder.image.setOnClickListener(null);
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_front_page_item, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Each listener captures its own page, so a tap opens that page's number even after the
         * holder is rebound.
         */
        private View.OnClickListener createClickListener(final ProvisionalSectionFrontPage page) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (page != null) {
                        // The spinner is switched on before the database lookup starts, so the
                        // user sees progress while the catalog is read.
                        activity.setSpinnerState(true);
                        new AsyncTask<Void, Void, Catalog>() {

                            public boolean isSpreadCatalog;

                            @Override
                            protected Catalog doInBackground(Void... params) {
                                // The catalog is read off the main thread, and the result and the
                                // flag set here are both read in onPostExecute on the main thread.
                                Catalog catalog = DatabaseHelper.getInstance().getCatalog(item.getCustomer(), item.getCatalog());
                                // A missing catalog and one not yet downloaded are treated alike:
                                // both take the open branch below.
                                isSpreadCatalog = catalog != null && catalog.isDownloaded();
                                return catalog;
                            }

                            @Override
                            protected void onPostExecute(Catalog catalog) {
                                if (isSpreadCatalog) {
                                    Intent intent = new Intent(activity, SpreadActivity.class);
                                    // An existing SpreadActivity in the task is brought to the
                                    // front rather than stacked again, and the extras tell it the
                                    // catalog, the item and the page to start on.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intent.putExtra("com.velrotor.reader.catalog", catalog);
                                    intent.putExtra("com.velrotor.reader.provisional", item);
                                    intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", page.getPageNumber());
                                    activity.startActivity(intent);
                                    // On pre-Lollipop systems the current screen is also finished,
                                    // so back does not return to it.
                                    if (SystemUtil.isPreLollipop()) {
                                        activity.finish();
                                    }
                                } else {
                                    // Without a downloaded catalog, opening is left to the
                                    // activity, with the same target page number.
                                    activity.open(item, null, false, page.getPageNumber());
                                }
                            }
                        }.execute();
                    }


                }
            };
        }


        @Override
        public int getItemCount() {
            return pages.size();
        }

        @Override
        public long getItemId(int position) {
            // The page number doubles as the stable id, so a page keeps its id when the list is
            // rebound.
            ProvisionalSectionFrontPage item = pages.get(position);
            return item.getPageNumber();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public AspectImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                // The layout's image must be an AspectImageView, because binding sets its aspect
                // ratio.
                this.image = (AspectImageView) itemView.findViewById(R.id.section_front_page_image);
            }
        }
    }

}
