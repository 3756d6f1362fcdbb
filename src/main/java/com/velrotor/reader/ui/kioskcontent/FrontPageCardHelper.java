/*
 * Binds a front-page card for one provisional catalog and handles what a tap on it does.
 * setupCardView fills the cover, title, date, new badge and optional articles button, and attaches
 * a CoverClickListener and an ArticlesClickListener. A cover tap either opens a title grid, or
 * looks up a stored catalog on a background thread. It then opens that catalog, offers an update,
 * offers a replacing download or hands the item to activity.open. Background steps use AsyncTask
 * or an RxJava Single, and their results are handled on the main thread, where the activity's
 * spinner is switched on and off.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalImage;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalReplace;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.android.SystemUtil;
import com.velrotor.reader.ui.ArticlesActivity;
import com.velrotor.reader.ui.GridActivity;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.view.images.GlideHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class FrontPageCardHelper {

    private BaseActivity mActivity;
    private ProvisionalKt.ProvisionalItem mProvisional;

    public FrontPageCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional) {
        mActivity = activity;
        mProvisional = provisional;
    }

    /**
     * enableArticlesButton matters only for layouts that have an articles button. Title, date and
     * articles button are each checked for null because findViewById returns null for an id the
     * layout lacks.
     */
    public void setupCardView(final FrontPageCardViewHolder holder, final boolean enableArticlesButton) {

        final ProvisionalImage largestFrontPage = mProvisional.getLargestFrontPage();
        // Without a largest front-page image, the cover keeps its current aspect ratio.
        if (largestFrontPage != null) {
            holder.cover.setAspectRatio(largestFrontPage.getWidth(), largestFrontPage.getHeight());
        }

        if (holder.title != null) {
            holder.title.setText(mProvisional.getTitleWithNoDate());
        }
        if (holder.date != null) {
            holder.date.setText(DateHelper.formatDate(mProvisional.getPublicationDate(), Application.getVR().getString(R.string.e0)));
            // Items from titles hide the date, though it is still formatted first with the
            // R.string.e0 pattern.
            holder.date.setVisibility(mProvisional.isFromTitles() ? View.GONE : View.VISIBLE);
        }

        // Covers dated today or yesterday load at HIGH priority; all others load at NORMAL.
        final boolean recent = mProvisional.getPublicationDate().equals(DateHelper.getToday()) || mProvisional.getPublicationDate().equals(DateHelper.getYesterday());

        // Integer.MIN_VALUE for both sizes is Glide's original-size value, so the image is not
        // downsized to the view. Load errors show R.drawable.b, and the cover fades in over 400
        // ms.
        Glide.with(Application.getAppContext())
                .load(mProvisional.getCoverImageUrl())
                .apply(new RequestOptions().override(Integer.MIN_VALUE, Integer.MIN_VALUE).error(R.drawable.b).priority(recent ? Priority.HIGH : Priority.NORMAL))
                .transition(new DrawableTransitionOptions().crossFade(400))
                .listener(GlideHelper.getRequestListener())
                .into(holder.cover);

        // The badge shows when the item is marked new and the R.bool.M0 flag is on, or whenever
        // the item can replace a stored catalog. For example, showNewBadge false with
        // canThisReplaceAnExistingCatalog true still shows it.
        if ((mProvisional.getShowNewBadge() && ContextHolder.Companion.getInstance().getVolatileResources().getBoolean(R.bool.M0)) || mProvisional.getCanThisReplaceAnExistingCatalog()) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }

        // The badge view is passed to the listener so it can hide the badge after an update or a
        // download.
        holder.card.setOnClickListener(new CoverClickListener(mActivity, mProvisional, holder.newBadge));

        if (holder.articlesButton != null) {
            holder.articlesButton.setOnClickListener(new ArticlesClickListener(mActivity, mProvisional));
            holder.articlesButton.setVisibility(enableArticlesButton ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Decides what a cover tap does. onClick also acts as a retry: after a successful delete or
     * download it is called again with a null view, which runs the whole decision anew against the
     * updated state.
     */
    public static class CoverClickListener implements View.OnClickListener {

        private final BaseActivity activity;
        private final View badge;
        private final ProvisionalKt.ProvisionalItem provisional;

        public CoverClickListener(final BaseActivity activity, final ProvisionalKt.ProvisionalItem provisional, final View badge) {
            this.provisional = provisional;
            this.activity = activity;
            this.badge = badge;
        }

        /**
         * The positive button deletes the stored copy through downloadCatalog; the negative button
         * and cancel both open the provisional instead. This dialog uses the same title, message
         * and button texts as showDownloadDialog.
         */
        protected void showUpdateDialog(final Catalog catalog) {
            final VolatileResources vr = Application.getVR();
            final AlertDialog.Builder adb = new AlertDialog.Builder(activity);

            final AlertDialog ad = adb.create();

            ad.setTitle(vr.getString(R.string.f2));
            ad.setMessage(vr.getString(R.string.e2));
            ad.setCanceledOnTouchOutside(true);

            ad.setButton(DialogInterface.BUTTON_POSITIVE, vr.getString(R.string.q0), (dialog, which) -> onUpdateConfirmed(catalog, dialog, which));
            ad.setButton(DialogInterface.BUTTON_NEGATIVE, vr.getString(R.string.d1), (dialog, which) -> onUpdateDeclined(dialog, which));
            ad.setOnCancelListener(dialog -> onUpdateCancelled(dialog));
            ad.show();
        }

        /**
         * Only deletes the stored catalog in the background, through
         * DownloadManager.deleteCatalog. On true it repeats onClick so the lookup runs again; on
         * false it shows a toast with the catalog's title.
         */
        protected void downloadCatalog(final Catalog catalog) {
            new AsyncTask<Void, Void, Boolean>() {

                protected Boolean doInBackground(Void... args) {
                    final DownloadManager downloadManager = new DownloadManager();
                    return downloadManager.deleteCatalog(catalog);
                }

                protected void onPostExecute(Boolean result) {
                    if (result) {
                        CoverClickListener.this.onClick(null);
                    } else {
                        Toast.makeText(CoverClickListener.this.activity, Application.getVR().getFormattedString(R.string.C0, catalog.getTitle()), Toast.LENGTH_SHORT).show();
                    }
                }

            }.execute();
        }

        /**
         * Returns a new task on each call because an AsyncTask instance can be executed only once.
         * The spinner goes on in onPreExecute, before the lookup.
         */
        protected AsyncTask<Void, Void, Catalog> createOpenTask() {
            return new AsyncTask<Void, Void, Catalog>() {

                // Set on the background thread and read in onPostExecute. It is true only for a
                // stored catalog marked as downloaded.
                private boolean hasCatalog;

                @Override
                protected void onPreExecute() {
                    CoverClickListener.this.activity.setSpinnerState(true);
                }

                protected Catalog doInBackground(Void... args) {
                    final DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                    final Catalog catalog = databaseHelper.getCatalog(CoverClickListener.this.provisional.getCustomer(), CoverClickListener.this.provisional.getCatalog());

                    this.hasCatalog = ((catalog != null) ? catalog.isDownloaded() : false);
                    return catalog;
                }

                @Override
                protected void onPostExecute(Catalog catalog) {
                    if (this.hasCatalog) {

                        // The update is offered only when the R.bool.N0 flag is on and the stored
                        // spread version is older; otherwise the stored catalog opens directly.
                        if (Application.getVR().getBoolean(R.bool.N0) && isOutdatedVersion(catalog)) {
                            showUpdateDialog(catalog);
                        } else {
                            // The catalog is opened for result with KioskActivity.RC_VIEW_SPREAD
                            // as the request code.
                            SpreadActivity.openCatalogForResult(CoverClickListener.this.activity, catalog, CoverClickListener.this.provisional, 0, KioskActivity.RC_VIEW_SPREAD);

                            if (SystemUtil.shouldFinishAfterOpen()) {
                                CoverClickListener.this.activity.finish();
                            }

                            CoverClickListener.this.activity.setSpinnerState(false);
                        }

                    } else {
                        // With no downloaded copy, an item that can replace stored catalogs asks
                        // the user first; any other item goes to activity.open.
                        if (CoverClickListener.this.provisional.getCanThisReplaceAnExistingCatalog()) {
                            showDownloadDialog();
                        } else {
                            CoverClickListener.this.activity.open(CoverClickListener.this.provisional, null, false, 0);
                        }
                    }
                }

            };
        }

        /**
         * Cancelling the update dialog opens the provisional, the same as declining.
         */
        private void onUpdateCancelled(DialogInterface dialog) {
            CoverClickListener.this.activity.open(CoverClickListener.this.provisional, null, false, 0);
        }

        /**
         * A stored version of 0 or less never counts as outdated. For example, stored 3 with
         * provisional 5 is outdated, and stored 5 with provisional 5 is not.
         */
        private boolean isOutdatedVersion(final Catalog catalog) {
            int catalogVersion = catalog.getSpreadVersion();
            return catalogVersion > 0 && catalogVersion < provisional.getSpreadVersion();
        }

        private void onUpdateConfirmed(final Catalog catalog, final DialogInterface dialog, final int which) {
            dialog.dismiss();
            // The flag is cleared before the visibility check, so the badge ends up hidden here.
            provisional.setShowNewBadge(false);
            if (badge != null) {
                badge.setVisibility(provisional.getShowNewBadge() ? View.VISIBLE : View.GONE);
            }
            downloadCatalog(catalog);
        }

        private void onUpdateDeclined(final DialogInterface dialog, final int which) {
            dialog.dismiss();
            activity.open(provisional, null, false, 0);
        }

        /**
         * Runs for both true and false download results. Clearing canThisReplaceAnExistingCatalog
         * makes the repeated onClick skip the download dialog and go to activity.open if it still
         * finds no downloaded catalog.
         */
        private void onDownloadFinished(Boolean result) {
            provisional.setCanThisReplaceAnExistingCatalog(false);
            if (badge != null) {
                badge.setVisibility(View.GONE);
            }
            onClick(null);
        }

        /**
         * The spinner is not touched here because doFinally in startDownload hides it.
         */
        private void onDownloadError(Throwable error) {
            activity.showNetworkErrorMessage();
            L.i(FrontPageCardHelper.class.getSimpleName(), error.getMessage(), error);
        }

        /**
         * Shows a dialog - the dialog will call {@link #onDownloadConfirmed(DialogInterface, int)},
         * {@link #onReplaceSelected(DialogInterface, int)} and {@link #onDownloadCancelled(DialogInterface)}.
         */
        private void showDownloadDialog() {
            final VolatileResources vr = Application.getVR();
            final AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);

            final AlertDialog ad = adb.create();

            ad.setTitle(vr.getString(R.string.f2));
            ad.setMessage(vr.getString(R.string.e2));
            ad.setCanceledOnTouchOutside(true);

            ad.setButton(DialogInterface.BUTTON_POSITIVE, vr.getString(R.string.q0), (dialog, which) -> onDownloadConfirmed(dialog, which));
            ad.setButton(DialogInterface.BUTTON_NEGATIVE, vr.getString(R.string.d1), (dialog, which) -> onReplaceSelected(dialog, which));
            ad.setOnCancelListener(dialog -> onDownloadCancelled(dialog));
            ad.show();
        }

        /**
         * Called when the user presses OK.
         */
        private void onDownloadConfirmed(DialogInterface dialog, int which) {
            dialog.dismiss();

            startDownload();
        }

        /**
         * Called when the dialog is cancelled.
         */
        private void onDownloadCancelled(DialogInterface dialog) {
            activity.setSpinnerState(false);
        }

        /**
         * Called when the user select an existing catalog to open.
         */
        private void onReplaceSelected(DialogInterface dialog, int which) {
            // Opens only the first replace-list entry that has a stored catalog. With a null list
            // or no match nothing opens, but the spinner is still turned off and the dialog
            // dismissed.
            final List<ProvisionalReplace> replaceList = provisional.getReplaceList();
            if (replaceList != null) {
                for (final ProvisionalReplace provisionalReplace : replaceList) {
                    final DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                    final Catalog catalog = databaseHelper.getCatalog(provisionalReplace.getCustomer(), provisionalReplace.getCatalog());
                    if (catalog != null) {
                        SpreadActivity.openCatalog(this.activity, catalog, 0, null);
                        break;
                    }
                }
            }
            activity.setSpinnerState(false);
            dialog.dismiss();
        }

        private void emitDownload(DownloadManager dm, SingleEmitter<Boolean> e) {
            // Runs on an io scheduler thread because subscribeOn applies to the create call. An
            // exception thrown here reaches onDownloadError through the Single.
            final boolean result = dm.downloadProvisional(provisional, false, true, true);
            e.onSuccess(result);
        }

        /**
         * Called through doOnSuccess placed before observeOn, so it also runs on the io thread,
         * before the main-thread handlers. Replaced catalogs are deleted only after a true
         * download result, and entries with no stored catalog are skipped.
         */
        private void downloadReplaced(DownloadManager dm, Boolean result) {
            if (result) {
                final List<ProvisionalReplace> replaceList = provisional.getReplaceList();
                if (replaceList != null) {
                    for (ProvisionalReplace r : replaceList) {
                        Catalog catalog = DatabaseHelper.getInstance().getCatalog(r.getCustomer(), r.getCatalog());
                        if (catalog != null) {
                            dm.deleteCatalog(catalog);
                        }
                    }
                }
            }
        }

        /**
         * Order in the chain matters: create and doOnSuccess run on io because they come before
         * observeOn, while doFinally and the subscribe callbacks run on the main thread. The
         * spinner stays on until doFinally, whether the download succeeds or fails.
         */
        private void startDownload() {
            this.activity.setSpinnerState(true);
            final DownloadManager downloadManager = new DownloadManager();
            Single.<Boolean>create(e -> emitDownload(downloadManager, e))
                    .doOnSuccess(e -> downloadReplaced(downloadManager, e))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> hideSpinner())
                    .subscribe(e -> onDownloadFinished(e), e -> onDownloadError(e));
        }

        private void hideSpinner() {
            activity.setSpinnerState(false);
        }

        @Override
        public void onClick(View v) {
            // Title items open the grid with one customer/folderId path, using request code 7001;
            // for example, customer news and folder 12 give news/12.
            if (provisional.isFromTitles()) {
                Intent intent = new Intent(activity, GridActivity.class);
                final String[] titles = new String[1];
                titles[0] = provisional.getCustomer() + "/" + provisional.getFolderId();
                intent.putExtra("extra_title", provisional.getTitle());
                intent.putExtra("extra_titles", titles);
                activity.startActivityForResult(intent, 7001);
            } else {

                // Other items run a new lookup task. The view argument is never read, so retries
                // can pass null.
                createOpenTask().execute();

            }
        }

    }

    /**
     * Opens the articles screen for a downloaded catalog that matches the item. When none is
     * downloaded, it hands the item to activity.open with an empty string as the second argument.
     * This listener turns the spinner on before the lookup and turns it off only on the articles
     * path.
     */
    private static class ArticlesClickListener implements View.OnClickListener {

        private BaseActivity activity;
        private ProvisionalKt.ProvisionalItem provisional;

        public ArticlesClickListener(final BaseActivity activity, final ProvisionalKt.ProvisionalItem provisional) {
            this.activity = activity;
            this.provisional = provisional;
        }

        @Override
        public void onClick(View v) {
            activity.setSpinnerState(true);
            new AsyncTask<Void, Void, Catalog>() {

                private boolean hasCatalog;

                protected Catalog doInBackground(Void... args) {
                    final DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                    final Catalog catalog = databaseHelper.getCatalog(provisional.getCustomer(), provisional.getCatalog());

                    this.hasCatalog = ((catalog != null) ? catalog.isDownloaded() : false);
                    return catalog;
                }

                protected void onPostExecute(Catalog catalog) {
                    if (this.hasCatalog) {
                        Intent intent = new Intent(activity, ArticlesActivity.class);
                        intent.putExtra("extra_customer", catalog.getCustomer());
                        intent.putExtra("extra_catalog_id", catalog.getCatalogId());
                        activity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE);
                        activity.setSpinnerState(false);
                    } else {
                        // No usable catalog matching the provisional found, open the provisional instead
                        activity.open(provisional, "", false, 0);
                    }
                }

            }.execute();
        }
    }
}
