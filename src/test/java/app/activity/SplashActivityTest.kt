package app.activity

import android.Manifest
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.edit
import app.billing.BillingConstants
import app.helper.getMyPreferences
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.quranreading.yasinmelayu.R
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun forgetPurchases() = BillingClient.ownedPurchases.clear()

    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Launches a splash for a user marked as paid and returns the flag after billing has answered;
     * owned decides whether the stub reports the subscription.
     */
    private fun purchased(owned: Boolean): Boolean {
        // The paid flag is set before launch, so the splash starts in its no-ad state.
        getMyPreferences(context).edit { putBoolean(BillingConstants.billingPrefKey, true) }
        if (owned) BillingClient.ownedPurchases.add(Purchase(listOf(BillingConstants.SUBSCRIBE_MONTHLY_PACKAGE)))
        val splash = launch()
        assertEquals(View.GONE, splash.findViewById<View>(R.id.nativeLayout).visibility)
        assertEquals(0, splash.findViewById<FrameLayout>(R.id.adFrame).childCount)
        // The button is hidden until the splash delay ends; seven idle seconds are enough to show
        // it.
        assertEquals(View.GONE, splash.findViewById<View>(R.id.btnStarted).visibility)
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.btnStarted).visibility)
        // The flag is read after the billing check, which may have turned it off.
        return getMyPreferences(context).getBoolean(BillingConstants.billingPrefKey, false)
    }

    @Test
    fun unpurchasedSplashShowsNativeAdAndCopiesDatabases() {
        val splash = launch()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.nativeLayout).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.shimmerContainerSetting).visibility)
        val ad = splash.findViewById<FrameLayout>(R.id.adFrame).getChildAt(0)
        assertEquals("Test ad", ad.findViewById<TextView>(R.id.ad_headline).text)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.btnStarted).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.loadingAnimation).visibility)
        val databases = listOf("database.db", "location.db").map { context.getDatabasePath(it) }
        val deadline = System.currentTimeMillis() + 5000
        // The copy may end after launch returns, so this polls for up to 5 s in 20 ms steps.
        while (!databases.all { it.exists() } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(databases.all { it.exists() })
    }

    @Test
    fun ownedSubscriptionKeepsPurchaseWithoutAd() = assertTrue(purchased(owned = true))

    @Test
    fun subscriptionNotOwnedTurnsPurchaseOff() = assertFalse(purchased(owned = false))

    @Test
    fun getStartedWithPermissionsOpensHomeAndShowsInterstitial() {
        shadowOf(context).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
        )
        val splash = launch()
        val button = splash.findViewById<View>(R.id.btnStarted)
        button.performClick()
        shadowOf(splash.mainLooper).idle()
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
        // idle() does not advance the clock, so the button is still disabled by the tap.
        assertFalse(button.isEnabled)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun getStartedWithoutPermissionsOpensPermissionScreen() {
        val splash = launch()
        splash.findViewById<View>(R.id.btnStarted).performClick()
        assertEquals(PermissionActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }
}
