/*
 * Settings screen that loads stored preferences into its views, lets the user change them, and
 * routes the other rows to web or store pages or to prefilled emails. onCreate reads three
 * booleans and the vibration strength from the PreferenceStore into the views. It then registers
 * this activity as the click listener of every row and button, and as the checked-change listener
 * of the vibrate box. onClick dispatches on the view id: toggle rows flip their check box and
 * write the new state back, the vibration row opens a dialog, mail rows go through EmailSender,
 * and link rows end in openUrl.
 */
package com.ralnezo.qrcodescanner.activity.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.ralnezo.qrcodescanner.MyApplication;
import com.ralnezo.qrcodescanner.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedHashMap;

import mail.EmailSender;
import app.prefs.PreferenceStore;
import ui.VibrationSaveListener;
import app.ui.VibrationSeekListener;
import common.ImageSaver;

public final class SettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * View Cache.
     */
    public final LinkedHashMap viewCache = new LinkedHashMap();

    /**
     * Same caching lookup as elsewhere: only non-null findViewById results are stored, and every
     * caller here casts and dereferences the result, so each id it asks for must exist in
     * activity_setting.
     */
    public final View findCachedView(int id) {
        View view;
        if ((view = (View) this.viewCache.get(id)) == null) {
            View found = this.findViewById(id);
            if (found == null) {
                return null;
            }

            view = found;
            this.viewCache.put(id, found);
        }

        return view;
    }

    /**
     * Created when the activity object is constructed, before onCreate runs, and given the
     * application context from MyApplication rather than this activity.
     */
    public final PreferenceStore settings = new PreferenceStore(MyApplication.AppContextProvider.getAppContext());

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String url;
        // Cases that set url break out to the single openUrl call after the switch; every other
        // handled case returns on its own.
        switch (id) {
            case R.id.btn_terms_of_service:
                url = "https://scannerapp.example/terms_of_use.html";
                break;
            case R.id.btn_privacy_policy:
                url = "https://scannerapp.example/privacy_policy.html";
                break;
            case R.id.rl_vibrate: {
                // Dialog for choosing the vibration strength
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater layoutInflater = this.getLayoutInflater();
                View dialogView = layoutInflater.inflate(R.layout.dialog_vibration, null);
                builder.setView(dialogView);
                builder.setTitle(builder.getContext().getText(R.string.vibration_strength));
                SeekBar dialogSeekBar = dialogView.findViewById(R.id.seekBar_vibrations);
                TextView label = dialogView.findViewById(R.id.tv_dialog_ms);
                // The stored strength sets both the label text and the initial seek bar progress,
                // so the dialog opens showing the saved value.
                int strength = this.settings.getVibrationStrength();
                label.setText(this.getString(R.string.milliseconds, strength));
                dialogSeekBar.setProgress(strength);
                VibrationSeekListener dialogSeekListener = new VibrationSeekListener(label, this);
                dialogSeekBar.setOnSeekBarChangeListener(dialogSeekListener);
                CharSequence negativeText = builder.getContext().getText(android.R.string.cancel);
                // Cancel has no listener and only dismisses the dialog; the positive button hands
                // the seek bar to VibrationSaveListener.
                builder.setNegativeButton(negativeText, null);
                VibrationSaveListener saveListener = new VibrationSaveListener(dialogSeekBar, this);
                CharSequence positiveText = builder.getContext().getText(R.string.save);
                builder.setPositiveButton(positiveText, saveListener);
                builder.create().show();
                return;
            }
            case R.id.rl_auto_web_search: {
                // Toggle by flipping the box's current state, then persist the new state under
                // is_auto_search_enable, the same key onCreate reads to initialise this box.
                CheckBox searchCheck = (CheckBox) this.findCachedView(R.id.check_auto_web_search);
                CheckBox currentSearchCheck = (CheckBox) this.findCachedView(R.id.check_auto_web_search);
                searchCheck.setChecked(!currentSearchCheck.isChecked());
                String key = "is_auto_search_enable";
                CheckBox updatedSearchCheck = (CheckBox) this.findCachedView(R.id.check_auto_web_search);
                this.settings.saveBoolean(key, updatedSearchCheck.isChecked());
                return;
            }
            case R.id.rl_play_sound: {
                // Same toggle for the sound box, whose state is stored under is_flash_on. onCreate
                // reads that key back into check_box_beep_sound, so both places must change
                // together if the key changes.
                CheckBox soundCheck = (CheckBox) this.findCachedView(R.id.check_box_beep_sound);
                CheckBox currentSoundCheck = (CheckBox) this.findCachedView(R.id.check_box_beep_sound);
                soundCheck.setChecked(!currentSoundCheck.isChecked());
                String key = "is_flash_on";
                CheckBox updatedSoundCheck = (CheckBox) this.findCachedView(R.id.check_box_beep_sound);
                this.settings.saveBoolean(key, updatedSoundCheck.isChecked());
                return;
            }
            case R.id.rl_more_apps:
                url = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
                break;
            case R.id.rl_contact_us:
                // Contact and suggestion mails send an empty body and differ only in subject.
                EmailSender contactSender = new EmailSender(this);
                contactSender.send("Contact Us - QR and Barcode scanner", "");
                return;
            case R.id.rl_report_issue:
                EmailSender reportSender = new EmailSender(this);
                // The body starts with blank lines for the user's own text, followed by a dashed
                // block holding a localized message, the device manufacturer, model, Android
                // release and the app version string.
                String content = "\n\n\n\n\n--------------------------------------------------\n" + reportSender.context.getString(R.string.email_delete_msg) + "\n" + "--------------------------------------------------\n" + "Manufacturer - " + Build.MANUFACTURER + "\n" + "Model - " + Build.MODEL + "\n" + "Android Version - " + Build.VERSION.RELEASE + "\n" + "App Version - " + "1.1.1" + "\n--------------------------------------------------\n\n";
                reportSender.send("Issue - QR and Barcode scanner", content);
                return;
            case R.id.rl_give_suggestion:
                EmailSender suggestionSender = new EmailSender(this);
                suggestionSender.send("Suggestion - QR and Barcode scanner", "");
                return;
            case R.id.rl_rate_us:
            case R.id.rl_check_for_update:
                // Rate and update share one target: a market details URI built from this app's
                // package name. If no app handles the market scheme, openUrl's catch shows a toast
                // instead.
                url = "market://details?id=" + this.getPackageName();
                break;
            default:
                return;
        }

        this.openUrl(url);
    }

    /**
     * Opens any URI with ACTION_VIEW. If startActivity throws, for example when no app handles the
     * scheme, a toast is shown instead of crashing.
     */
    public final void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        try {
            this.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast toast = Toast.makeText(this, "No application found to open this action.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only check_box_vibrate has this listener, so the flag is saved under is_auto_on whenever
        // that box changes.
        this.settings.saveBoolean("is_auto_on", isChecked);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageSaver.setupActionBar(this, true);
        this.setContentView(R.layout.activity_setting);
        // The check boxes get their stored state before any listener is attached. Because the
        // vibrate box's listener is registered last, this initial setChecked does not write
        // is_auto_on back.
        CheckBox checkBox = (CheckBox) this.findCachedView(R.id.check_box_beep_sound);
        checkBox.setChecked(this.settings.getBoolean("is_flash_on"));
        checkBox = (CheckBox) this.findCachedView(R.id.check_box_vibrate);
        checkBox.setChecked(this.settings.getBoolean("is_auto_on"));
        checkBox = (CheckBox) this.findCachedView(R.id.check_auto_web_search);
        checkBox.setChecked(this.settings.getBoolean("is_auto_search_enable"));
        // This lookup goes straight to findViewById and so does not enter viewCache.
        TextView checkVersion = this.findViewById(R.id.check_new_version);
        String versionName = "1.1.1";
        checkVersion.setText(this.getString(R.string.app_version, new Object[]{versionName}));
        TextView vibrateSubtitle = (TextView) this.findCachedView(R.id.tv_vibrate_subtitle);
        // The subtitle is formatted with the stored vibration strength at creation time.
        vibrateSubtitle.setText(this.getString(R.string.vibration_subtitle, new Object[]{this.settings.getVibrationStrength()}));
        RelativeLayout layout = (RelativeLayout) this.findCachedView(R.id.rl_play_sound);
        layout.setOnClickListener(this);
        // A tap on the vibrate row opens the strength dialog; the vibrate check box itself changes
        // only through its own checked listener.
        layout = (RelativeLayout) this.findCachedView(R.id.rl_vibrate);
        layout.setOnClickListener(this);
        layout = (RelativeLayout) this.findCachedView(R.id.rl_auto_web_search);
        layout.setOnClickListener(this);
        layout = (RelativeLayout) this.findCachedView(R.id.rl_rate_us);
        layout.setOnClickListener(this);
        layout = (RelativeLayout) this.findCachedView(R.id.rl_report_issue);
        layout.setOnClickListener(this);
        layout = (RelativeLayout) this.findCachedView(R.id.rl_give_suggestion);
        layout.setOnClickListener(this);
        layout = (RelativeLayout) this.findCachedView(R.id.rl_check_for_update);
        layout.setOnClickListener(this);
        layout = (RelativeLayout) this.findCachedView(R.id.rl_contact_us);
        layout.setOnClickListener(this);
        layout = (RelativeLayout) this.findCachedView(R.id.rl_more_apps);
        layout.setOnClickListener(this);
        AppCompatButton button = (AppCompatButton) this.findCachedView(R.id.btn_privacy_policy);
        button.setOnClickListener(this);
        button = (AppCompatButton) this.findCachedView(R.id.btn_terms_of_service);
        button.setOnClickListener(this);
        CheckBox vibrateCheck = (CheckBox) this.findCachedView(R.id.check_box_vibrate);
        vibrateCheck.setOnCheckedChangeListener(this);
    }
}
