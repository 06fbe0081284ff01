/*
 * Holds the ad and subscription switches parsed by Gson from a remote JSON object, one
 * RemoteAdDetails per key. Every property defaults to a disabled entry, so a key missing from the
 * JSON stays false.
 */
package app.remoteConfig

import com.google.gson.annotations.SerializedName

data class AdsRemoteConfigModel(
    @SerializedName("banner_id")
    val BannerId: RemoteAdDetails = RemoteAdDetails(false),
    @SerializedName("interstitial_id")
    var InterstitialId: RemoteAdDetails = RemoteAdDetails(false),
    @SerializedName("splash_native_ad_id")
    val SplashNativeId: RemoteAdDetails = RemoteAdDetails(false),
    @SerializedName("native_ad_id")
    val nativeId: RemoteAdDetails = RemoteAdDetails(false),
    @SerializedName("app_open_id")
    val AppOpenId: RemoteAdDetails = RemoteAdDetails(false),
    @SerializedName("subscription")
    val Subscription: RemoteAdDetails = RemoteAdDetails(false)
) {
    /**
     * Returns Any's class-name-and-hash text, replacing the data-class listing of field values.
     */
    override fun toString(): String {
        return super.toString()
    }
}
