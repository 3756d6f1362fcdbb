/*
 * Adapter for the episode rows inside the podcast module. It holds a list of PodcastKioskItem and
 * hands each bind to the item at that position, and the item keeps the row's state and
 * subscription. The holder looks up its nullable views once.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R

class PodcastModuleListAdapter : RecyclerView.Adapter<PodcastModuleListAdapter.PodcastModuleItemViewHolder>() {

    /**
     * Replaced as a whole by setItems; the list passed in is kept as it is.
     */
    private var items = listOf<PodcastKioskItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastModuleItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.a1, parent, false)
        return PodcastModuleItemViewHolder(view)
    }

    /**
     * Every change redraws all rows, with no diffing.
     */
    fun setItems(newListOfViewModels: List<PodcastKioskItem>) {
        this.items = newListOfViewModels
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PodcastModuleItemViewHolder, position: Int) {
        items[position].bind(holder)
    }

    override fun getItemCount(): Int = items.size

    /**
     * The id comes from the episode's hashCode, so equal episodes give the same id.
     */
    override fun getItemId(position: Int): Long {
        return items[position].episode.hashCode().toLong()
    }

    /**
     * Each view is looked up once when the holder is built; it is null if it is missing or of
     * another type.
     */
    inner class PodcastModuleItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView? = view.findViewById<View>(R.id.X) as? ImageView
        val playIcon: ImageView? = view.findViewById<View>(R.id.b0) as? ImageView
        val episodeTitleView: TextView? = view.findViewById<View>(R.id.d0) as? TextView
        val subtitleView: TextView? = view.findViewById<View>(R.id.U) as? TextView
        val durationView: TextView? = view.findViewById<View>(R.id.W4) as? TextView
        /**
         * Its id is the one onCardClick in PodcastKioskItem checks.
         */
        val container: ConstraintLayout? = view.findViewById<View>(R.id.G0) as? ConstraintLayout
        val progressBar: ProgressBar? = view.findViewById<View>(R.id.i1) as? ProgressBar
        val podcastTitleView: TextView? = view.findViewById<View>(R.id.X4) as? TextView
    }
}
