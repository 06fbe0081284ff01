package app.ads

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import app.activity.HomeActivity
import app.billing.BillingConstants
import app.helper.getMyPreferences
import app.remoteConfig.AdsRemoteConfigModel
import app.remoteConfig.RemoteAdDetails
import app.remoteConfig.RemoteClient
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.quranreading.yasinmelayu.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NativeAdsTest {
    private val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    /**
     * The frame starts with one plain child, so a loaded ad must replace it, not add to it.
     */
    private val adFrame = FrameLayout(activity).apply { addView(View(activity)) }
    private val shimmer = ShimmerFrameLayout(activity)
    private val parent = View(activity)
    private val include = ConstraintLayout(activity)

    @After
    fun forgetSettings() {
        // remoteAdSettings is static, so each test resets it to null for the next.
        RemoteClient.remoteAdSettings = null
    }

    private fun idle() = shadowOf(activity.mainLooper).idle()

    private fun purchase() = getMyPreferences(activity).edit { putBoolean(BillingConstants.billingPrefKey, true) }

    /**
     * With no active network the ad load fails and isNetworkConnected returns false.
     */
    private fun offline() = shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    private fun refresh() {
        activity.refreshAd(shimmer, R.layout.native_ad_layout_mini, adFrame, "ad unit")
        idle()
    }

    /** Both overloads hide every view passed in and request no ad. */
    private fun assertEveryViewGone() {
        // Tries both overloads, making each view visible first so GONE is shown to be set.
        for (withParent in listOf(false, true)) {
            val views = listOf(adFrame, shimmer, include) + if (withParent) listOf(parent) else listOf()
            views.forEach { it.visibility = View.VISIBLE }
            if (withParent) activity.nativeAds(adFrame, shimmer, parent, include)
            else activity.nativeAds(adFrame, shimmer, include)
            idle()
            assertTrue(views.all { it.visibility == View.GONE })
            // Child 0 is still the plain view, so no ad was put in place.
            assertFalse(adFrame.getChildAt(0) is NativeAdView)
        }
    }

    @Test
    fun nativeAdsShowAdOnlyWhenFlagOnAndUnpurchased() {
        // An ad appears only with settings present, the native flag on and no purchase.
        RemoteClient.remoteAdSettings = AdsRemoteConfigModel(nativeId = RemoteAdDetails(true))
        activity.nativeAds(adFrame, shimmer, parent, include)
        idle()
        assertEquals("Test ad", adFrame.findViewById<TextView>(R.id.ad_headline).text)

        activity.nativeAds(adFrame, shimmer, include)
        idle()
        // The call without parent still leaves exactly one child, the ad replaced rather than
        // appended.
        assertEquals(1, adFrame.childCount)
    }

    @Test
    fun nativeAdsHideEveryViewWithoutSettingsWithFlagOffOrWhenPurchased() {
        // First with settings null, then with the flag off by default, then purchased with the
        // flag on.
        assertEveryViewGone()
        RemoteClient.remoteAdSettings = AdsRemoteConfigModel()
        assertEveryViewGone()
        RemoteClient.remoteAdSettings = AdsRemoteConfigModel(nativeId = RemoteAdDetails(true))
        purchase()
        assertEveryViewGone()
    }

    @Test
    fun loadedAdReplacesFrameContentAndHidesShimmer() {
        refresh()
        assertEquals(1, adFrame.childCount)
        assertTrue(adFrame.getChildAt(0) is NativeAdView)
        assertEquals(View.GONE, shimmer.visibility)
    }

    @Test
    fun failedLoadKeepsShimmerShown() {
        offline()
        refresh()
        // The shimmer stops but stays visible when the load fails.
        assertFalse(shimmer.isShimmerStarted)
        assertEquals(View.VISIBLE, shimmer.visibility)
        assertFalse(adFrame.getChildAt(0) is NativeAdView)
    }

    @Test
    fun purchasedUserGetsNoRequest() {
        purchase()
        refresh()
        // The purchase is checked before any request, hiding frame and shimmer.
        assertEquals(View.GONE, adFrame.visibility)
        assertEquals(View.GONE, shimmer.visibility)
        assertFalse(adFrame.getChildAt(0) is NativeAdView)
    }

    @Test
    fun populateHidesMissingAssetsAndShowsRating() {
        val inflater = LayoutInflater.from(activity)
        val bare = inflater.inflate(R.layout.native_ad_layout_mini, null) as NativeAdView
        // Only a headline: the missing body and button go INVISIBLE, the missing icon and rating
        // GONE.
        populateUnifiedNativeAdView(NativeAd(headline = "Headline"), bare)
        assertEquals(View.INVISIBLE, bare.bodyView!!.visibility)
        assertEquals(View.INVISIBLE, bare.callToActionView!!.visibility)
        assertEquals(View.GONE, bare.iconView!!.visibility)
        assertEquals(View.VISIBLE, bare.mediaView!!.visibility)
        assertEquals(View.GONE, bare.starRatingView!!.visibility)

        val full = inflater.inflate(R.layout.native_ad_layout_mini, null) as NativeAdView
        val ad = NativeAd("Headline", "Body", "Open", NativeAd.Image(ColorDrawable()), 4.0)
        populateUnifiedNativeAdView(ad, full)
        assertEquals("Body", (full.bodyView as TextView).text)
        assertEquals(View.VISIBLE, full.iconView!!.visibility)
        assertEquals(4f, (full.starRatingView as RatingBar).rating)
        assertEquals(ad, full.nativeAd)
    }

    @Test
    fun networkConnectedOnlyWithActiveNetwork() {
        assertTrue(activity.isNetworkConnected())
        offline()
        assertFalse(activity.isNetworkConnected())
    }

    @Test
    fun permissionHelpers() {
        val phone = Manifest.permission.READ_PHONE_STATE
        assertFalse(activity.isPermissionGranted(phone))
        activity.checkPhoneStatePermission()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(phone), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(activity.application).grantPermissions(phone)
        assertTrue(activity.isPermissionGranted(phone))
        activity.checkPhoneStatePermission()
        // With the permission granted no new dialog is shown, so the latest is still the old one.
        assertEquals(dialog, ShadowDialog.getLatestDialog())

        var called = false
        // The callback runs when all listed permissions are already granted.
        activity.checkAndRequestPermissions(arrayListOf(phone)) { called = true }
        idle()
        assertTrue(called)
    }
}
