/*
 * Dialog button callback tied to one seek bar and the settings screen: on click it reads the bar,
 * saves the value and refreshes the visible subtitle.
 */
package ui;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnezo.qrcodescanner.R;
import com.ralnezo.qrcodescanner.activity.menu.SettingActivity;

public final class VibrationSaveListener implements DialogInterface.OnClickListener {
    private final SeekBar seekBar;
    private final SettingActivity settingActivity;

    public VibrationSaveListener(SeekBar seekBar, SettingActivity settingActivity) {
        this.seekBar = seekBar;
        this.settingActivity = settingActivity;
    }

    /**
     * The dialog's Save: stores the chosen strength and shows it in the vibrate row's subtitle.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The bar's progress is stored as is, so the saved value spans the bar's own range from 0
        // to its max.
        int strength = this.seekBar.getProgress();
        this.settingActivity.settings.saveInt("vibration_strength", strength);
        TextView subtitle = (TextView) this.settingActivity.findCachedView(R.id.tv_vibrate_subtitle);
        // vibration_subtitle is a format string whose argument is the strength; progress 40 shows
        // the text with 40 filled in.
        subtitle.setText(this.settingActivity.getString(R.string.vibration_subtitle, strength));
    }
}
