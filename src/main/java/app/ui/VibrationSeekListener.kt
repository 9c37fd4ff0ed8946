/*
 * Drives a SeekBar in SettingActivity. While the bar moves, the label shows the progress as
 * milliseconds. On release, the device plays a test vibration lasting that many milliseconds.
 */
package app.ui

import android.content.Context
import android.os.Build
import android.os.Vibrator
import android.widget.SeekBar
import android.widget.TextView
import com.ralnezo.qrcodescanner.R
import com.ralnezo.qrcodescanner.activity.menu.SettingActivity
import compat.VibrationEffectCompat

class VibrationSeekListener(
    private val progressLabel: TextView,
    private val settingActivity: SettingActivity
) : SeekBar.OnSeekBarChangeListener {

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val duration = seekBar.progress
        // The vibrator service is fetched again on each release.
        val vibrator = settingActivity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        if (vibrator.hasVibrator()) {
            // Test vibration duration if greater than zero.
            if (duration >= 1) {
                // API 26 and above use a one-shot effect, and older versions use the duration
                // overload of vibrate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffectCompat.oneShot(duration))
                } else {
                    // Deprecated in API level 26
                    vibrator.vibrate(duration.toLong())
                }
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Fills the milliseconds string resource with the current progress.
        progressLabel.text = settingActivity.getString(R.string.milliseconds, progress)
    }

    /**
     * Nothing needs to happen when a touch starts.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {}
}
