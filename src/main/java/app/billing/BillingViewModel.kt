package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient

data class AugmentedSkuDetails(val sku: String, val canPurchase: Boolean)

/** Tells for the monthly subscription whether it can still be bought, i.e. is not owned. */
class BillingViewModel(application: Application) : AndroidViewModel(application) {
    private val skuDetailsList = MutableLiveData<List<AugmentedSkuDetails>>()
    val subSkuDetailsListLiveData: LiveData<List<AugmentedSkuDetails>> = skuDetailsList

    /**
     * Runs once per ViewModel; with no owned purchases the single entry has canPurchase true.
     */
    init {
        BillingClient.newBuilder(application).build()
            .queryPurchasesAsync(BillingClient.SkuType.SUBS) { purchases ->
                val owned = purchases.any { BillingConstants.SUBSCRIBE_MONTHLY_PACKAGE in it.skus }
                // postValue may be called from any thread, unlike setValue, whichever thread runs
                // the callback.
                skuDetailsList.postValue(
                    listOf(AugmentedSkuDetails(BillingConstants.SUBSCRIBE_MONTHLY_PACKAGE, !owned))
                )
            }
    }
}
