/*
 * Acts as both a window-insets listener and a commit-content listener over one untyped target. The
 * insets path casts the target to Scanner and the commit path casts it to View, so an instance
 * works only for the callback that matches its target. The insets callback moves the toolbar down
 * by the top system-bar inset, keeping its other margins, and pads the scanner layout's bottom by
 * the bottom inset. The content callback wraps input-method content as ContentInfoCompat and hands
 * it to the view's receive-content handling.
 */
package app.input

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputContentInfo
import android.widget.RelativeLayout
import androidx.core.view.ContentInfoCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import callbacks.ContentCallback
import com.ralnezo.qrcodescanner.R
import com.ralnezo.qrcodescanner.activity.Scanner
import com.google.android.material.appbar.MaterialToolbar

/**
 * Applies the system bar insets to the [Scanner] screen and passes content
 * committed by an input method on to a view.
 */
class ScannerCallbacks(
    private val target: Any 
) : OnApplyWindowInsetsListener, InputConnectionCompat.OnCommitContentListener, ContentCallback {

    // The first argument is not used by either callback.
    constructor(kind: Int, target: Any) : this(target)

    override fun onApplyWindowInsets(
        view: View, 
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Throws ClassCastException if the target is not a Scanner.
        val scanner = target as Scanner
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        val toolbar = scanner.findViewById<MaterialToolbar>(R.id.home_toolbar)
        // A safe cast here makes the kept margins fall back to 0 when the params carry no margins.
        val params = toolbar.layoutParams as? ViewGroup.MarginLayoutParams
        val leftMargin = params?.leftMargin ?: 0
        val rightMargin = params?.rightMargin ?: 0
        val bottomMargin = params?.bottomMargin ?: 0
        
        val toolbarParams = toolbar.layoutParams as ViewGroup.MarginLayoutParams
        toolbarParams.setMargins(
            leftMargin,
            systemBars.top,
            rightMargin,
            bottomMargin
        )
        // Assigning the params back requests a layout, so the new top margin takes effect.
        toolbar.layoutParams = toolbarParams
        
        val rlScanner = scanner.findViewById<RelativeLayout>(R.id.rlScanner)
        // Only the bottom padding changes; the other sides keep their current values.
        rlScanner.setPadding(
            rlScanner.paddingLeft,
            rlScanner.paddingTop,
            rlScanner.paddingRight,
            systemBars.bottom
        )
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    override fun onCommitContent(
        inputContentInfo: InputContentInfoCompat, 
        flags: Int, 
        opts: Bundle?
    ): Boolean {
        val targetView = target as View
        var extras = opts
        
        // Read permission is requested only on API 25 and above, and only when the input method
        // set the grant flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) {
            try {
                inputContentInfo.requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                // Returning false reports to the input method that the content was not accepted.
                return false
            }
            // The bundle is copied rather than changed in place, and the framework
            // InputContentInfo is attached under the extras key.
            val info = inputContentInfo.unwrap() as InputContentInfo?
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info)
        }

        // Builds a one-item clip holding the content URI, with its source marked as the input
        // method.
        val builder = ContentInfoCompat.Builder(
            ClipData(inputContentInfo.description, ClipData.Item(inputContentInfo.contentUri)),
            ContentInfoCompat.SOURCE_INPUT_METHOD
        )
        builder.setLinkUri(inputContentInfo.linkUri)
        builder.setExtras(extras)
        
        // performReceiveContent returns whatever content the view did not consume; null means all
        // of it was taken, so the method returns true.
        return ViewCompat.performReceiveContent(targetView, builder.build()) == null
    }
}
