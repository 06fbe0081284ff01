package app.ramazan.helper

import android.content.Context
import app.helper.AssetDatabaseHelper

/**
 * Copies location.db from the assets like DBManager; an existing copy is kept.
 */
class DBManagerLocation(context: Context) : AssetDatabaseHelper(context, "location.db")
