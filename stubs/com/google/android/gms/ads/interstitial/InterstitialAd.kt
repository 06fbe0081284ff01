// Stand-in for Google Mobile Ads' interstitials (see com.google.android.gms.ads.AdLoader): a loaded
// ad shows as a plain full-screen dialog.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.deliver

open class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

class InterstitialAd private constructor() {
    fun show(activity: Activity) {
        Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(TextView(activity).apply { text = "Test ad" })
            show()
        }
    }

    companion object {
        /**
         * Ignores adUnitId and request, unlike the real SDK, which loads an ad for that unit.
         */
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            deliver(context, { callback.onAdLoaded(InterstitialAd()) }, callback::onAdFailedToLoad)
    }
}
