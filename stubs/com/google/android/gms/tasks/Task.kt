// Stand-in for Google Play services' Task, which no registry here serves: a task that has already
// finished, whose listeners are called on the main looper.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

class Task<T>(val isSuccessful: Boolean, val result: T?) {
    /**
     * The activity scope is ignored here.
     */
    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
