/*
 * Pages through cover images, one page per owned title, in the order of the owned-title list. For
 * each page, the adapter finds the provisional item whose customer equals that title, loads its
 * cover with Glide and attaches a CoverClickListener. On a click, items marked as from titles open
 * the brand kiosk activity. Other items load their catalog from the database in the background,
 * and then either open the spread, show a new-version prompt, or hand the item to the activity's
 * open method. Choosing to download in that prompt deletes the catalog and, on success, runs the
 * click again.
 */
package com.ixvelia.wype.ui.kiosk.frontpage.viewpager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.ixvelia.wype.R;
import com.ixvelia.wype.ui.kiosk.brand.IxveliaBrandKioskActivity;
import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.android.SystemUtil;
import com.velrotor.reader.ui.KioskActivity;

import java.util.ArrayList;

public class IxveliaFrontPageViewpagerAdapter extends PagerAdapter {

    Context context;
    /**
     * Lookup table only; the page count comes from ownedTitles.
     */
    ArrayList<ProvisionalKt.ProvisionalItem> provisionals;
    LayoutInflater inflater;
    ArrayList<String> ownedTitles;
    BaseActivity mActivity;
    boolean isLandscape;

    public IxveliaFrontPageViewpagerAdapter(Context context, ArrayList<String> ownedTitles, ArrayList<ProvisionalKt.ProvisionalItem> provisionals, BaseActivity activity, boolean isLandscape) {
        this.context = context;
        this.provisionals = provisionals;
        this.ownedTitles = ownedTitles;
        this.mActivity = activity;
        this.isLandscape = isLandscape;
    }

    @Override
    public int getCount() {
        // A title with no matching provisional still gets a page, which is left blank and cannot
        // be clicked.
        return ownedTitles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root view as the page key, so this cast expects
        // that root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    /**
     * Linear search by customer; with duplicates the first match wins, and null means no match.
     */
    private ProvisionalKt.ProvisionalItem findProvisionalFromTitle(String title) {

        for (ProvisionalKt.ProvisionalItem item : provisionals) {
            if (item.getCustomer().equals(title))
                return item;
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView;

        // The inflater is fetched on each call and kept in the field.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, so it is added exactly once by addView below and the same
        // view can be returned as the key.
        itemView = inflater.inflate(R.layout.ixvelia_frontpage_viewpager_element, container, false);
        LinearLayout mainLayout = itemView.findViewById(R.id.frontpage_viewpager_linearlayout);

        ImageView picture = itemView.findViewById(R.id.frontpage_viewpager_image);

        //Get the title of the element on position and find in provisionals of the same title
        ProvisionalKt.ProvisionalItem provisional = findProvisionalFromTitle(ownedTitles.get(position));


        if(provisional != null) {
            String coverUrl = provisional.getCoverImageUrl();

            Glide.with(context).load(coverUrl).into(picture);

            // No badge view is passed, so the badge update in the new-version prompt is skipped
            // for these pages.
            picture.setOnClickListener(new CoverClickListener(mActivity, provisional, null));
        }

        //Add viewpager_element to the viewpager
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this position.
        container.removeView((LinearLayout) object);
    }

    /**
     * Carries the activity, the item and an optional badge view; the static accessors at the
     * bottom give the anonymous tasks and dialog listeners access to these fields.
     */
    public static class CoverClickListener implements View.OnClickListener {

        private final BaseActivity mActivity;
        private final ProvisionalKt.ProvisionalItem mProvisional;
        private final View mNewBadge;

        public CoverClickListener(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, View newBadge) {
            mProvisional = provisional;
            mActivity = activity;
            mNewBadge = newBadge;
        }

        /**
         * A catalog counts as outdated only if its stored version is positive and below the item's
         * spread version. Example: 3 vs 5 gives true; 5 vs 5 or 0 vs 5 gives false.
         */
        private boolean isNewVersion(Catalog catalog) {
            final int version = catalog.getVersion();
            return version > 0 && version < mProvisional.getSpreadVersion();
        }

        /**
         * Deletes in the background; on success, onClick(null) runs the whole open flow again. On
         * failure, a toast shows the formatted error with the catalog title.
         */
        protected void executeDeleteCatalogTask(final Catalog catalog) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return new DownloadManager().deleteCatalog(catalog);
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    if (success) {
                        onClick(null);
                    } else {
                        final String error = Application.getVR().getFormattedString(R.string.error_deleting_catalog, catalog.getTitle());
                        Toast.makeText(getActivity(CoverClickListener.this), error, Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }

        @Override
        public void onClick(View v) {
            // The customer is saved under SELECTED_CUSTOMER and also passed as "customer/folderId"
            // (for example "c/12"), the single element of the extra_titles array, with request
            // code 7001.
            if (mProvisional.isFromTitles()) {
                final Intent intent = new Intent(mActivity, IxveliaBrandKioskActivity.class);
                ReaderPreferenceUtilities.putString("SELECTED_CUSTOMER", mProvisional.getCustomer());
                intent.putExtra("extra_titles", new String[]{mProvisional.getCustomer() + "/" + mProvisional.getFolderId()});
                mActivity.startActivityForResult(intent, 7001);
            } else {
                // A new task is built on each click because an AsyncTask instance can run only
                // once.
                getLoadCatalogTask().execute();
            }
        }
        /**
         * Download hides the badge and deletes the catalog. Keep and cancel both open the existing
         * copy. dismiss() does not fire the cancel listener, so Keep opens the copy only once;
         * touching outside cancels the dialog and opens it through onCancel.
         */
        protected void showNewVersionDownloadPrompt(final Catalog catalog) {
            final VolatileResources vr = Application.getVR();
            final AlertDialog d = new AlertDialog.Builder(mActivity).create();
            d.setTitle(vr.getString(R.string.new_version_download_prompt_title));
            d.setMessage(vr.getString(R.string.new_version_download_prompt_message));
            d.setCanceledOnTouchOutside(true);

            d.setButton(AlertDialog.BUTTON_POSITIVE, vr.getString(R.string.download_new), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mProvisional.setShowNewBadge(false);
                    if (mNewBadge != null)
                        mNewBadge.setVisibility(mProvisional.getShowNewBadge() ? View.VISIBLE : View.GONE);
                    executeDeleteCatalogTask(catalog);
                }
            });
            d.setButton(AlertDialog.BUTTON_NEGATIVE, vr.getString(R.string.keep), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity(CoverClickListener.this).open(mProvisional, null, false, 0);
                }
            });
            d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getActivity(CoverClickListener.this).open(mProvisional, null, false, 0);
                }
            });
            d.show();
        }

        protected AsyncTask<Void, Void, Catalog> getLoadCatalogTask() {
            return new AsyncTask<Void, Void, Catalog>() {
                // Set on the background thread and read in onPostExecute on the UI thread, after
                // doInBackground has finished.
                public boolean mPagesExists;

                @Override
                protected Catalog doInBackground(Void... params) {
                    // Looks the catalog up by the item's customer and catalog values; a missing
                    // row yields null.
                    Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(getProvisional(CoverClickListener.this).getCustomer(), getProvisional(CoverClickListener.this).getCatalog());
                    mPagesExists = catalog != null && catalog.hasPages();
                    return catalog;
                }

                @Override
                protected void onPostExecute(Catalog catalog) {
                    if (mPagesExists) {
                        // The prompt appears only when the resource flag is on and the stored
                        // catalog is older than the item's spread version.
                        if (Application.getVR().getBoolean(R.bool.use_new_version_download_prompt) && isNewVersionOf(CoverClickListener.this, catalog)) {
                            showNewVersionDownloadPrompt(catalog);
                        } else {
                            SpreadActivity.startSpreadActivity(getActivity(CoverClickListener.this), catalog, getProvisional(CoverClickListener.this), 0, KioskActivity.RC_VIEW_SPREAD);
                            if (SystemUtil.shouldFinishOnOpen()) {
                                getActivity(CoverClickListener.this).finish();
                            }
                            getActivity(CoverClickListener.this).setSpinnerState(false);
                        }
                    } else {
                        // A missing catalog or one without pages is handed to the activity's open
                        // method.
                        getActivity(CoverClickListener.this).open(getProvisional(CoverClickListener.this), null, false, 0);
                    }
                }

                @Override
                protected void onPreExecute() {
                    getActivity(CoverClickListener.this).setSpinnerState(true);
                }
            };
        }

        /**
         * Static accessors through which the anonymous task and dialog listeners reach the
         * listener's private members.
         */
        static boolean isNewVersionOf(CoverClickListener listener, final Catalog catalog) {
            return listener.isNewVersion(catalog);
        }

        static View getNewBadge(CoverClickListener listener) {
            return listener.mNewBadge;
        }

        static BaseActivity getActivity(CoverClickListener listener) {
            return listener.mActivity;
        }

        static ProvisionalKt.ProvisionalItem getProvisional(CoverClickListener listener) {
            return listener.mProvisional;
        }
    }

}
