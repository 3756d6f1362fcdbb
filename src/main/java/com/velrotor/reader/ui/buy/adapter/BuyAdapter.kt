/*
 * Shows purchasable SKUs as a list of buttons. ListAdapter diffs each submitted list with
 * BuyItemDiffCallback off the main thread. onCreateViewHolder inflates a row, and onBindViewHolder
 * labels its button and sends taps to the callback given at construction.
 */
package com.velrotor.reader.ui.buy.adapter

import androidx.core.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.ui.buy.data.BuyItem

internal class BuyAdapter(
    private val appResources: AppResources,
    private val clickCallback: BuyItemClickCallback
) : ListAdapter<BuyItem, BuyAdapter.BuyViewHolder>(BuyItemDiffCallback) {

    class BuyViewHolder(private val appResources: AppResources, itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(element: BuyItem) {
            buyButton.text =  element.formatLabel(appResources)
        }
        val buyButton: Button = ViewCompat.requireViewById(itemView, R.id.buy_item)
    }

    /**
     * Holders are recycled, so the listener is set again on every bind. It captures this
     * position's item, so a reused button reports the item it now shows.
     */
    override fun onBindViewHolder(holder: BuyViewHolder, position: Int) {
        val item = getItem(position)
        holder.buyButton.setOnClickListener {
            handleItemClick(item, it)
        }
        holder.bind(item)
    }

    private fun handleItemClick(item: BuyItem, view: View) {
        clickCallback.onItemClick(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.buy_list_item, parent, false)
        return BuyViewHolder(appResources, view)
    }

}
