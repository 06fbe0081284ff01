package app.service

import android.app.AlarmManager
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.application.GlobalClass
import app.helper.DBManager
import app.notification.ServiceAlarmReceiver
import com.quranreading.yasinmelayu.R

/**
 * Runs in the foreground while downloads are pending, with a repeating alarm that lets
 * ServiceAlarmReceiver poll them; with none pending it cancels the alarm and stops itself.
 */
class ServiceClass : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Kept in the companion so FileUtils can remove failed downloads; null until the first
        // start.
        downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        // Entered first, even when nothing is pending and the service stops right after.
        startForeground(1, notification())
        (application as GlobalClass).isServiceRunning = true

        val dbManager = DBManager(this)
        dbManager.open()
        val pending = dbManager.getAllDownloads().use { it.count > 0 }
        dbManager.close()

        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // The same request code and intent give the same PendingIntent, so cancel matches the
        // alarm set earlier.
        val alarm = PendingIntent.getBroadcast(
            this, 0, Intent(this, ServiceAlarmReceiver::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        if (pending) {
            // First poll 60 s from now, then every 60 s, waking the device.
            alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + POLL_INTERVAL, POLL_INTERVAL, alarm
            )
        } else {
            alarmManager.cancel(alarm)
            stopSelf()
        }
        return START_STICKY
    }

    override fun onDestroy() {
        (application as GlobalClass).isServiceRunning = false
        super.onDestroy()
    }

    private fun notification(): Notification {
        // Channels exist only from API 26; creating an existing one again changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        return NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(getString(R.string.app_name))
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "downloads"
        private const val POLL_INTERVAL = 60_000L

        @JvmField
        var downloadManager: DownloadManager? = null
    }
}
