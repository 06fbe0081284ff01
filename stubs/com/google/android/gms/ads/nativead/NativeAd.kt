// Stand-in for Google Mobile Ads' native ads (see com.google.android.gms.ads.AdLoader): the ad is
// plain data, and its views are FrameLayouts that hold the asset views.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.VideoOptions

class NativeAd(
    val headline: String?,
    val body: String? = null,
    val callToAction: String? = null,
    val icon: Image? = null,
    val starRating: Double? = null,
    val mediaContent: MediaContent? = null
) {
    /** The stand-in holds no resources, so there is nothing to release. */
    fun destroy() {}

    class Image(val drawable: Drawable?)

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}

class NativeAdOptions private constructor() {
    class Builder {
        fun setVideoOptions(videoOptions: VideoOptions) = this
        fun build() = NativeAdOptions()
    }
}

class MediaView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var mediaContent: MediaContent? = null
}

class NativeAdView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var mediaView: MediaView? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var starRatingView: View? = null
    /**
     * This is a plain field here; the real setter registers the ad for click tracking.
     */
    var nativeAd: NativeAd? = null
}
