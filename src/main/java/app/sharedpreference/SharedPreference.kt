package app.sharedpreference

import android.content.Context

class SharedPreference(val context: Context)
