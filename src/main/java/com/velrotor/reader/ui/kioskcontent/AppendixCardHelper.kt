/*
 * Fills a strip of front pages from provisional items inside a kiosk card and opens the tapped
 * one. bind gives the holder's RecyclerView this helper's LinearLayoutManager, a divider and a
 * fresh AppendixAdapter. The adapter reads the list passed to the constructor and treats null as
 * empty. A tap shows the activity's spinner and looks up the catalog off the main thread. It then
 * starts SpreadActivity or hands the item to the activity's open.
 */
package com.velrotor.reader.ui.kioskcontent

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.loadImage
import com.velrotor.reader.base.utils.extensions.inflate
import com.velrotor.reader.base.utils.android.SystemUtil
import com.velrotor.reader.base.view.AspectImageView
import com.velrotor.reader.view.DividerItemDecoration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class AppendixCardHelper(private val activity: BaseActivity, private val provisionals: List<ProvisionalItem>?) {
    private val layoutManager: LinearLayoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
    fun bind(holder: AppendixCardViewHolder) {
        holder.recyclerView.layoutManager = layoutManager
        // The divider is added on the first bind only, so a rebound RecyclerView keeps one.
        if (holder.recyclerView.itemDecorationCount == 0) {
            holder.recyclerView.addItemDecoration(DividerItemDecoration(Application.getAppContext(), RecyclerView.HORIZONTAL))
        }
        // A new adapter on each bind makes the RecyclerView reload every row from provisionals.
        holder.recyclerView.adapter = AppendixAdapter()
    }

    inner class AppendixAdapter : RecyclerView.Adapter<AppendixAdapter.ViewHolder>() {
        init {
            // With stable ids, RecyclerView matches row views to items by getItemId, which must
            // return the same id for the same item.
            setHasStableIds(true)
        }

        override fun getItemCount(): Int {
            return provisionals?.size ?: 0
        }

        override fun getItemId(position: Int): Long {
            // RecyclerView asks only for positions below getItemCount, which is 0 for a null list,
            // so this lookup runs only with a list present. For example, customer "a" and catalog
            // "b" give "a/b", whose hash is 94772.
            val item = provisionals!![position]
            // The id is the hash of customer and catalog joined by "/", as titles are named.
            return (item.customer + "/" + item.catalog).hashCode().toLong()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent.inflate(R.layout.appendix_list_item))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = provisionals!![position]
            val largestFrontPage = item.largestFrontPage
            // Without a front page the holder is cleared of the image, text and listener it last
            // showed.
            if (largestFrontPage != null) {
                holder.frontPageImage.loadImage(largestFrontPage.url, largestFrontPage.width, largestFrontPage.height)
                holder.frontPageImage.setOnClickListener(getOnClickListener(item))
                holder.titleView.text = item.titleWithNoDate
                // The date pattern comes from a string resource and is applied to publicationDate
                // by DateHelper.
                holder.dateView.text = DateHelper.formatDate(item.publicationDate, Application.getVR().getString(com.velrotor.reader.R.string.cover_card_date))
            } else {
                holder.frontPageImage.loadImage(null, 0, 0)
                holder.frontPageImage.setOnClickListener(null)
                holder.titleView.text = null
                holder.dateView.text = null
            }
        }

        /**
         * Called from a cover's click listener on the main thread. The spinner turns on before the
         * coroutine starts. The catalog lookup runs on Dispatchers.Default, and the coroutine
         * resumes on Main before it touches the activity.
         */
        private fun onCoverClick(item: ProvisionalItem?, helper: AppendixCardHelper, view: View) {
            if (item == null) {
                return
            }
            helper.activity.setSpinnerState(true)
            GlobalScope.launch(Dispatchers.Main) {
                val catalogWithSubscription = withContext(Dispatchers.Default) {
                    val data = DatabaseHelper.getInstance().getCatalog(item.customer, item.catalog)
                    // A missing catalog counts as not downloaded, giving (false, null), so the
                    // item goes to open instead.
                    Pair(data?.isDownloaded() ?: false, data)
                }
                if (catalogWithSubscription.first) {
                    with(helper.activity) {
                        val intent = Intent(helper.activity, SpreadActivity::class.java)
                        // REORDER_TO_FRONT brings a running SpreadActivity forward instead of
                        // stacking another instance.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        intent.putExtra("com.velrotor.reader.catalog", catalogWithSubscription.second)
                        intent.putExtra("com.velrotor.reader.provisional", item)
                        startActivity(intent)
                        if (SystemUtil.shouldFinishAfterOpening()) {
                            helper.activity.finish()
                        }
                    }
                } else {
                    // An item without a downloaded catalog goes to the activity's open, with null,
                    // false and 0 as the other arguments.
                    helper.activity.open(item, null, false, 0)
                }
            }
        }

        private fun getOnClickListener(provisional: ProvisionalItem): View.OnClickListener {
            // Each listener holds the item it was built for, so a recycled row gets a new listener
            // on every bind.
            return View.OnClickListener { view -> onCoverClick(provisional, this@AppendixCardHelper, view) }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val frontPageImage: AspectImageView = itemView.findViewById(com.velrotor.reader.R.id.front_page_image)
            val titleView: TextView = itemView.findViewById(com.velrotor.reader.R.id.appendix_text)
            val dateView: TextView = itemView.findViewById(com.velrotor.reader.R.id.appendix_date)
        }
    }
}
