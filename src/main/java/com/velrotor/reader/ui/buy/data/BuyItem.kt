/*
 * Wraps one billing SkuDetails and builds its label from a string resource, with description then
 * price.
 */
package com.velrotor.reader.ui.buy.data

import com.android.billingclient.api.SkuDetails
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources

data class BuyItem (
    val skuDetails: SkuDetails
){
    fun formatLabel(appResources: AppResources): String {
        return String.format(appResources.getString(R.string.buy_item_label), skuDetails.description, skuDetails.price)
    }
}
