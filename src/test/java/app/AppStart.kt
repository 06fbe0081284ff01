package app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quranreading.yasinmelayu.R
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Starts the app the way the launcher does, in Robolectric; not a test (see README). */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // Null, and so a throw, if the manifest has no launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        // Seven seconds lets the splash show btnStarted, which starts hidden.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS)
        println("Screen: ${screen.simpleName}")
        show(activity.window.decorView)
        // Throws if the launch screen has no btnStarted view.
        activity.findViewById<View>(R.id.btnStarted).performClick()
        println("Tapped Get Started; opened: ${shadowOf(activity).nextStartedActivity.component?.className}")
    }

    private fun show(view: View) {
        // Hidden views and all their children are skipped.
        if (!view.isShown) return
        // Views without an id print an empty id; only views with an id or text are listed.
        val id = if (view.id == View.NO_ID) "" else view.resources.getResourceEntryName(view.id)
        val text = (view as? TextView)?.text ?: ""
        if (id.isNotEmpty() || text.isNotEmpty()) println("  ${view.javaClass.simpleName} $id \"$text\"")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
