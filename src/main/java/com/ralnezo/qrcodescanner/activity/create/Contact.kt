/*
 * Builds a QR code from a contact name and phone number, typed in or picked from the contacts app
 * through request code 10. The create button checks both fields, joins them into one text in
 * inputValue, records that text with SaveScanResultTask, and encodes it as an 800 by 800 QR bitmap
 * into qrBitmap. Save and share both read qrBitmap and need storage permission. When it is missing
 * they ask with codes 200 for saving and 300 for sharing, and the permission callbacks carry on
 * with the same action. onActivityResult rechecks permission for 200 and fills the two fields from
 * a picked contact for 10.
 */
package com.ralnezo.qrcodescanner.activity.create

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.MediaStore
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ralnezo.qrcodescanner.R
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import app.prefs.ImageStorage
import app.prefs.PermissionHelper
import app.scan.SaveScanResultTask
import common.ImageSaver.saveBitmap
import common.ImageSaver.setupActionBar
import common.ImageSaver.setupInputField

class Contact : AppCompatActivity(), View.OnClickListener {

    /**
     * Null until a create succeeds and after a failed one; save and share pass it on as it is.
     */
    private var qrBitmap: Bitmap? = null
    /**
     * The text that was encoded, also used as the file name by saveImage; empty until the first
     * valid create.
     */
    private var inputValue: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar(this, true)
        setContentView(R.layout.activity_create_contact)
        setupInputField(this, findViewById<EditText>(R.id.input_text_contact_name))
        findViewById<Button>(R.id.btn_create).setOnClickListener(this)
        findViewById<Button>(R.id.btn_save).setOnClickListener(this)
        findViewById<Button>(R.id.btn_share).setOnClickListener(this)
        // Code 10 links the contact picker to its branch in onActivityResult.
        findViewById<ImageButton>(R.id.switch_add_from_contact).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.switch_add_from_contact -> {

                // If no app can handle the pick intent, the exception is caught and a generic
                // error toast is shown.
                try {
                    startActivityForResult(
                        Intent(
                            Intent.ACTION_PICK,
                            Phone.CONTENT_URI
                        ), 10
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    val toast = Toast.makeText(
                        this,
                        getString(R.string.error_something_went_wrong),
                        Toast.LENGTH_LONG
                    )
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }

            R.id.btn_create -> {
                val name = findViewById<EditText>(R.id.input_text_contact_name).text.toString().trim()
                val number = findViewById<EditText>(R.id.input_text_contact_number).text.toString().trim()

                // The checks run in order, so at most one field shows an error per tap: with both
                // fields empty only the name gets "required".
                when {
                    name.isEmpty() -> {
                        findViewById<EditText>(R.id.input_text_contact_name).error =
                            getString(R.string.required)
                    }
                    number.isEmpty() -> {
                        findViewById<EditText>(R.id.input_text_contact_number).error =
                            getString(R.string.required)
                    }
                    else -> {
                        // A number that fails Patterns.PHONE, such as "abc", gets an error and no
                        // QR code is made.
                        if (Patterns.PHONE.matcher(number).matches()) {
                            // For example, name Ann and number 555 1234 give the contact-name
                            // hint, "-Ann", a newline, the contact-number hint and "-555 1234".
                            inputValue =
                                getString(R.string.hint_contact_name) + "-" + name + "\n" + getString(R.string.hint_contact_number) + "-" + number
                            val editText = findViewById<EditText>(R.id.input_text_contact_number)

                            var bitmap: Bitmap? = null
                            try {
                                // The record is saved before encoding, so an encoding failure can
                                // leave a saved entry with no bitmap; if execute throws, encoding
                                // is skipped and bitmap stays null.
                                SaveScanResultTask(applicationContext, inputValue).execute()
                                bitmap = BarcodeEncoder().encodeBitmap(inputValue, BarcodeFormat.QR_CODE, 800, 800)
                            } catch (e: Exception) {
                                // No QR code is shown when saving or encoding fails
                                Toast.makeText(this, getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show()
                            }

                            // A null bitmap clears the image and hides the save and share row.
                            qrBitmap = bitmap
                            findViewById<ImageView>(R.id.img_qr_code).setImageBitmap(qrBitmap)

                            // The keyboard is closed through the number field's window token.
                            val inputManager =
                                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputManager.hideSoftInputFromWindow(editText.windowToken, 0)
                            // The image view is shown even when no bitmap was made.
                            findViewById<ImageView>(R.id.img_qr_code).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_btn_save_share).visibility = if (qrBitmap != null) View.VISIBLE else View.GONE
                        } else {
                            findViewById<EditText>(R.id.input_text_contact_number).error =
                                getString(R.string.enter_valid_mobile_number)
                        }
                    }
                }
            }

            R.id.btn_save -> {
                // Code 200 links the storage request to the save branches in both result
                // callbacks.
                if (PermissionHelper.checkStoragePermission(this@Contact))
                    saveImage()
                else
                    PermissionHelper.requestStoragePermission(this, 200)
            }
            R.id.btn_share -> {
                if (PermissionHelper.checkStoragePermission(this@Contact)) {
                    // Adds qrBitmap to the media store; a null result ends with an error toast and
                    // nothing is shared.
                    val path = MediaStore.Images.Media.insertImage(
                        contentResolver,
                        qrBitmap,
                        null,
                        null
                    )
                    if (path == null) {
                        Toast.makeText(this, getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show()
                        return
                    }
                    val uri = Uri.parse(path)
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "image/png"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    startActivity(Intent.createChooser(shareIntent, "Share Image"))
                } else {
                    // Code 300 resumes the share flow in onRequestPermissionsResult.
                    PermissionHelper.requestStoragePermission(this, 300)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // When the request is denied and no rationale applies, PermissionHelper's dialog is
            // shown with the same code 200, which onActivityResult also handles.
            200 -> {
                if (PermissionHelper.isGranted(grantResults))
                    saveImage()
                else if (!PermissionHelper.shouldShowRationale(this, PermissionHelper.storagePermissions))
                    PermissionHelper.showPermissionDialog(this, getString(R.string.dialog_msg_permissions, getString(R.string.storage)), 200)
            }

            // When granted, it repeats the share steps from onClick; a denial with a rationale
            // does nothing, and otherwise PermissionHelper's dialog is shown with code 300.
            300 -> {
                if (PermissionHelper.isGranted(grantResults)) {
                    val path = MediaStore.Images.Media.insertImage(
                        contentResolver,
                        qrBitmap,
                        null,
                        null
                    )
                    if (path == null) {
                        Toast.makeText(this, getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show()
                        return
                    }
                    val uri = Uri.parse(path)
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "image/png"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    startActivity(Intent.createChooser(shareIntent, "Share Image"))
                } else if (PermissionHelper.shouldShowRationale(this, PermissionHelper.storagePermissions)) {

                } else
                    PermissionHelper.showPermissionDialog(this, getString(R.string.dialog_msg_permissions, getString(R.string.storage)), 300)
            }
        }
    }

    /**
     * The file name comes from inputValue. The outcome is reported by toast, and exceptions are
     * logged and reported as not saved.
     */
    private fun saveImage() {
        try {
            // saveBitmap gets the configured location, inputValue as the name, and the current
            // qrBitmap, and returns whether the file was written.
            val isSaved =
                saveBitmap(
                    ImageStorage.saveLocation,
                    inputValue,
                    qrBitmap
                )
            if (isSaved) Toast.makeText(this, "Image Saved", Toast.LENGTH_LONG).show()
            else Toast.makeText(this, "Image Not Saved", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Image Not Saved", Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Permission is checked again here, and the image is saved only if storage access is
            // now held.
            200 -> {
                if (PermissionHelper.hasPermissions(this@Contact, PermissionHelper.storagePermissions))
                    saveImage()
            }

            10 -> {

                if (data == null) {
                    return
                }

                // A cancelled pick gives no data or no URI, and the fields stay unchanged.
                val uri: Uri = data.data ?: return

                var cursor: Cursor? = null
                try {
                    // A null projection returns all columns of the picked phone row.
                    cursor = contentResolver.query(uri, null, null, null, null)
                    if (cursor == null) {
                        return
                    }
                    if (cursor.moveToFirst()) {
                        // getColumnIndex returns -1 when the column is missing; errors while
                        // reading are caught below.
                        val phoneIndex: Int = cursor.getColumnIndex(Phone.NUMBER)
                        val nameIndex: Int = cursor.getColumnIndex(Phone.DISPLAY_NAME)

                        val phoneNumber: String? = cursor.getString(phoneIndex)
                        val contactName: String? = cursor.getString(nameIndex)

                        // Only the fields are filled; the user still taps create to build the
                        // code.
                        findViewById<EditText>(R.id.input_text_contact_name).setText(contactName)
                        findViewById<EditText>(R.id.input_text_contact_number).setText(phoneNumber)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The finally block also runs after the early return above, and closes the
                    // cursor whenever the query returned one.
                    if (cursor != null) {
                        cursor.close()
                    }
                }
            }
        }
    }
}
