/*
 * Shows one decoded barcode. It reads the text and format from the launching intent, parses the
 * text through ResultHandlerFactory, and fills in the parsed text, a regenerated barcode image and
 * a type title, then saves the scan. Depending on the parsed type and the "is_auto_search_enable"
 * preference, it either hands the text to a search and closes, or lists action buttons supplied by
 * the handler. ButtonAdapter reads the same resultHandler field, so onCreate must assign it before
 * the adapter is attached.
 */
package com.ralnezo.qrcodescanner.activity

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import common.ImageSaver
import app.prefs.PreferenceStore
import com.journeyapps.barcodescanner.BarcodeEncoder
import result.ResultHandler
import result.ResultHandlerFactory
import task.ButtonClickListener
import app.scan.task.SaveScanTask
import com.ralnezo.qrcodescanner.MyApplication
import com.ralnezo.qrcodescanner.NonScrollListView
import com.ralnezo.qrcodescanner.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.result.ParsedResultType

class ScanResult : AppCompatActivity() {
    /**
     * Maps a view resource id to the view found for it; only findCachedView fills it, and it lasts
     * as long as this activity instance.
     */
    private val viewCache = LinkedHashMap<Int, View>()
    @JvmField
    var resultHandler: ResultHandler? = null
    /**
     * Set in onCreate from whichever intent extra matches the action; stays null if that extra is
     * absent.
     */
    @JvmField var scanText: String? = null
    private var barcodeFormat: BarcodeFormat? = null
    val settings = PreferenceStore(MyApplication.AppContextProvider.getAppContext())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImageSaver.setupActionBar(this, true)
        setContentView(R.layout.activity_scan_result)
        val extraKey: String
        // Only the action "action_scan" uses the camera extra keys; any other action, including
        // none, uses the gallery keys. The non-null cast to BarcodeFormat throws if the format
        // extra is missing.
        if (intent.action == "action_scan") {
            extraKey = "scan_result"
            scanText = intent.getStringExtra(extraKey)
            barcodeFormat = intent.getSerializableExtra("scan_result_format") as BarcodeFormat
        } else {
            extraKey = "scan_result_gallery_image"
            scanText = intent.getStringExtra(extraKey)
            barcodeFormat = intent.getSerializableExtra("scan_result_gallery_image_format") as BarcodeFormat
        }


        // The Result is built with QR_CODE as its format whatever barcodeFormat holds;
        // barcodeFormat is used only for drawing the image below.
        val rawResult = Result(scanText, null, null, BarcodeFormat.QR_CODE)
        resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult)
        (findCachedView(R.id.text_result) as TextView).text = resultHandler!!.parseResult.toString()

        var qrCodeBitmap: Bitmap? = null
        // Pixel size of the square image; the linear formats below divide it to get a shorter
        // height.
        val width = this.resources.getDimensionPixelSize(R.dimen.qr_width_height)
        // Square formats keep the full height, the other formats get a lower image
        var fixedHeight: Float? = null
        // Worked example: for CODE_128 with a width of 560 px the height is 560 / 2.8 = 200 px.
        // Formats not listed, such as QR_CODE, stay square at the full width.
        when (barcodeFormat!!) {
            BarcodeFormat.CODABAR -> fixedHeight = width / 2.8f
            BarcodeFormat.CODE_39 -> fixedHeight = width / 2.8f
            BarcodeFormat.CODE_93 -> fixedHeight = width / 2f
            BarcodeFormat.CODE_128 -> fixedHeight = width / 2.8f
            BarcodeFormat.EAN_8 -> fixedHeight = width / 1.7f
            BarcodeFormat.EAN_13 -> fixedHeight = width / 2.3f
            BarcodeFormat.ITF -> fixedHeight = width / 2.2f
            BarcodeFormat.PDF_417 -> fixedHeight = width / 3.1f
            BarcodeFormat.RSS_14 -> fixedHeight = width / 2.9f
            BarcodeFormat.RSS_EXPANDED -> fixedHeight = width / 4.4f
            BarcodeFormat.UPC_A -> fixedHeight = width / 2.3f
            BarcodeFormat.UPC_E -> fixedHeight = width / 1.3f
            BarcodeFormat.UPC_EAN_EXTENSION -> fixedHeight = width / 3.5f
            else -> {
                fixedHeight = width.toFloat()
            }
        }

        try {
            // toInt truncates the height. If encoding fails, the exception is swallowed and
            // qrCodeBitmap stays null, so the ImageView below is set to no image.
            qrCodeBitmap =  BarcodeEncoder().encodeBitmap(scanText.toString(), barcodeFormat!!, width, fixedHeight!!.toInt())
        }catch (ex:Exception){}
        (findCachedView(R.id.img_qr_code) as ImageView).setImageBitmap(qrCodeBitmap)


        // Runs before the auto-search branch, so the scan is saved even when the activity finishes
        // straight away.
        SaveScanTask(this).execute()
        (findCachedView(R.id.result_type) as TextView).text =
            getString(resultHandler!!.titleResId)

        // With auto-search on, PRODUCT results go to searchText, while TEXT and URI results go to
        // searchUrl; either way the screen closes. For any other type, or with the setting off,
        // the button list is shown instead.
        if (resultHandler!!.parseResult!!.type == ParsedResultType.PRODUCT && settings.getBoolean(
                "is_auto_search_enable"
            )
        ) {
            resultHandler!!.searchText(resultHandler!!.parseResult!!.displayResult)
            finish()
        } else if ((resultHandler!!.parseResult!!.type == ParsedResultType.TEXT && settings.getBoolean(
                "is_auto_search_enable"
            )) || (resultHandler!!.parseResult!!.type == ParsedResultType.URI && settings.getBoolean(
                "is_auto_search_enable"
            ))
        ) {
            resultHandler!!.searchUrl(resultHandler!!.parseResult!!.displayResult)
            finish()
        } else {
            (findCachedView(R.id.button_list) as NonScrollListView).adapter =
                ButtonAdapter(this)
        }


    }

    /**
     * One row per handler button. getItem and getItemId just return the position, which getView
     * and ButtonClickListener use to pick the button.
     */
    private inner class ButtonAdapter internal constructor(private val activity: Activity) :
        BaseAdapter() {
        override fun getCount(): Int {
            return resultHandler!!.buttonCount

        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            var view: View? = convertView
            // Inflates only when there is no recycled row, without a parent. A recycled row has
            // its title, icon and listener overwritten below, so no old state carries over.
            if (convertView == null) {
                val inflater =
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(R.layout.layout_custom_list, null)
            }
            val iconId : Int
            // Maps the button's label string resource to an icon; open_browser reuses the web
            // search icon, and any unlisted label gets ic_null.
            when (resultHandler!!.getButtonName(position)) {
                R.string.button_dial -> iconId = R.drawable.ic_dial
                R.string.button_web_search -> iconId = R.drawable.ic_web_search
                R.string.button_open_browser -> iconId = R.drawable.ic_web_search
                R.string.button_share_by_email -> iconId = R.drawable.ic_send_mail
                R.string.button_share_by_sms -> iconId = R.drawable.ic_send_by_sms
                R.string.button_sms -> iconId = R.drawable.ic_send_mail
                R.string.button_email -> iconId = R.drawable.ic_email
                R.string.button_add_contact -> iconId = R.drawable.ic_add_contact
                R.string.button_show_map -> iconId = R.drawable.ic_show_map
                R.string.button_get_directions -> iconId = R.drawable.ic_direction
                R.string.button_add_calendar -> iconId = R.drawable.ic_calendar
                R.string.button_connect_wifi -> iconId = R.drawable.ic_wifi
                else -> iconId = R.drawable.ic_null

            }
            (view!!.findViewById(R.id.tv_button_title) as TextView).text =
                activity.getString(resultHandler!!.getButtonName(position))
            (view.findViewById(R.id.icon_of_button) as ImageView).setImageResource(iconId)
            // A new listener is set on each bind, replacing the one a recycled row held for its
            // earlier position.
            view.setOnClickListener(ButtonClickListener(this@ScanResult, position))
            return view
        }
    }

    /**
     * Caches only views that were found; an id with no view is looked up again with findViewById
     * on every call.
     */
    private fun findCachedView(resourceId: Int): View? {
        var view = viewCache[resourceId]
        if (view == null) {
            view = findViewById(resourceId)
            if (view != null) {
                viewCache[resourceId] = view
            }
        }
        return view
    }

}
