package app.activity

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.quranreading.yasinmelayu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {
    /**
     * A fresh activity for each test, since JUnit makes a new instance per test method.
     */
    private val screen = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
    private val all = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Request code 1 and the four permissions in order; 0 is PERMISSION_GRANTED.
     */
    private fun answer(vararg results: Int) = screen.onRequestPermissionsResult(1, all, results)

    /**
     * Null when the screen started no activity.
     */
    private fun opened() = shadowOf(screen).nextStartedActivity?.component?.className

    @Test
    fun denyOpensHome() {
        screen.findViewById<View>(R.id.buttonDeny).performClick()
        assertEquals(HomeActivity::class.java.name, opened())
    }

    @Test
    fun allowAsksForFourPermissionsAndAllGrantedOpensHome() {
        screen.findViewById<View>(R.id.buttonAllow).performClick()
        assertEquals(all.toList(), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        answer(0, 0, 0, 0)
        assertEquals(HomeActivity::class.java.name, opened())
    }

    @Test
    fun firstThreeDeniedShowsRationaleThatAsksAgainOrCancels() {
        val denied = PackageManager.PERMISSION_DENIED
        // Granting only the last permission still counts as a denial and brings the rationale.
        answer(denied, denied, denied, 0)
        val rationale = ShadowDialog.getLatestDialog() as AlertDialog
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(screen.mainLooper).idle()
        assertEquals(all.toList(), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(null, opened())

        // Denied again shows another rationale, whose cancel button closes it.
        answer(denied, denied, denied, denied)
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(screen.mainLooper).idle()
        assertFalse(again.isShowing)
    }

    @Test
    fun locationGrantedButStorageDeniedShowsRationale() {
        val denied = PackageManager.PERMISSION_DENIED
        // Storage denied alone is enough for the rationale, and nothing opens.
        answer(0, 0, denied, denied)
        assertEquals(true, ShadowDialog.getLatestDialog()?.isShowing)
        assertEquals(null, opened())
    }
}
