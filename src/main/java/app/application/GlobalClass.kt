package app.application

import android.app.Application

/**
 * ServiceClass casts its application to this type, so the manifest must name it.
 */
class GlobalClass : Application() {
    /** Set by ServiceClass while it runs. */
    var isServiceRunning = false
}
