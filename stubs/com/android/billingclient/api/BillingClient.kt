// Stand-in for Google Play Billing, which no registry here serves: no store is reached, and the
// user owns nothing (unpaid) unless a test's own call adds a purchase to ownedPurchases.
package com.android.billingclient.api

import android.content.Context

class Purchase(val skus: List<String>)

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(purchases: List<Purchase>)
}

class BillingClient private constructor() {
    /**
     * Answers synchronously here; Play Billing answers asynchronously after connecting.
     */
    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(ownedPurchases.toList())

    object SkuType {
        const val SUBS = "subs"
    }

    class Builder {
        fun build() = BillingClient()
    }

    companion object {
        @JvmField
        val ownedPurchases = mutableListOf<Purchase>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}
