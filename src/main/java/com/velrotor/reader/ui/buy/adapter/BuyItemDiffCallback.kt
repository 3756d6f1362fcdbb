/*
 * Same item means the same SKU id and type. Unchanged content is judged on the SKU id alone.
 */
package com.velrotor.reader.ui.buy.adapter

import androidx.recyclerview.widget.DiffUtil

import com.velrotor.reader.ui.buy.data.BuyItem

object BuyItemDiffCallback : DiffUtil.ItemCallback<BuyItem>() {
    override fun areItemsTheSame(oldItem: BuyItem, newItem: BuyItem): Boolean {
        return oldItem.skuDetails.sku == newItem.skuDetails.sku && oldItem.skuDetails.type == newItem.skuDetails.type
    }

    override fun areContentsTheSame(oldItem: BuyItem, newItem: BuyItem): Boolean {
        return oldItem.skuDetails.sku == newItem.skuDetails.sku
    }
}
