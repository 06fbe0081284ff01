/*
 * Loads Google Mobile Ads native ads into an activity's container and fills the asset views of an
 * inflated NativeAdView, with helpers for network state and runtime permissions. Each nativeAds
 * overload checks a remote-config flag and the purchase state, then either calls refreshAd or
 * hides the ad views. refreshAd builds an AdLoader whose native-ad callback inflates the layout
 * and hands it to populateUnifiedNativeAdView, while its listener drives the shimmer placeholder.
 * The permission helpers wrap PermissionX, or show a dialog before requesting READ_PHONE_STATE.
 */
package app.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.helper.isAlreadyPurchased
import app.remoteConfig.RemoteClient
import com.airbnb.lottie.LottieAnimationView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.permissionx.guolindev.PermissionX
import com.quranreading.yasinmelayu.R

@JvmField
var count = 0



@SuppressLint("SuspiciousIndentation")
fun Activity.refreshAd(
    shimmerContainer: ShimmerFrameLayout?,
    adLayoutId: Int,
    containerAd: FrameLayout? = null,
    adId: String,
    btnStarted: Button? = null,
    loadingAnimation: LottieAnimationView? = null
) {


    // Purchase state chooses between starting a load and hiding the placeholders, and the shimmer
    // runs from here until the listener reports a result.
    if (!isAlreadyPurchased()) {
        shimmerContainer?.startShimmer()
        // Captured by both the lifecycle observer and the load callback, so the observer destroys
        // whichever ad is current at ON_DESTROY. The observer is only added when the activity is a
        // LifecycleOwner.
        var nativeAd: NativeAd? = null
        // The held ad is destroyed with the activity.
        (this as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) nativeAd?.destroy()
        })

        val builder: AdLoader.Builder =
            AdLoader.Builder(this, adId).apply {
            forNativeAd { unifiedNativeAd ->
                // Show the ad.
                if (isDestroyed) {
                    unifiedNativeAd.destroy()
                    return@forNativeAd
                }
                // You must call destroy on old ads when you are done with them,
                // otherwise you will have a memory leak.
                nativeAd?.destroy()
                nativeAd = unifiedNativeAd
                // The layout's root must be a NativeAdView or this cast throws ClassCastException.
                val adView = layoutInflater
                    .inflate(adLayoutId, null) as NativeAdView
                populateUnifiedNativeAdView(unifiedNativeAd, adView)
                // Clearing first makes a later load replace the previous ad view instead of
                // stacking on it. With a null containerAd the ad is still held and bound but never
                // shown.
                containerAd?.removeAllViews()
                containerAd?.addView(adView)
            }

        }

        builder.withNativeAdOptions(
            NativeAdOptions.Builder()
                .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build()).build()
        )

        // btnStarted and loadingAnimation are only switched here, after a successful load.
        builder.withAdListener(object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                shimmerContainer?.stopShimmer()
                shimmerContainer?.visibility = View.GONE
                btnStarted?.visibility = View.VISIBLE
                loadingAnimation?.visibility = View.GONE
            }

             // On failure only the shimmer animation stops, so the placeholder stays visible and
             // the button and animation keep their current state.
             override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                 Log.e("nativeAdError", "\n       domain: ${loadAdError.domain}, code: ${loadAdError.code}, message: ${loadAdError.message}\n      \"")
                 shimmerContainer?.stopShimmer()
            }

        }).build().also {
            // Every call sends one request with a new loader and adds another lifecycle observer.
            it.loadAd(AdRequest.Builder().build())
        }
    } else {
        // When purchased, only the container and shimmer are hidden, and btnStarted and
        // loadingAnimation are left as they are.
        containerAd?.visibility = View.GONE
        shimmerContainer?.stopShimmer()
        shimmerContainer?.visibility = View.GONE
    }
}

/**
 * Looks up asset views by fixed ids, so the inflated layout must contain them with matching types:
 * TextView headline and body, Button call-to-action, ImageView icon, RatingBar rating, or the
 * casts below throw.
 */
fun populateUnifiedNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
    adView.mediaView = adView.findViewById(R.id.ad_media)

    adView.headlineView = adView.findViewById(R.id.ad_headline)
    adView.starRatingView = adView.findViewById(R.id.ratingbar)
    adView.bodyView = adView.findViewById(R.id.ad_body)
    adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
    adView.iconView = adView.findViewById(R.id.ad_app_icon)


    // Some assets are guaranteed to be in every NativeAd.
    (adView.headlineView as TextView).text = nativeAd.headline

    // These assets aren't guaranteed to be in every NativeAd, so it's important to
    // check before trying to display them.
    nativeAd.mediaContent?.let {
        adView.mediaView?.mediaContent = it
    }



    // INVISIBLE keeps the view's space in the layout, so the ad card keeps its size when the asset
    // is missing.
    if (nativeAd.body == null) {
        adView.bodyView?.visibility = View.INVISIBLE
    } else {
        adView.bodyView?.visibility = View.VISIBLE
        (adView.bodyView as TextView).text = nativeAd.body
    }

    if (nativeAd.callToAction == null) {
        adView.callToActionView?.visibility = View.INVISIBLE
    } else {
        adView.callToActionView?.visibility = View.VISIBLE
        (adView.callToActionView as Button).text = nativeAd.callToAction
    }

    // With no icon the icon view is removed and the media view is shown in its place. With an
    // icon, media visibility stays as the layout defines it.
    nativeAd.icon.let {
        if (it == null) {
            adView.iconView?.visibility = View.GONE
            nativeAd.mediaContent?.let {
                adView.mediaView?.mediaContent = it
            }
            adView.mediaView?.visibility = View.VISIBLE
        } else {
            (adView.iconView as ImageView).setImageDrawable(it.drawable)
            adView.iconView?.visibility = View.VISIBLE
        }
    }

    // With no rating the rating view keeps whatever visibility the layout gives it.
    nativeAd.starRating?.let {
        adView.starRatingView?.visibility = View.VISIBLE
        (adView.starRatingView as RatingBar).rating = it.toFloat()
    }


    // Assigned last, after every asset view is set and filled, so the ad is attached to a fully
    // bound view.
    adView.nativeAd = nativeAd
}

/**
 * Shows the mini native layout only when the remote flag is true and nothing is purchased.
 * Otherwise it hides all four views, including parentView.
 */
fun Activity.nativeAds(
    adFrame: FrameLayout,
    shimmerContainerSetting: ShimmerFrameLayout,
    parentView: View,
    include: ConstraintLayout,
) {
    // A null settings object or null flag makes this false, so ads stay off until remote config
    // supplies true.
    if (RemoteClient.remoteAdSettings?.nativeId?.value == true) {
        if (!isAlreadyPurchased()) {
            val nativeId = getString(R.string.native_id)
            refreshAd(
                shimmerContainerSetting,
                R.layout.native_ad_layout_mini,
                adFrame,
                nativeId
            )
        } else {
            adFrame.visibility = View.GONE
            shimmerContainerSetting.visibility = View.GONE
            parentView.visibility = View.GONE
            include.visibility = View.GONE

        }
    } else {
        adFrame.visibility = View.GONE
        shimmerContainerSetting.visibility = View.GONE
        parentView.visibility = View.GONE
        include.visibility = View.GONE

    }
}

/**
 * Returns false when there is no active network. Otherwise the active network must be both
 * connected and available.
 */
fun Context.isNetworkConnected(): Boolean {
    val connectivity =
        this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val networkInfo: NetworkInfo? = connectivity.activeNetworkInfo
    return networkInfo !=null && networkInfo.isConnected && networkInfo.isAvailable
}

/**
 * Same gating as the overload above, for screens with no separate parent view to hide.
 */
fun Activity.nativeAds(
    adFrame: FrameLayout,
    shimmerContainerSetting: ShimmerFrameLayout,
    include: ConstraintLayout,
) {
    if (RemoteClient.remoteAdSettings?.nativeId?.value == true) {
        if (!isAlreadyPurchased()) {
            val nativeId = getString(R.string.native_id)
            refreshAd(
                shimmerContainerSetting,
                R.layout.native_ad_layout_mini,
                adFrame,
                nativeId
            )
        } else {
            adFrame.visibility = View.GONE
            shimmerContainerSetting.visibility = View.GONE
            include.visibility = View.GONE

        }
    } else {
        adFrame.visibility = View.GONE
        shimmerContainerSetting.visibility = View.GONE
        include.visibility = View.GONE

    }
}

@JvmOverloads
fun FragmentActivity.checkAndRequestPermissions(
    permissionList: ArrayList<String>,
    message: String = "You need to allow necessary permissions in Settings manually",
    onPermissionStatus: (() -> Unit)? = null
) {
    PermissionX.init(this).permissions(permissionList)
        .onExplainRequestReason { scope, deniedList ->
            val message = "Please Allow Permissions"
            scope.showRequestReasonDialog(deniedList, message, "OK", "Cancel")
        }
        .onForwardToSettings { scope, deniedList ->
            scope.showForwardToSettingsDialog(deniedList, message, "OK", "Cancel")
        }
        .request { _, _, _ ->
            onPermissionStatus?.invoke()
        }

}

/**
 * True only when the permission is currently granted, checked against this context.
 */
inline fun Context.isPermissionGranted(permission: String) =
    ContextCompat.checkSelfPermission(
        this,
        permission
    ) == PackageManager.PERMISSION_GRANTED


/**
 * Shows an explanation dialog only while READ_PHONE_STATE is not granted. Choosing Allow requests
 * it with request code 2, which is delivered to the activity's onRequestPermissionsResult.
 */
fun  Activity.checkPhoneStatePermission(){
    if (ContextCompat.checkSelfPermission(
            this, android.Manifest.permission.READ_PHONE_STATE
        ) != PackageManager.PERMISSION_GRANTED) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Read Phone State Permission Required")
        builder.setMessage("This app requires phone read state permission in order to handle audio playback in the event of a call i.e. automatically pausing and playing it.")
        builder.setPositiveButton(
            "Allow"
        ) { dialog, which ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf(android.Manifest.permission.READ_PHONE_STATE),
                    2
                )
            }
        }
        // Cancel only dismisses the dialog, so the permission stays ungranted and the dialog
        // appears again on the next call.
        builder.setNegativeButton(
            "Cancel"
        ) { dialog, which -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }
}
