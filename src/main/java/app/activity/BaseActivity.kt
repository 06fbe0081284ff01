package app.activity

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.billing.BillingViewModel

open class BaseActivity : AppCompatActivity() {
    private var preferences: SharedPreferences? = null

    fun setPref(preferences: SharedPreferences) {
        this.preferences = preferences
    }

    /**
     * Throws until setPref has been called, because of the !! on null.
     */
    fun getPref() = preferences!!

    fun getBillingViewModel() = ViewModelProvider(this).get(BillingViewModel::class.java)
}
