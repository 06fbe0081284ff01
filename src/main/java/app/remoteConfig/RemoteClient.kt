/*
 * Loads an ad-settings JSON string from Firebase Remote Config, parses it with Gson and caches the
 * result. getSplashRemoteConfig calls init, runs fetchAndActivate, and on success hands the parsed
 * model to remoteAdSettings and the listener. On failure the listener is never called and
 * remoteAdSettings keeps its previous value.
 */
package app.remoteConfig

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.quranreading.yasinmelayu.R

object RemoteClient {
    /**
     * Stays null until the first successful fetch.
     */
    var remoteAdSettings: AdsRemoteConfigModel? = null
    var fetchInterval = 3600L

    private fun init(context: Context): FirebaseRemoteConfig {
        // Reset on every init, so any earlier assignment is overwritten.
        fetchInterval = 3600L

        Log.e("TAG", "init: $fetchInterval ")
        val instance = FirebaseRemoteConfig.getInstance()
        instance.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(fetchInterval).build()
        )
        // An all-false default under the same key means getString still yields parseable JSON
        // before any remote value exists.
        instance.setDefaultsAsync(
            mapOf(
                context.getString(R.string.remote_topic) to Gson().toJson(AdsRemoteConfigModel())
            )
        )
        return instance
    }

    private fun getRemoteConfig(
        context: Context,
        firebaseRemoteConfig: FirebaseRemoteConfig
    ): AdsRemoteConfigModel {
        val string = firebaseRemoteConfig.getString(context.getString(R.string.remote_topic))
        Log.e("TAG", "getRemoteConfig\n$string")
        return Gson().fromJson(
            string,
            AdsRemoteConfigModel::class.java
        )
    }

    fun getSplashRemoteConfig(context: Activity, listener: (AdsRemoteConfigModel) -> Unit) {
        val remoteConfig = init(context)
        // Tied to the activity, so the callback is dropped once it stops.
        remoteConfig.fetchAndActivate().addOnCompleteListener(context) {
            if (it.isSuccessful) {
                val model = getRemoteConfig(context, remoteConfig)
                remoteAdSettings = model
                listener(model)
            }
        }
    }
}
