package app.activity

import android.os.Bundle
import com.quranreading.yasinmelayu.R

/**
 * Opened from the permission screen, whether permissions were denied or granted.
 */
class HomeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
    }
}
