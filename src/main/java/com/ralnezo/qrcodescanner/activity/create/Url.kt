/*
 * Builds a QR code from a website name and a URL, then offers saving or sharing the image. onClick
 * checks both fields and the URL pattern, then joins them into two labelled lines in inputValue.
 * It records that text through SaveScanResultTask and encodes it into qrBitmap. Saving and sharing
 * need storage permission: a missing one is requested with code 200 or 300, and the permission
 * callbacks resume the matching action by that code.
 */
package com.ralnezo.qrcodescanner.activity.create

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ralnezo.qrcodescanner.R
import app.prefs.ImageStorage
import app.prefs.PermissionHelper
import app.scan.SaveScanResultTask
import common.ImageSaver
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder

class Url : AppCompatActivity(), View.OnClickListener {
    /**
     * Re-checks storage permission when the activity resumes under a permission code; resultCode
     * and data are not read. For the save code, saving resumes if permission is held. Any false
     * outcome, including an unknown code, shows a centred permission-denied toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val permission: Boolean
        when (requestCode) {
            PERMISSION_SAVE_IMAGE -> {
                permission = if (!PermissionHelper.hasPermissions(this, PermissionHelper.storagePermissions)) false else {
                    saveImage()
                    true
                }
            }

            PERMISSION_SHARE_IMAGE -> permission =
                PermissionHelper.hasPermissions(this, PermissionHelper.storagePermissions)

            else -> permission = false
        }
        if (!permission) {
            val toast = Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }

    /**
     * The last encoded image, read by saveImage and the share path; it is null until a create
     * succeeds.
     */
    private var qrBitmap: Bitmap? = null
    /**
     * The two-line text behind qrBitmap; it is empty until a valid create.
     */
    private var inputValue: String = ""
    /**
     * Maps view ids to views found by getCachedView; only non-null lookups are stored.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Finds a view once and serves later calls from viewCache. A null lookup is retried on the
     * next call. The cast is unchecked, so a wrong type fails at the caller.
     */
    fun <T : View?> getCachedView(id: Int): T? {
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = findViewById(id)
            if (cachedView != null) {
                viewCache[id] = cachedView
            }
        }
        @Suppress("UNCHECKED_CAST")
        return cachedView as T
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_create -> {
                // Both values are trimmed, so input made only of whitespace counts as empty.
                val websiteName = getCachedView<EditText>(R.id.input_text_website_name)!!.text.toString().trim()
                val url = getCachedView<EditText>(R.id.input_text_url)!!.text.toString().trim()
                // The name is checked before the URL, and only the first empty field gets the
                // error.
                if (websiteName.isEmpty()) getCachedView<EditText>(R.id.input_text_website_name)!!.error =
                    getString(R.string.required) else if (url.isEmpty()) getCachedView<EditText>(R.id.input_text_url)!!.error =
                    getString(R.string.required) else {
                    // WEB_URL also accepts addresses without a scheme, so "example.com" passes.
                    // A rejected URL returns with inputValue and qrBitmap unchanged.
                    if (!Patterns.WEB_URL.matcher(url).matches()) {
                        getCachedView<EditText>(R.id.input_text_url)!!.error = getString(R.string.enter_valid_url)
                        return
                    }
                    // For name Home and URL example.com this gives two lines: the name label, a
                    // hyphen and Home, then the URL title, a hyphen and example.com.
                    inputValue = getString(R.string.hint_url_name) +
                            "-" + websiteName + "\n" +
                            getString(R.string.title_url) + "-" + url

                    var bitmap: Bitmap? = null
                    try {
                        // Recording runs before encoding, so an exception from this call skips the
                        // encoding too.
                        SaveScanResultTask(applicationContext, inputValue).execute()
                        // Produces an 800 by 800 pixel QR image; text beyond QR capacity throws
                        // into the catch.
                        bitmap = BarcodeEncoder().encodeBitmap(
                            inputValue, BarcodeFormat.QR_CODE,
                            800, 800
                        )
                    } catch (e: Exception) {
                        // a failed step leaves no image
                        Toast.makeText(this, getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show()
                    }
                    // After a failure this is null: the image view is cleared, and the save and
                    // share buttons are hidden.
                    qrBitmap = bitmap
                    getCachedView<ImageView>(R.id.img_qr_code)!!.setImageBitmap(qrBitmap)
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    // The URL field's window token lets the keyboard be hidden.
                    imm.hideSoftInputFromWindow(getCachedView<EditText>(R.id.input_text_url)!!.windowToken, 0)
                    // The image view is made visible whether or not encoding worked.
                    getCachedView<ImageView>(R.id.img_qr_code)!!.visibility = View.VISIBLE
                    getCachedView<LinearLayout>(R.id.ll_btn_save_share)!!.visibility = if (qrBitmap != null) View.VISIBLE else View.GONE
                }
            }

            // Without permission, the request goes out as PERMISSION_SAVE_IMAGE and saving
            // continues in the permission callbacks.
            R.id.btn_save -> if (!PermissionHelper.checkStoragePermission(this)) PermissionHelper.requestStoragePermission(
                this,
                PERMISSION_SAVE_IMAGE
            ) else saveImage()

            R.id.btn_share -> if (!PermissionHelper.checkStoragePermission(this)) {
                PermissionHelper.requestStoragePermission(this, PERMISSION_SHARE_IMAGE)
            } else {
                // Writes qrBitmap into the media store and returns its content URI as a string, or
                // null when the insert fails.
                val path = MediaStore.Images.Media.insertImage(
                    contentResolver, qrBitmap, null, null
                )
                if (path == null) {
                    Toast.makeText(this, getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show()
                    return
                }
                val uri = Uri.parse(path)
                // Sends the stored image through a system chooser as image/png.
                val share = Intent(Intent.ACTION_SEND)
                share.type = "image/png"
                share.putExtra(Intent.EXTRA_STREAM, uri)
                startActivity(Intent.createChooser(share, "Share Image"))
            }
        }
    }

    /**
     * Continues the save or share after the permission dialog; run is inline, so return exits this
     * method. On denial with no rationale due, a storage permission dialog is shown under the same
     * code. Request codes other than 200 and 300 do nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var msg: String
        var permissionCode: Int
        when (requestCode) {
            PERMISSION_SAVE_IMAGE -> run {
                if (PermissionHelper.isGranted(grantResults)) saveImage() else {
                    if (PermissionHelper.shouldShowRationale(this, PermissionHelper.storagePermissions)) return
                    msg = getString(R.string.dialog_msg_permissions, getString(R.string.storage))
                    permissionCode = PERMISSION_SAVE_IMAGE
                    PermissionHelper.showPermissionDialog(this, msg, permissionCode)
                }
            }

            PERMISSION_SHARE_IMAGE -> {
                run {
                    if (PermissionHelper.isGranted(grantResults)) {
                        val path = MediaStore.Images.Media.insertImage(contentResolver, qrBitmap, null, null)
                        if (path == null) {
                            Toast.makeText(this, getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show()
                            return
                        }
                        val uri = Uri.parse(path)
                        val share = Intent(Intent.ACTION_SEND)
                        share.type = "image/png"
                        share.putExtra(Intent.EXTRA_STREAM, uri)
                        startActivity(Intent.createChooser(share, "Share Image"))
                    } else {
                        if (PermissionHelper.shouldShowRationale(this, PermissionHelper.storagePermissions)) return
                        msg = getString(R.string.dialog_msg_permissions, getString(R.string.storage))
                        permissionCode = PERMISSION_SHARE_IMAGE
                        PermissionHelper.showPermissionDialog(this, msg, permissionCode)
                    }
                }
            }
        }
    }

    fun saveImage() {
        // The file is named after the whole QR text, newline included. Exceptions are printed and
        // shown as not saved.
        var saved = false
        var msg: String
        try {
            // saveBitmap reports success as a boolean; saved stays false if it throws.
            saved = ImageSaver.saveBitmap(ImageStorage.saveLocation, inputValue, qrBitmap)
            msg = if (saved) "Image Saved" else "Image Not Saved"
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Image Not Saved", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImageSaver.setupActionBar(this, true)
        // This must precede any getCachedView call, or the lookups return null and the calls below
        // throw.
        setContentView(R.layout.activity_create_url)

        // Only the website name field goes through setupInputField.
        ImageSaver.setupInputField(this, getCachedView<EditText>(R.id.input_text_website_name)!!)

        getCachedView<Button>(R.id.btn_create)!!.setOnClickListener(this)
        getCachedView<Button>(R.id.btn_save)!!.setOnClickListener(this)
        getCachedView<Button>(R.id.btn_share)!!.setOnClickListener(this)
    }

    companion object {
        /**
         * Request codes that tie a permission result back to save (200) or share (300).
         */
        private const val PERMISSION_SAVE_IMAGE = 200
        private const val PERMISSION_SHARE_IMAGE = 300
    }
}
