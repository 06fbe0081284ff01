// Replacement for Firebase Remote Config, which no registry here serves. The server's template is
// a JSON object of key to value in the file that the system property "remoteconfig.template"
// names; with no such setting or file, a fetch fails as it does offline.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import java.io.File
import org.json.JSONObject

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        /**
         * The interval is ignored here; the real client throttles fetches to it.
         */
        fun setMinimumFetchIntervalInSeconds(seconds: Long) = this
        fun build() = FirebaseRemoteConfigSettings()
    }
}

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()
    private val activated = HashMap<String, String>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) = Task<Void>(true, null)

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        defaults.forEach { (key, value) -> this.defaults[key] = value.toString() }
        return Task(true, null)
    }

    fun fetchAndActivate(): Task<Boolean> {
        val template = System.getProperty("remoteconfig.template")?.let(::File)
        if (template == null || !template.isFile) return Task(false, null)
        val values = JSONObject(template.readText())
        values.keys().forEach { activated[it] = values.getString(it) }
        return Task(true, true)
    }

    fun getString(key: String) = activated[key] ?: defaults[key] ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
