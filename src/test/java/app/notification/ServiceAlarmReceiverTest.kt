package app.notification

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import app.application.GlobalClass
import app.helper.DBManager
import app.helper.FileUtils
import app.service.ServiceClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceAlarmReceiverTest {
    private val context = RuntimeEnvironment.getApplication() as GlobalClass
    /**
     * Copies the asset database first so the downloads table exists.
     */
    private val dbManager = DBManager(context).apply { createDataBase() }
    private val downloadManager = context.getSystemService(DownloadManager::class.java)

    /** A pending row, with its temp file, for a download that DownloadManager reports in [status]. */
    private fun pending(surahNo: Int, status: Int?): Long {
        val request = DownloadManager.Request(Uri.parse("https://example.com/$surahNo.mp3"))
        // 99 was not enqueued here, so the download manager has no row for it.
        val id = if (status == null) 99L else downloadManager.enqueue(request)
        // The status is set on the shadow request after enqueue, and the row reports it.
        status?.let { shadowOf(request).setStatus(it) }
        FileUtils.audioFolder(context).mkdirs()
        FileUtils.audioFolder(context).resolve("temp$surahNo").writeText("audio")
        dbManager.writableDatabase.execSQL(
            "INSERT INTO downloads (download_id, surah_no, temp_name) VALUES (?, ?, ?)",
            arrayOf(id, surahNo, "temp$surahNo")
        )
        return id
    }

    private fun alarm() {
        context.sendBroadcast(Intent(context, ServiceAlarmReceiver::class.java))
        // Broadcast delivery is posted to the main looper, so it must idle before asserting.
        shadowOf(context.mainLooper).idle()
    }

    private fun pendingSurahs() = dbManager.writableDatabase
        .rawQuery("SELECT surah_no FROM downloads", null)
        .use { c -> generateSequence { if (c.moveToNext()) c.getInt(0) else null }.toList() }

    private fun startService(): ServiceClass {
        val intent = shadowOf(context).nextStartedService
        assertEquals(ServiceClass::class.java.name, intent.component?.className)
        // The receiver only asks for the service start; the test runs create and onStartCommand
        // itself.
        return Robolectric.buildService(ServiceClass::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun pendingRowsStartServiceInForegroundWithAlarm() {
        pending(1, DownloadManager.STATUS_RUNNING)
        alarm()
        val service = startService()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(context.isServiceRunning)
        assertFalse(shadowOf(service).isStoppedBySelf)
        assertEquals(1, shadowOf(context.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms.size)
    }

    @Test
    fun runningServiceHandlesEachRowByDownloadStatus() {
        // Marks the service as running with its download manager set, as a live service would
        // leave them.
        ServiceClass.downloadManager = downloadManager
        context.isServiceRunning = true
        pending(1, DownloadManager.STATUS_SUCCESSFUL)
        val failed = pending(2, DownloadManager.STATUS_FAILED)
        pending(3, DownloadManager.STATUS_PAUSED)
        // With no status, surah 4 still gets its audio file from the temp file.
        pending(4, null)
        alarm()
        assertEquals("audio", FileUtils.surahAudioFile(context, 1).readText())
        assertTrue(FileUtils.surahAudioFile(context, 4).exists())
        assertFalse(FileUtils.audioFolder(context).resolve("temp2").exists())
        assertNull(shadowOf(downloadManager).getRequest(failed))
        assertFalse(FileUtils.surahAudioFile(context, 3).exists())
        // Only the paused download keeps its row; the other three are removed.
        assertEquals(listOf(3), pendingSurahs())
    }

    @Test
    fun noPendingRowsStopsService() {
        alarm()
        val service = startService()
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(shadowOf(context.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms.isEmpty())
    }
}
