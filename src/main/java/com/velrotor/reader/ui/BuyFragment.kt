/*
 * Connects to Play Billing once the view exists, queries the in-app products named in buy_skus
 * after setup succeeds, shows them through BuyAdapter and launches the purchase flow on a tap. The
 * client is created in onViewCreated and ended in onDestroyView, so each view lifetime has its own
 * connection. Callbacks that arrive after that find a null client and do nothing. Completed
 * purchases are reported to the hosting LoginBuyActivity.
 */
package com.velrotor.reader.ui

import androidx.core.view.ViewCompat
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.ui.buy.adapter.BuyAdapter
import com.velrotor.reader.ui.buy.adapter.BuyItemClickCallback
import com.velrotor.reader.ui.buy.data.BuyItem
import javax.inject.Inject

/**
 * Buying in LoginBuyActivity through Play Billing: one button per product (string-array buy_skus)
 * that billing reports; a completed purchase ends the screen with RESULT_OK.
 */
class BuyFragment : BaseFragment(), BillingClientStateListener, SkuDetailsResponseListener,
    PurchasesUpdatedListener, BuyItemClickCallback {

    @Inject
    lateinit var kioskRepository: KioskRepository

    private var billingClient: BillingClient? = null
    private var adapter: BuyAdapter? = null

    override fun injectDaggerComponent() {
        GenericComponentWrapper.getComponent(requireActivity().application).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_buy, container, false)
        // This fragment is passed as the click callback, so taps on a product arrive in
        // onItemClick.
        adapter = BuyAdapter(appResources, this)
        ViewCompat.requireViewById<RecyclerView>(view, R.id.buy_list).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment is both the purchase listener and the connection listener.
        // enablePendingPurchases lets billing report purchases that are not yet paid, and
        // onPurchasesUpdated filters those out by state.
        billingClient = BillingClient.newBuilder(requireContext()).setListener(this).enablePendingPurchases().build()
            .also { it.startConnection(this) }
    }

    override fun onDestroyView() {
        billingClient?.endConnection()
        // The reference is cleared so that billing callbacks still in flight after the view is
        // gone reach a null client.
        billingClient = null
        super.onDestroyView()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Without a working connection no products are requested, and the list stays empty.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(resources.getStringArray(R.array.buy_skus).toList())
            .setType(BillingClient.SkuType.INAPP)
            .build()
        billingClient?.querySkuDetailsAsync(params, this)
    }

    override fun onBillingServiceDisconnected() {
    }

    /** The products billing reports become the buttons. */
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // A null product list that comes with an OK code becomes an empty list of buttons.
            adapter?.submitList(skuDetailsList.orEmpty().map { BuyItem(it) })
        }
    }

    override fun onItemClick(item: BuyItem) {
        // The SkuDetails from the product query is passed back unchanged, because billing needs
        // that object to start the purchase.
        billingClient?.launchBillingFlow(requireActivity(), BillingFlowParams.newBuilder().setSkuDetails(item.skuDetails).build())
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Only a PURCHASED entry counts, so a pending purchase, a cancel or an error leaves the
        // screen open. When the host is not a LoginBuyActivity, nothing happens.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
            purchases.orEmpty().any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
            (activity as? LoginBuyActivity)?.onLoginSucceeded()
        }
    }
}
