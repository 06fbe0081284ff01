package app.helper

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/** The app database, whose downloads table lists the audio downloads still pending. */
class DBManager(context: Context) : AssetDatabaseHelper(context, "database.db") {
    private lateinit var database: SQLiteDatabase

    fun open() {
        database = writableDatabase
    }

    /**
     * Needs open() first, else the lateinit throws; the caller closes the cursor.
     */
    fun getAllDownloads(): Cursor = database.rawQuery("SELECT * FROM downloads", null)

    fun deleteDownload(tempName: String) {
        // Deleting a temp_name with no row changes nothing.
        database.delete("downloads", "temp_name = ?", arrayOf(tempName))
    }
}
