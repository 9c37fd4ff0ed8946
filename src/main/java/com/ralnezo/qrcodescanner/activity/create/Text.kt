/*
 * Turns free text into a QR code and lets the user save or share the image. onClick trims the
 * entered text into inputValue, records it through SaveScanResultTask and encodes it into
 * qrBitmap; saveImage and the share path later read both. Each of those actions needs storage
 * permission. A missing permission is requested with code 200 or 300, and
 * onRequestPermissionsResult or onActivityResult continues the matching action by that code.
 */
package com.ralnezo.qrcodescanner.activity.create

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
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

class Text : AppCompatActivity(), View.OnClickListener {
    /**
     * Trimmed text from the last create click; saveImage also passes it on as the file name.
     */
    private var inputValue: String = ""
    /**
     * The last encoded image; it is null before any create.
     */
    private var qrBitmap: Bitmap? = null
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Finds a view once and caches it by id; a null lookup is not stored and is retried on the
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

    /**
     * Re-checks storage permission when the activity resumes under a permission code, without
     * reading resultCode or data. With permission held, the save code saves. A false result, also
     * for any other code, shows a centred permission-denied toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val permission: Boolean = when (requestCode) {
            PERMISSION_SAVE_IMAGE -> if (!PermissionHelper.hasPermissions(this, PermissionHelper.storagePermissions)) false else {
                saveImage()
                true
            }

            PERMISSION_SHARE_IMAGE -> PermissionHelper.hasPermissions(this, PermissionHelper.storagePermissions)

            else -> false
        }
        if (!permission) {
            val toast = Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_create -> {
                // inputValue is overwritten even when the text is blank. In that case qrBitmap and
                // the shown image stay as they were, so a later save passes an empty name.
                inputValue = getCachedView<EditText>(R.id.text_input_text)!!.text.toString().trim()
                if (inputValue.isNotEmpty()) {
                    var bitmap: Bitmap? = null
                    try {
                        // Recording runs before encoding, so an exception from this call skips the
                        // encoding too.
                        SaveScanResultTask(applicationContext, inputValue).execute()
                        // Produces an 800 by 800 pixel QR image; text beyond QR capacity throws
                        // into the catch.
                        bitmap = BarcodeEncoder().encodeBitmap(
                            inputValue,
                            BarcodeFormat.QR_CODE,
                            800,
                            800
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
                    // The input field's window token lets the keyboard be hidden.
                    imm.hideSoftInputFromWindow(getCachedView<EditText>(R.id.text_input_text)!!.windowToken, 0)
                    // The image view is made visible whether or not encoding worked.
                    getCachedView<ImageView>(R.id.img_qr_code)!!.visibility = View.VISIBLE
                    getCachedView<LinearLayout>(R.id.ll_btn_save_share)!!.visibility = if (qrBitmap != null) View.VISIBLE else View.GONE
                } else getCachedView<EditText>(R.id.text_input_text)!!.error = getString(R.string.required)
            }

            // Missing permission sends a request coded PERMISSION_SAVE_IMAGE; saving then resumes
            // in the permission callbacks.
            R.id.btn_save -> if (!PermissionHelper.checkStoragePermission(this)) {
                PermissionHelper.requestStoragePermission(this, PERMISSION_SAVE_IMAGE)
            } else saveImage()

            R.id.btn_share -> if (!PermissionHelper.checkStoragePermission(this)) {
                PermissionHelper.requestStoragePermission(this, PERMISSION_SHARE_IMAGE)
            } else {
                // Inserts qrBitmap into the media store. A null result means the insert failed,
                // and no share starts.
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
            }
        }
    }

    /**
     * Resumes the save or share after the permission dialog; run is inline, so return exits this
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
                        if (!PermissionHelper.shouldShowRationale(this, PermissionHelper.storagePermissions)) {
                            msg = getString(R.string.dialog_msg_permissions, getString(R.string.storage))
                            permissionCode = PERMISSION_SHARE_IMAGE
                            PermissionHelper.showPermissionDialog(this, msg, permissionCode)
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves qrBitmap with inputValue as its name and toasts the outcome; any exception is printed
     * and reported as not saved.
     */
    fun saveImage() {
        val saved: Boolean
        var msg: String
        try {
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
        setContentView(R.layout.activity_create_text)

        // Prepares the text field through ImageSaver.setupInputField.
        ImageSaver.setupInputField(this, getCachedView<EditText>(R.id.text_input_text)!!)

        getCachedView<Button>(R.id.btn_create)!!.setOnClickListener(this)
        getCachedView<Button>(R.id.btn_save)!!.setOnClickListener(this)
        getCachedView<Button>(R.id.btn_share)!!.setOnClickListener(this)
    }

    companion object {
        /**
         * Codes that pair permission results with save (200) or share (300).
         */
        private const val PERMISSION_SAVE_IMAGE = 200
        private const val PERMISSION_SHARE_IMAGE = 300
    }
}
