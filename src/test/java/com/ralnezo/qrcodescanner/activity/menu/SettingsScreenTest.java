/*
 * Tests for the settings screen. Before each test they seed the "APP_SETTINGS" preferences and
 * then start the activity, which reads those values. Each test clicks rows, checkboxes and dialog
 * buttons, then checks the stored preferences, the labels, the vibrator shadow, or the intent the
 * click started. "is_flash_on" is used here as the store behind the beep-sound checkbox and the
 * play-sound row. "is_auto_on" is used as the store behind the vibrate checkbox.
 */
package com.ralnezo.qrcodescanner.activity.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralnezo.qrcodescanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import mail.EmailSender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private SharedPreferences prefs;
    private SettingActivity activity;

    @Before
    public void setUp() {
        // commit writes synchronously, so the activity built afterwards sees these values. The
        // seeded strength of 300 is the value that later tests expect Cancel to keep.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("is_flash_on", true).putBoolean("is_auto_on", false)
                .putBoolean("is_auto_search_enable", true).putInt("vibration_strength", 300).commit();
        activity = Robolectric.setupActivity(SettingActivity.class);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The click only queues the dialog; idling the main looper shows it before it is read as the
     * latest dialog.
     */
    private AlertDialog openVibrationDialog() {
        activity.findViewById(R.id.rl_vibrate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets the listeners and dismissal queued by the button run before the
     * test checks their effects.
     */
    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the click started nothing, for example when no activity can handle the
     * intent.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsShowAndStoreChoices() {
        assertEquals("Version 1.1.1", text(R.id.check_new_version));
        // Clicking the row flips the stored "is_flash_on" from the seeded true to false.
        activity.findViewById(R.id.rl_play_sound).performClick();
        assertFalse(prefs.getBoolean("is_flash_on", true));

        AlertDialog dialog = openVibrationDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar_vibrations)).setProgress(150);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(150, prefs.getInt("vibration_strength", 0));
        assertEquals("Vibration strength: 150 ms", text(R.id.tv_vibrate_subtitle));

        Intent mail = click(R.id.rl_contact_us);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Contact Us - QR and Barcode scanner", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void togglesShowStoredValuesAndStoreChanges() {
        CheckBox sound = activity.findViewById(R.id.check_box_beep_sound);
        CheckBox vibrate = activity.findViewById(R.id.check_box_vibrate);
        CheckBox search = activity.findViewById(R.id.check_auto_web_search);
        // Each checkbox starts from its seeded value, and the subtitle starts from the stored 300.
        assertTrue(sound.isChecked());
        assertFalse(vibrate.isChecked());
        assertTrue(search.isChecked());
        assertEquals("Vibration strength: 300 ms", text(R.id.tv_vibrate_subtitle));

        // Clicking the row toggles both the checkbox and the stored flag, in both directions.
        activity.findViewById(R.id.rl_auto_web_search).performClick();
        assertFalse(search.isChecked());
        assertFalse(prefs.getBoolean("is_auto_search_enable", true));
        activity.findViewById(R.id.rl_auto_web_search).performClick();
        assertTrue(prefs.getBoolean("is_auto_search_enable", false));

        // Clicking the checkbox itself also stores its new state.
        vibrate.performClick();
        assertTrue(prefs.getBoolean("is_auto_on", false));
        vibrate.performClick();
        assertFalse(prefs.getBoolean("is_auto_on", true));
    }

    @Test
    public void vibrationDialogFollowsSeekBarAndVibratesOnRelease() {
        AlertDialog dialog = openVibrationDialog();
        SeekBar seekBar = dialog.findViewById(R.id.seekBar_vibrations);
        TextView label = dialog.findViewById(R.id.tv_dialog_ms);
        // The dialog's bar starts at the stored strength, and the label shows the progress as "N
        // ms".
        assertEquals(300, seekBar.getProgress());
        assertEquals("300 ms", label.getText().toString());

        seekBar.setProgress(80);
        assertEquals("80 ms", label.getText().toString());
        // setProgress does not fire the touch callbacks, so the release is sent to the listener
        // directly. The vibration lasts the chosen number of milliseconds.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        listener.onStopTrackingTouch(seekBar);
        assertTrue(vibrator.isVibrating());
        assertEquals(80, vibrator.getMilliseconds());

        // Releasing at 0 plays no test vibration; Cancel keeps the stored strength.
        ShadowVibrator.reset();
        // ShadowVibrator.reset above cleared the earlier vibration, so isVibrating shows what
        // releasing at 0 did.
        seekBar.setProgress(0);
        listener.onStopTrackingTouch(seekBar);
        assertFalse(vibrator.isVibrating());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(300, prefs.getInt("vibration_strength", 0));
        assertEquals("Vibration strength: 300 ms", text(R.id.tv_vibrate_subtitle));
    }

    @Test
    public void linksOpenTheirAddressOrToast() {
        String store = "market://details?id=com.ralnezo.qrcodescanner";
        int[] ids = {R.id.btn_terms_of_service, R.id.btn_privacy_policy, R.id.rl_rate_us,
                R.id.rl_check_for_update, R.id.rl_more_apps};
        String[] urls = {"https://scannerapp.example/terms_of_use.html",
                "https://scannerapp.example/privacy_policy.html", store, store,
                "https://play.google.com/store/apps/dev?id=DEVELOPER_ID"};
        for (int i = 0; i < ids.length; i++) {
            Intent intent = click(ids[i]);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
        }

        // From here on, intents resolve only to activities that are known to exist, and none
        // match. The screen then starts nothing and shows a toast instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(click(R.id.rl_rate_us));
        assertEquals("No application found to open this action.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mailsGoToSupportWithSubjectAndDeviceBlock() {
        // All three rows send a mailto to the support address, with the row's subject and the app
        // name.
        int[] ids = {R.id.rl_contact_us, R.id.rl_report_issue, R.id.rl_give_suggestion};
        String[] subjects = {"Contact Us", "Issue", "Suggestion"};
        Intent report = null;
        for (int i = 0; i < ids.length; i++) {
            Intent intent = click(ids[i]);
            assertEquals(Intent.ACTION_SENDTO, intent.getAction());
            assertEquals("mailto:", intent.getDataString());
            assertArrayEquals(new String[]{EmailSender.SUPPORT_EMAIL}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals(subjects[i] + " - QR and Barcode scanner", intent.getStringExtra(Intent.EXTRA_SUBJECT));
            // Only the report row's body is checked below; it must contain the delete note
            // followed by the device and app version block.
            if (i == 1) {
                report = intent;
            }
        }
        String body = report.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(activity.getString(R.string.email_delete_msg) + "\n"));
        assertTrue(body, body.contains("Manufacturer - " + Build.MANUFACTURER + "\nModel - " + Build.MODEL
                + "\nAndroid Version - " + Build.VERSION.RELEASE + "\nApp Version - 1.1.1\n"));
    }
}
