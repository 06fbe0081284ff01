/*
 * Shows a splash screen while the DBManager and DBManagerLocation databases are created on a
 * background thread. For users without a purchase it also loads a native ad, and it holds back the
 * start button for a fixed delay. The start button opens HomeActivity when the checked permissions
 * are granted and PermissionActivity otherwise, then finishes the splash and calls
 * showInterstitial. For purchased users, subscription details from the billing view model are
 * observed, and whether the monthly package can be purchased is mirrored into a stored flag.
 */
package app.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.edit

import app.ads.refreshAd
import app.application.GlobalClass
import app.billing.BillingConstants
import app.helper.DBManager
import app.helper.disableMultiClick
import app.helper.isAlreadyPurchased
import app.helper.getMyPreferences
import app.helper.openActivity
import app.helper.showInterstitial
import app.ramazan.helper.DBManagerLocation
import app.sharedpreference.SharedPreference

import com.airbnb.lottie.LottieAnimationView
import com.facebook.shimmer.ShimmerFrameLayout

import com.quranreading.yasinmelayu.R

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    private var mSharedPreference: SharedPreference? = null
    var mGlobal: GlobalClass? = null

    /**
     * The delay is in milliseconds (7 seconds) before the start button replaces the loading
     * animation.
     */
    private val SPLASH_TIME: Int = 7000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        setObserver()
        mSharedPreference = SharedPreference(this)
        mGlobal = application as GlobalClass
        // Both database helpers run one after the other on the IO dispatcher, off the UI thread.
        // This scope is not tied to the activity's lifecycle, so the work continues after the
        // splash finishes.
        CoroutineScope(Dispatchers.IO).launch {
            initializeDb()
            initializeDbLocation()
        }
        val nativeLayout: ConstraintLayout = findViewById(R.id.nativeLayout)
        val mShimmerViewContainer: ShimmerFrameLayout =
            nativeLayout.findViewById(R.id.shimmerContainerSetting)
        val frameLayout: FrameLayout = nativeLayout.findViewById(R.id.adFrame)
        // Only users without a purchase see the ad area. refreshAd also receives the start button
        // and the loading animation.
        if(!isAlreadyPurchased()) {
            nativeLayout.visibility = View.VISIBLE
            refreshAd(
                mShimmerViewContainer,
                R.layout.native_ad_layout_mini,
                frameLayout,
                getString(R.string.native_id),
                findViewById(R.id.btnStarted),
                findViewById<LottieAnimationView?>(R.id.loadingAnimation)
            )
        }else{
            nativeLayout.visibility = View.GONE
        }

        // onCreate runs on the main thread, so Looper.myLooper() is non-null here. After
        // SPLASH_TIME the button appears whether or not the ad or the database setup has finished.
        Handler(Looper.myLooper()!!).postDelayed({
            findViewById<Button>(R.id.btnStarted).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.loadingAnimation).visibility =
                View.GONE
        }, SPLASH_TIME.toLong())

        findViewById<Button>(R.id.btnStarted).setOnClickListener {
            // For example, if location and write storage are granted but phone state is refused,
            // this is false and the user goes to PermissionActivity.
            if (checkPermissions()) {
                openActivity(this, HomeActivity::class.java)
            } else {
                openActivity(this, PermissionActivity::class.java)
            }
            // finish() only schedules the activity to close, so the lines below still run within
            // this click.
            finish()

            disableMultiClick(findViewById<Button>(R.id.btnStarted))
            showInterstitial(this)
        }

    }

    /**
     * Checks three of the four permissions that PermissionActivity requests; READ_EXTERNAL_STORAGE
     * is not checked. A user missing only that permission still goes to HomeActivity.
     */
    private fun checkPermissions(): Boolean {
        return (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * An IOException from createDataBase is only logged. close() is skipped in that case because
     * it sits inside the try.
     */
    fun initializeDb() {
        val myDbHelper = DBManager(this)
        try {
            myDbHelper.createDataBase()
            myDbHelper.close()
        } catch (ioe: IOException) {
            ioe.printStackTrace()
        }
    }

    /**
     * Follows the same pattern as initializeDb, using the location database helper.
     */
    fun initializeDbLocation() {
        val myDbHelper = DBManagerLocation(this)
        try {
            myDbHelper.createDataBase()
            myDbHelper.close()
        } catch (ioe: IOException) {
            ioe.printStackTrace()
        }
    }

    /**
     * setPref must run before getPref is used inside the observer. Only the monthly subscription
     * SKU is handled; any other SKU matches no branch. The flag is written true when that SKU
     * cannot be purchased and false when it can, and it is rewritten on every emission.
     */
    private fun setObserver() {
        if (isAlreadyPurchased()) {
            setPref(getMyPreferences(this))
            getBillingViewModel().subSkuDetailsListLiveData.observe(this) {
                skuDetailsList ->
                for (skuDetails in skuDetailsList) {
                    when (skuDetails.sku) {
                        BillingConstants.SUBSCRIBE_MONTHLY_PACKAGE -> {
                            if (!skuDetails.canPurchase) {
                                getPref().edit {
                                    putBoolean(BillingConstants.billingPrefKey, true)
                                }
                            } else {
                                getPref().edit {
                                    putBoolean(BillingConstants.billingPrefKey, false)
                                }
                            }
                        }


                    }
                }
            }
        }
    }
}
