/*
 * Shows a grid of narrated articles for one kiosk slot and keeps each card's play, pause and
 * loading marks in step with the audio player. The arguments from newInstance drive the view
 * model's load in onCreateView, and its articles LiveData refills the adapter. Player states
 * streamed from AudioPlayerHelper are matched to visible view holders by stable item id. Item
 * clicks come back through the callback interface and go to the view model, while scroll offsets
 * go to the hosting context together with this fragment's kiosk position.
 */
package com.velrotor.reader.audio.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.extensions.applyResponsiveLayoutManager
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.ui.kioskcontent.KioskFragment
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class KioskNarratedArticleFragment : BaseFragment(), NotifyKioskContent, KioskFragment, NarratedArticlesItemCallback {

    companion object {
        const val KEY_CUSTOMER = "customer.kiosk.audio.fragment"
        const val KEY_CATALOG = "catalog.kiosk.audio.fragment"
        const val KEY_POSITION = "position.kiosk.audio.fragment"

        /**
         * The arguments are read back in onCreateView, where loading starts only if both the
         * customer and catalog keys are present.
         */
        fun newInstance(customer: String, catalog: Int, positionInKiosk: Int) =
            KioskNarratedArticleFragment().apply {
                arguments = bundleOf(
                    KEY_CUSTOMER to customer,
                    KEY_CATALOG to catalog,
                    KEY_POSITION to positionInKiosk,
                )
            }
    }

    /**
     * Created on first use, which is the loadArticles call in onCreateView when the arguments hold
     * data, otherwise the observe call in onViewCreated.
     */
    private val viewModel: KioskNarratedArticleViewModel by lazy {
        getSharedViewModel(KioskNarratedArticleViewModel::class.java)
    }

    /**
     * Set from the host context in onAttach and cleared in onDetach, so scroll reports are dropped
     * while the fragment is detached.
     */
    private var scrollListener: KioskFragment.OnScrolledListener? = null
    /**
     * Kept so that onStop removes the same listener instance that setupOnScrollListener added.
     */
    private var recyclerScrollListener: RecyclerView.OnScrollListener? = null

    override val title: String
        get() = ""

    private var adapter: NarratedArticlesGridAdapter? = null
    /**
     * Kiosk slot index sent with every scroll report; it stays -1 when the arguments lack customer
     * or catalog data.
     */
    private var position = -1

    /**
     * Looked up in the current view on every access, so it is null while there is no view.
     */
    private val recyclerView: RecyclerView?
        get() = view?.findViewById<View>(R.id.RecyclerView_GridArticles) as? RecyclerView

    private fun updateArticles(list: List<NarratedArticle>) {
        // Each item gets this fragment as its callback, so item clicks arrive in onActionClick
        // and onArticleSelected.
        adapter?.items = list.map { NarratedArticleItem(it, appResources, this) }
    }
    /**
     * Must be assigned before onViewCreated subscribes to it; reading a lateinit property earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var audioPlayerHelper: AudioPlayerHelper


    /**
     * Walks every adapter item and looks up its holder by an item id equal to the article's
     * hashCode as a Long; cards scrolled off screen have no holder and are skipped. For example,
     * Playing with the mediaId of item B shows the status icon on B and hides it on every other
     * visible card, Buffering marks only the matching card as loading, and Idle or Pause hide all
     * icons.
     */
    private fun onAudioPlayerStateChanged(state: AudioPlayerState) {
        when (state) {
            is AudioPlayerState.Buffering -> adapter?.items?.forEach { item ->
                val viewHolder = recyclerView?.findViewHolderForItemId(item.narratedArticle.hashCode().toLong())
                // The type check also filters out the null returned when no holder is bound for
                // that id.
                if (viewHolder is NarratedArticlesGridAdapter.NarratedArticleViewHolder) {
                    item.setLoading(viewHolder, state.id == item.narratedArticle.mediaId)
                }
            }
            AudioPlayerState.Idle -> adapter?.items?.forEach { item ->
                val viewHolder = recyclerView?.findViewHolderForItemId(item.narratedArticle.hashCode().toLong())
                if (viewHolder is NarratedArticlesGridAdapter.NarratedArticleViewHolder) {
                    item.showStatusIcon(viewHolder, false)
                }
            }
            is AudioPlayerState.Playing -> adapter?.items?.forEach { item ->
                val viewHolder = recyclerView?.findViewHolderForItemId(item.narratedArticle.hashCode().toLong())
                if (viewHolder is NarratedArticlesGridAdapter.NarratedArticleViewHolder) {
                    item.showStatusIcon(viewHolder, state.id == item.narratedArticle.mediaId)
                }
            }
            is AudioPlayerState.Pause -> adapter?.items?.forEach { item ->
                val viewHolder = recyclerView?.findViewHolderForItemId(item.narratedArticle.hashCode().toLong())
                if (viewHolder is NarratedArticlesGridAdapter.NarratedArticleViewHolder) {
                    item.showStatusIcon(viewHolder, false)
                }
            }
        }
    }

    override fun injectDaggerComponent() {
        GenericComponentWrapper
            .getComponent(requireActivity().application)
            .inject(this)
    }

    /**
     * The host must implement OnScrolledListener; otherwise attaching fails with a
     * ClassCastException that names the context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            scrollListener = context as KioskFragment.OnScrolledListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement OnScrolledListener")
        }
    }

    override fun onDetach() {
        super.onDetach()

        scrollListener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        arguments?.apply {
            // Only customer and catalog are required; when the position key is missing, the
            // position stays -1.
            if (containsKey(KEY_CUSTOMER) && containsKey(KEY_CATALOG)) {
                val customer = getString(KEY_CUSTOMER, "")
                val catalog = getInt(KEY_CATALOG, -1)
                position = getInt(KEY_POSITION, -1)
                viewModel.loadArticles(customer, catalog)
            } else {
                Logging.debug(this@KioskNarratedArticleFragment, "Arguments in KioskNarratedArticleFragment doesn't contain data")
            }
        }

        adapter = NarratedArticlesGridAdapter(Glide.with(this)).apply {
            // Stable ids let findViewHolderForItemId in onAudioPlayerStateChanged find a card's
            // holder.
            setHasStableIds(true)
        }

        return inflater.inflate(R.layout.fragment_kiosk_narrated_articles, container, false)
    }

    override fun onStart() {
        super.onStart()
        // A new scroll listener is added on each start, and onStop removes it, so listeners do not
        // pile up across start and stop cycles.
        setupOnScrollListener()
    }

    override fun onStop() {
        super.onStop()
        if (recyclerScrollListener != null) {
            recyclerView?.removeOnScrollListener(recyclerScrollListener!!)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The recyclerView getter searches the current view, so it only resolves from this point
        // in the lifecycle on.
        recyclerView?.adapter = adapter
        // Two columns on tablets, one otherwise.
        recyclerView?.applyResponsiveLayoutManager(if (appResources.isTablet()) 2 else 1)

        // Observed with viewLifecycleOwner, so list updates stop once the view is destroyed.
        viewModel.articles.observe(viewLifecycleOwner) {
            updateArticles(it)
        }
        // States are read on an IO thread and delivered on the main thread, because the handler
        // touches view holders.
        audioPlayerHelper.observePlayerState()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onAudioPlayerStateChanged(it)
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun notifyKioskFragmentSelected() {
        // Do nothing
    }

    /**
     * Resetting the kiosk returns the list to its first item.
     */
    override fun notifyKioskFragmentReset() {
        scrollToTop()
    }

    override fun onActionClick() {
        // Plays every article currently in the adapter, in list order; nothing happens if the
        // adapter has not been created.
        val articles = adapter?.items?.map { item -> item.narratedArticle } ?: return
        viewModel.onPlayAllButtonClick(articles)
    }


    override fun onArticleSelected(narratedArticle: NarratedArticle) {
        viewModel.onPlayPauseAudioItemClicked(narratedArticle)
    }

    /**
     * Jumps to the top at once and again after 100 ms on the view captured now; both steps are
     * skipped when there is no view or the fragment is not added.
     */
    private fun scrollToTop() {
        val view = recyclerView
        if (view != null && isAdded) {
            view.scrollToPosition(0)
            view.postDelayed({ scrollRecyclerToTop(view) }, 100)
        }
    }

    private fun scrollRecyclerToTop(view: RecyclerView) {
        view.scrollToPosition(0)
    }

    private fun setupOnScrollListener() {
        // Reports the list's vertical scroll offset to the host's OnScrolledListener
        recyclerScrollListener = object : RecyclerView.OnScrollListener() {
            // Reports only when at least one child is laid out. The offset is the total distance
            // scrolled and dy is this event's change, so scrolling 300 px and then 50 px more
            // reports (position, 350, 50).
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val view = recyclerView.getChildAt(0)
                if (view != null) {
                    val hiddenVerticalSize = recyclerView.computeVerticalScrollOffset()
                    scrollListener?.scrollContent(position, hiddenVerticalSize, dy)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
        }
        recyclerView?.addOnScrollListener(recyclerScrollListener!!)
    }
}
