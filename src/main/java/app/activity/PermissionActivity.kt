/*
 * Asks for phone-state, storage and fine-location runtime permissions behind Allow and Deny
 * buttons. Deny goes straight to HomeActivity, and so does a combined request that comes back
 * fully granted. Allow sends a request with code 1 for all four permissions, and
 * onRequestPermissionsResult routes on that code. A denial under code 1 shows a rationale dialog
 * whose Allow button repeats the same code-1 request. Codes 2 and 3 belong to single-permission
 * dialogs for phone state and storage, which show themselves again while their permission is still
 * missing. Every request is made only on API 23 and above.
 */
package app.activity

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import app.helper.openActivity

import com.quranreading.yasinmelayu.R

class PermissionActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)

        val btnDeny = findViewById<Button>(R.id.buttonDeny)
        val btnAllow = findViewById<Button>(R.id.buttonAllow)

        // Deny skips every permission request and moves on to HomeActivity.
        btnDeny.setOnClickListener {
            openActivity(this, HomeActivity::class.java)
        }
        btnAllow.setOnClickListener {
            permissions()
        }

    }

    /**
     * Requests all four permissions under code 1 when any one of them is missing. If all four are
     * already granted, or the device is below API 23, this method does nothing and the screen
     * stays as it is.
     */
    private fun permissions() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The array order here, with location first, differs from the check order above.
                // The code-1 result handler reads grantResults by index in this order.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    1
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // result ends true only if every entry is granted, because the loop sets it true on
            // each grant and resets it to false and stops at the first non-grant. For example,
            // [GRANTED, DENIED, GRANTED, GRANTED] leaves result false after the second entry.
            var result = false
            // Stays at 2 (neither granted nor denied) unless a denial was seen
            val statuses = intArrayOf(2, 2, 2, 2)

            for (status in grantResults) {
                if (status == PackageManager.PERMISSION_GRANTED) {
                    result = true
                } else {
                    // On the first non-grant, all four results are copied by index, so statuses
                    // then holds each permission's actual outcome in request order.
                    statuses[0] = grantResults[0]
                    statuses[1] = grantResults[1]
                    statuses[2] = grantResults[2]
                    statuses[3] = grantResults[3]
                    result = false
                    break
                }
            }

            // An empty grantResults leaves result false and statuses all 2, so neither branch runs
            // and the user stays on this screen.
            if (result) {
                openActivity(this, HomeActivity::class.java)
            } else if (PackageManager.PERMISSION_DENIED in statuses) {
                appPermissionsRationale()
            }
        } else if (requestCode == 2) {
            // Any single refusal shows the phone-state dialog again. That dialog does nothing once
            // the permission is granted.
            for (status in grantResults) {
                if (status != PackageManager.PERMISSION_GRANTED) {
                    checkPhoneStatePermission()
                    break
                }
            }
        } else if (requestCode == 3) {
            for (status in grantResults) {
                if (status != PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermission()
                    break
                }
            }
        }
    }

    /**
     * Shows an explanation dialog only while READ_PHONE_STATE is missing. Its Allow button asks
     * for that one permission under code 2, and the code-2 handler calls back here, so each
     * refusal brings the dialog back until the user cancels it.
     */
    private fun checkPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle("Read Phone State Permission Required")
            alertDialog.setMessage(
                "This app requires phone read state permission in order to handle audio "
                        + "playback in the event of a call i.e. automatically pausing and playing it."
            )
            alertDialog.setPositiveButton("Allow") { dialogInterface, i ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), 2)
                }
            }
            alertDialog.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            val dialog = alertDialog.create()
            dialog.show()
        }
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE, and its Allow button requests only that permission under
     * code 3. A refusal returns here through the code-3 handler.
     */
    private fun checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle("Storage Read/Write Permission Required")
            alertDialog.setMessage(
                "This app requires read/write storage permission to download surah audios, " +
                        "save them on device's memory and play them."
            )
            alertDialog.setPositiveButton("Allow") { dialogInterface, i ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 3)
                }
            }
            alertDialog.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            val dialog = alertDialog.create()
            dialog.show()
        }
    }

    /**
     * Shown after a code-1 denial. It rechecks the same four permissions and shows nothing if all
     * of them are granted by then. Allow repeats the full code-1 request, so the user cycles
     * between the system prompt and this dialog until every permission is granted or Cancel is
     * pressed.
     */
    private fun appPermissionsRationale() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle("Required Permissions")
            alertDialog.setMessage(
                "This app requires read/write storage and read phone state in order to enhance user's experience, kindly grant them."
            )
            alertDialog.setPositiveButton("Allow") { dialogInterface, i ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), 1
                    )
                }
            }
            // Cancel only dismisses the dialog, and the user stays on this screen with Allow and
            // Deny still available.
            alertDialog.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            val dialog = alertDialog.create()
            dialog.show()
        }
    }
}
