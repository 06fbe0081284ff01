package app.remoteConfig

import android.app.Activity
import app.activity.HomeActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteClientTest {
    private val activity: Activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    @After
    fun forgetTemplate() {
        // The property and the static settings are process-wide, so both are reset after each
        // test.
        System.clearProperty("remoteconfig.template")
        RemoteClient.remoteAdSettings = null
    }

    private fun fetch(): AdsRemoteConfigModel? {
        var received: AdsRemoteConfigModel? = null
        RemoteClient.getSplashRemoteConfig(activity) { received = it }
        shadowOf(activity.mainLooper).idle()
        return received
    }

    @Test
    fun templateTurnsNativeAdOnAndAbsentKeysOff() {
        val template = File.createTempFile("template", ".json")
        // ads_config holds JSON as a string, hence the escaped inner object.
        template.writeText("""{"ads_config": "{\"native_ad_id\": {\"value\": true}}"}""")
        System.setProperty("remoteconfig.template", template.path)
        val model = fetch()!!
        // Absent keys keep their off defaults.
        assertEquals(AdsRemoteConfigModel(nativeId = RemoteAdDetails(true)), model)
        assertSame(model, RemoteClient.remoteAdSettings)
    }

    @Test
    fun failedFetchDoesNotCallListener() {
        // Without a template the fetch fails and the listener is never called.
        assertNull(fetch())
        assertNull(RemoteClient.remoteAdSettings)
    }
}
