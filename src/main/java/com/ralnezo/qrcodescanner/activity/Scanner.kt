/*
 * Runs the main barcode scanning screen: the activity is the torch listener and the barcode
 * callback for the DecoratedBarcodeView, and the click listener for the gallery and enable-camera
 * buttons. onCreate sets up the layout and toolbar and decides whether the flash button or the
 * enable-camera panel shows. onResume restarts the camera and asks for one decode when camera
 * access is available. barcodeResult hands the text and format to ScanResult, then beeps and
 * vibrates as the preferences say. The enable-camera button asks for the camera permission with
 * request code 100, and both result callbacks resume the scanner when it is granted.
 */
package com.ralnezo.qrcodescanner.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import com.ralnezo.qrcodescanner.MyApplication
import com.ralnezo.qrcodescanner.R
import com.ralnezo.qrcodescanner.activity.create.CreateActivity
import com.ralnezo.qrcodescanner.activity.menu.SettingActivity
import com.ralnezo.qrcodescanner.activity.menu.history.HistoryActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import compat.VibrationEffectCompat
import app.prefs.PermissionHelper
import app.prefs.PreferenceStore
import common.ImageSaver

class Scanner : AppCompatActivity(), DecoratedBarcodeView.TorchListener, BarcodeCallback, View.OnClickListener {
    /**
     * Flipped by the flash button after each setTorchOn or setTorchOff call, so it holds the last
     * state asked for; the torch callbacks only change the icon.
     */
    @JvmField var torchOn = false
    /**
     * Text of the latest decode, passed on as the "scan_result" extra.
     */
    private var lastScanResult: String? = null
    /**
     * Read in barcodeResult for the beep, vibration and vibration-strength settings.
     */
    private val preferences = PreferenceStore(MyApplication.AppContextProvider.getAppContext())

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImageSaver.setupActionBar(this, false)
        setContentView(R.layout.activity_scanner)
        // The listener sits on the root view of the toolbar's hierarchy, so the padding applies to
        // the whole screen.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<MaterialToolbar>(R.id.home_toolbar).rootView) { view, insets ->
            // Keep the screen content clear of the system bars
            view.setPadding(0, insets.systemWindowInsetTop, 0, insets.systemWindowInsetBottom)
            insets
        }
        setSupportActionBar(findViewById(R.id.home_toolbar))
        findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).setTorchListener(this)

        // The flash button stays visible only when the device has a flash and either runs below
        // API 23 or already holds the camera permission; in every other case the enable-camera
        // panel replaces it.
        if (this.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            if (SDK_INT >= Build.VERSION_CODES.M &&
                !PermissionHelper.hasPermissions(this, arrayOf(Manifest.permission.CAMERA))
            ) {
                findViewById<ImageButton>(R.id.switch_flashlight).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_enable_camera).visibility = View.VISIBLE
            }
        } else {
            findViewById<ImageButton>(R.id.switch_flashlight).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_enable_camera).visibility = View.VISIBLE
        }

        findViewById<ImageButton>(R.id.switch_flashlight).setOnClickListener {
            // Without camera permission a tap does nothing and torchOn is left unchanged.
            if (!PermissionHelper.hasPermissions(this@Scanner, arrayOf(Manifest.permission.CAMERA))) {
                return@setOnClickListener
            }
            if (torchOn) {
                findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).setTorchOff()
            } else {
                findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).setTorchOn()
            }
            torchOn = !torchOn
        }

        findViewById<ImageButton>(R.id.switch_scan_from_gallery).setOnClickListener(this)

        findViewById<Button>(R.id.btn_enable_camera).setOnClickListener(this)
    }

    /**
     * Called by the barcode view when the torch turns on; only the button icon changes here.
     */
    override fun onTorchOn() {
        findViewById<ImageButton>(R.id.switch_flashlight).setImageResource(R.drawable.ic_flash_on)
    }

    override fun onTorchOff() {
        findViewById<ImageButton>(R.id.switch_flashlight).setImageResource(R.drawable.ic_flash_off)
    }

    override fun onPause() {
        super.onPause()
        // Stops the camera while the screen is hidden; onResume starts it again.
        findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).pause()
    }

    override fun onResume() {
        super.onResume()
        // Below API 23 the camera permission is granted at install, so the scanner always resumes
        // there.
        if (SDK_INT < Build.VERSION_CODES.M ||
            PermissionHelper.hasPermissions(this, arrayOf(Manifest.permission.CAMERA))
        ) {
            findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).resume()
            // One code is decoded each time the screen resumes, so a code kept in view opens one
            // result screen.
            findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).decodeSingle(this)
            // A device without a flash keeps the button hidden, as onCreate left it.
            if (this.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
                findViewById<ImageButton>(R.id.switch_flashlight).visibility = View.VISIBLE
            // INVISIBLE hides the panel but keeps its layout space.
            findViewById<LinearLayout>(R.id.ll_enable_camera).visibility = View.INVISIBLE
        }
    }

    /**
     * The !! throws if the decode has no text. ScanResult is started before the beep and
     * vibration, so the feedback plays as the next screen opens.
     */
    override fun barcodeResult(result: BarcodeResult) {
        lastScanResult = result.text!!
        val format = result.barcodeFormat
        Log.e("Scan", "$format")
        val intent = Intent(applicationContext, ScanResult::class.java)
        intent.action = "action_scan"
        intent.putExtra("scan_result", lastScanResult)
        intent.putExtra("scan_result_format", format)
        startActivity(intent)
        // The beep depends on the "is_flash_on" preference; vibration below depends on
        // "is_auto_on".
        val beep = result.text != null && preferences.getBoolean("is_flash_on")
        if (beep) {
            BeepManager(this@Scanner).playBeepSoundAndVibrate()
        }
        val vibrate = result.text != null && preferences.getBoolean("is_auto_on")
        if (vibrate) {
            val duration = preferences.getVibrationStrength()
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (vibrator.hasVibrator()) {
                // A strength below 1 skips vibration: for example 0 gives no buzz, while 50
                // vibrates once for 50 ms.
                if (duration >= 1) {
                    // On API 26 and later the vibration goes through VibrationEffectCompat. Older versions use
                    // the plain millisecond call.
                    if (SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffectCompat.oneShot(duration))
                    } else {
                        vibrator.vibrate(duration.toLong())
                    }
                }
            }
        }
    }

    /**
     * Intermediate result points are ignored.
     */
    override fun possibleResultPoints(resultPoints: List<ResultPoint?>) {
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home_menu, menu)
        return true
    }

    /**
     * Each of the three menu items opens its screen and consumes the event; any other item goes to
     * the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_setting -> {
                startActivity(Intent(this, SettingActivity::class.java))
                return true
            }
            R.id.menu_item_create -> {
                startActivity(Intent(this, CreateActivity::class.java))
                return true
            }
            R.id.menu_item_history -> {
                startActivity(Intent(this, HistoryActivity::class.java))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 100 with the camera permission now held counts as allowed; every other
        // result, including other request codes, shows the permission-denied toast.
        var allow = false
        if (requestCode == 100 && PermissionHelper.hasPermissions(this, arrayOf(Manifest.permission.CAMERA))) {
            findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).resume()
            allow = true
        }

        if (!allow) {
            val toast = Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A denial of request 100 changes nothing here; the enable-camera panel stays as it was.
        when (requestCode) {
            100 -> {
                if (PermissionHelper.isGranted(grantResults)) {
                    findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).resume()
                }
            }
        }
    }

    override fun onClick(view: View?) {
        // The !! throws if the view is null.
        when (view!!.id) {
            R.id.switch_scan_from_gallery -> {
                startActivity(Intent(this, GalleryImage::class.java))
            }

            R.id.btn_enable_camera -> {
                val permissions = arrayOf(Manifest.permission.CAMERA)
                val message = getString(R.string.dialog_msg_permissions, getString(R.string.camera))
                val isRationale = PermissionHelper.shouldShowRationale(this, permissions)
                // The system dialog is used when a rationale should be shown or the flag is not
                // yet set; only when the flag is set and no rationale applies does
                // PermissionHelper show its own dialog. On the first tap the flag is false, so the
                // system request is used.
                if (isRationale || !PermissionHelper.preferences.getBoolean("is_ask_for_permission")) {
                    ActivityCompat.requestPermissions(this, permissions, 100)
                } else {
                    PermissionHelper.showPermissionDialog(this, message, 100)
                }
                // Saved after either branch, so only the first tap is sure to go straight to the
                // system request.
                PermissionHelper.preferences.saveBoolean("is_ask_for_permission", true)
            }
        }
    }

    companion object {
        private const val INITIAL_VALUE = 0
    }
}
