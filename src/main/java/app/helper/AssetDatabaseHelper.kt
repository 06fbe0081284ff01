package app.helper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.FileOutputStream

/** A database bundled in the assets under [name], copied into the databases folder on first start. */
open class AssetDatabaseHelper(private val context: Context, private val name: String) :
    SQLiteOpenHelper(context, name, null, 1) {

    fun createDataBase() {
        val file = context.getDatabasePath(name)
        // An existing file is kept as it is, even if the asset has changed.
        if (file.exists()) return
        file.parentFile?.mkdirs()
        context.assets.open(name).use { input ->
            FileOutputStream(file).use { input.copyTo(it) }
        }
    }

    /**
     * Empty because the tables come from the copied asset, not from SQL here.
     */
    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
