/*
 * Builds a QR code from an email recipient, subject and message, then lets the user save or share
 * the image. onClick checks the three fields and joins them into one labelled text in inputValue.
 * It records that text through SaveScanResultTask and encodes it into qrBitmap. Save and share
 * both need storage permission. When it is missing, the request carries code 200 or 300, and
 * onRequestPermissionsResult or onActivityResult resumes the matching action by that code.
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

class Email : AppCompatActivity(), View.OnClickListener {

    /**
     * The last encoded image, read by saveImage and the share path; it is null until a create
     * succeeds.
     */
    private var qrBitmap: Bitmap? = null
    /**
     * The text encoded into qrBitmap, which saveImage also passes on as the file name; it stays
     * empty until the first valid create.
     */
    private var inputValue: String = ""
    /**
     * Maps view ids to views found by getCachedView; only non-null lookups are stored.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Finds a view once and serves later calls from viewCache. A null lookup is not stored, so it
     * is retried on the next call. The cast is unchecked, so asking for the wrong type fails at
     * the caller, not here.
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
     * Re-checks storage permission when the activity resumes under a permission code; resultCode
     * and data are not read. For the save code, saving resumes if permission is now held. A false
     * outcome, including any other request code, shows a centred permission-denied toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val permission = when (requestCode) {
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
                val sendTo = getCachedView<EditText>(R.id.text_input_send_to)!!.text.toString().trim()
                val subject = getCachedView<EditText>(R.id.text_input_subject)!!.text.toString().trim()
                val msg = getCachedView<EditText>(R.id.text_input_msg)!!.text.toString().trim()
                // Fields are checked in order and only the first empty one is flagged. With
                // subject and message both empty, only subject gets the error.
                if (sendTo.isEmpty()) {
                    getCachedView<EditText>(R.id.text_input_send_to)!!.error = getString(R.string.required)
                } else if (subject.isEmpty()) {
                    getCachedView<EditText>(R.id.text_input_subject)!!.error = getString(R.string.required)
                } else if (msg.isEmpty()) {
                    getCachedView<EditText>(R.id.text_input_msg)!!.error = getString(R.string.required)
                } else {
                    // An invalid address returns with inputValue and qrBitmap unchanged.
                    if (!Patterns.EMAIL_ADDRESS.matcher(sendTo).matches()) {
                        getCachedView<EditText>(R.id.text_input_send_to)!!.error = getString(R.string.enter_valid_email)
                        return
                    }
                    inputValue = getString(R.string.hint_send_to) + "-" + sendTo + "\n" +
                            getString(R.string.hint_email_subject) + "-" + subject + "\n" +
                            getString(R.string.hint_email_msg) + "-" + msg
                    if (inputValue.isNotEmpty()) {
                        var bitmap: Bitmap? = null
                        try {
                            // Recording runs before encoding, so an exception from this call skips
                            // the encoding too.
                            SaveScanResultTask(applicationContext, inputValue).execute()
                            // Produces an 800 by 800 pixel QR image; text beyond QR capacity
                            // throws into the catch.
                            bitmap = BarcodeEncoder().encodeBitmap(
                                inputValue, BarcodeFormat.QR_CODE, 800, 800
                            )
                        } catch (e: Exception) {
                            // a failed step leaves no image
                            Toast.makeText(this, getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show()
                        }
                        // After a failure this is null: the image view is cleared, and the save
                        // and share buttons are hidden.
                        qrBitmap = bitmap
                        getCachedView<ImageView>(R.id.img_qr_code)!!.setImageBitmap(qrBitmap)
                        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        // The window token of any view in the window lets the keyboard be hidden.
                        imm.hideSoftInputFromWindow(getCachedView<EditText>(R.id.text_input_msg)!!.windowToken, 0)
                        // The image view is made visible whether or not encoding worked.
                        getCachedView<ImageView>(R.id.img_qr_code)!!.visibility = View.VISIBLE
                        getCachedView<LinearLayout>(R.id.ll_btn_save_share)!!.visibility = if (qrBitmap != null) View.VISIBLE else View.GONE
                    }
                }
            }

            // Without permission, the request goes out as PERMISSION_SAVE_IMAGE and saving
            // continues in the permission callbacks.
            R.id.btn_save -> if (!PermissionHelper.checkStoragePermission(this))
                PermissionHelper.requestStoragePermission(this, PERMISSION_SAVE_IMAGE)
            else saveImage()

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
                val share = Intent(Intent.ACTION_SEND)
                share.type = "image/png"
                share.putExtra(Intent.EXTRA_STREAM, uri)
                startActivity(Intent.createChooser(share, "Share Image"))
            }
        }
    }

    /**
     * Continues the save or share that asked for permission. Because run is inline, each return
     * leaves this method. msg and permissionCode are assigned only on the paths that reach the
     * dialog, and other request codes return at once.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val msg: String
        val permissionCode: Int
        when (requestCode) {
            PERMISSION_SAVE_IMAGE -> run {
                if (PermissionHelper.isGranted(grantResults)) {
                    saveImage()
                    return
                }
                // When a rationale is due, nothing more happens here; otherwise a storage
                // permission dialog is shown under the same code.
                if (PermissionHelper.shouldShowRationale(this, PermissionHelper.storagePermissions)) return
                msg = getString(R.string.dialog_msg_permissions, getString(R.string.storage))
                permissionCode = PERMISSION_SAVE_IMAGE
            }

            PERMISSION_SHARE_IMAGE -> {
                run {
                    if (PermissionHelper.isGranted(grantResults)) {
                        val path = MediaStore.Images.Media.insertImage(
                            contentResolver, qrBitmap, null, null
                        )
                        if (path == null) {
                            Toast.makeText(this, getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show()
                            return
                        }
                        val uri = Uri.parse(path)
                        val share = Intent(Intent.ACTION_SEND)
                        share.type = "image/png"
                        share.putExtra(Intent.EXTRA_STREAM, uri)
                        startActivity(Intent.createChooser(share, "Share Image"))
                        return
                    }
                    if (PermissionHelper.shouldShowRationale(this, PermissionHelper.storagePermissions)) return
                    msg = getString(R.string.dialog_msg_permissions, getString(R.string.storage))
                    permissionCode = PERMISSION_SHARE_IMAGE
                }
            }

            else -> return
        }
        PermissionHelper.showPermissionDialog(this, msg, permissionCode)
    }

    /**
     * The file is named after the whole QR text, newlines included. Any exception is printed and
     * shown as not saved.
     */
    fun saveImage() {
        var saved = false
        var msg: String
        try {
            saved = ImageSaver.saveBitmap(ImageStorage.saveLocation, inputValue, qrBitmap)
            if (saved) msg = "Image Saved" else msg = "Image Not Saved"
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Image Not Saved", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImageSaver.setupActionBar(this, true)
        // This must come before any getCachedView call; earlier lookups return null, and the calls
        // below would throw.
        setContentView(R.layout.activity_create_email)

        // Only the recipient field goes through setupInputField.
        ImageSaver.setupInputField(this, getCachedView<EditText>(R.id.text_input_send_to)!!)

        getCachedView<Button>(R.id.btn_create)!!.setOnClickListener(this)
        getCachedView<Button>(R.id.btn_save)!!.setOnClickListener(this)
        getCachedView<Button>(R.id.btn_share)!!.setOnClickListener(this)
    }

    companion object {
        /**
         * Request codes that tie a permission result back to the action that asked: 200 for save
         * and 300 for share.
         */
        private const val PERMISSION_SAVE_IMAGE = 200
        private const val PERMISSION_SHARE_IMAGE = 300
    }
}
