/*
 * Wraps one remote on/off flag read from the JSON key "value"; if the key is absent, the flag is
 * false.
 */
package app.remoteConfig

import com.google.gson.annotations.SerializedName

data class RemoteAdDetails(
    @SerializedName("value")
    val value: Boolean = false
)
