package app.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import app.billing.BillingConstants
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.quranreading.yasinmelayu.R

fun openActivity(context: Context, activity: Class<*>) {
    context.startActivity(Intent(context, activity))
}

/** Disables the view for a second, so a second tap does nothing. */
fun disableMultiClick(view: View) {
    view.isEnabled = false
    view.postDelayed({ view.isEnabled = true }, 1000)
}

/**
 * Named after the package, so every caller shares one preference file.
 */
fun getMyPreferences(context: Context): SharedPreferences =
    context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

fun Context.isAlreadyPurchased() =
    getMyPreferences(this).getBoolean(BillingConstants.billingPrefKey, false)

fun showInterstitial(activity: Activity) {
    // Paid users get no interstitial; a missing flag reads as false, meaning unpaid.
    if (activity.isAlreadyPurchased()) return
    InterstitialAd.load(
        activity,
        activity.getString(R.string.interstitial_id),
        AdRequest.Builder().build(),
        object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                // Shown as soon as it loads; a failed load shows nothing, as onAdFailedToLoad is
                // not overridden.
                interstitialAd.show(activity)
            }
        })
}
