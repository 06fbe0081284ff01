// Stand-in for Google Mobile Ads, which no registry here serves: no ad server is reached. A load
// delivers one plain native ad on the main looper, or a network error when no network is active.
package com.google.android.gms.ads

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

class LoadAdError(val code: Int, val message: String, val domain: String)

interface MediaContent

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class VideoOptions private constructor() {
    class Builder {
        fun setStartMuted(startMuted: Boolean) = this
        fun build() = VideoOptions()
    }
}

/** Calls back on the main looper: with an ad when a network is active, else with a network error. */
internal fun deliver(context: Context, onLoaded: () -> Unit, onFailed: (LoadAdError) -> Unit) {
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val online = connectivity.activeNetworkInfo?.isConnected == true
    Handler(Looper.getMainLooper()).post {
        if (online) onLoaded() else onFailed(LoadAdError(2, "Network error.", "com.google.android.gms.ads"))
    }
}

class AdLoader private constructor(
    private val context: Context,
    private val nativeAdListener: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener
) {
    fun loadAd(request: AdRequest) = deliver(context, {
        nativeAdListener?.onNativeAdLoaded(NativeAd(headline = "Test ad", callToAction = "Install"))
        adListener.onAdLoaded()
    }, adListener::onAdFailedToLoad)

    /**
     * The ad unit ID is ignored in this stub, whereas the real AdLoader loads ads for that unit.
     */
    class Builder(private val context: Context, adUnitId: String) {
        private var nativeAdListener: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener = AdListener()

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { nativeAdListener = listener }
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun withAdListener(listener: AdListener) = apply { adListener = listener }
        fun build() = AdLoader(context, nativeAdListener, adListener)
    }
}
