package app.helper

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import app.service.ServiceClass
import java.io.File

/** Surah audio files, downloaded under a temporary name into one folder and then renamed. */
object FileUtils {
    fun audioFolder(context: Context) = File(context.getExternalFilesDir(null), "audio")

    fun surahAudioFile(context: Context, surahNo: Int) = File(audioFolder(context), "$surahNo.mp3")

    /** Acts on a DownloadManager row: a finished download is put in place, a failed one removed. */
    @JvmStatic
    fun chkDownloadStatus(context: Context, c: Cursor, temp_name: String, download_id: Int, surah_no: Int) {
        // Throws if the cursor lacks the status column; the caller positions it on a row.
        when (c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
            DownloadManager.STATUS_SUCCESSFUL -> checkOneAudioFile(context, temp_name, surah_no)
            DownloadManager.STATUS_FAILED -> {
                // Null until ServiceClass has started; then only the file and the row are removed.
                ServiceClass.downloadManager?.remove(download_id.toLong())
                File(audioFolder(context), temp_name).delete()
                deleteDownload(context, temp_name)
            }
            // Pending, running or paused: left for a later alarm.
        }
    }

    /** Renames the temp file, if any, to the surah's audio file and deletes the download's row. */
    @JvmStatic
    fun checkOneAudioFile(context: Context, temp_name: String, surah_no: Int) {
        val tempFile = File(audioFolder(context), temp_name)
        // The row is deleted whether or not the rename happens, so it is not polled again.
        if (tempFile.exists()) tempFile.renameTo(surahAudioFile(context, surah_no))
        deleteDownload(context, temp_name)
    }

    private fun deleteDownload(context: Context, tempName: String) {
        // Opens and closes a fresh connection on every call.
        val dbManager = DBManager(context)
        dbManager.open()
        dbManager.deleteDownload(tempName)
        dbManager.close()
    }
}
