/*
 * Drives the ScanResult activity under Robolectric with intents shaped like those from the live
 * scanner and from the gallery, then checks the text, type title, code image and button rows it
 * shows. The helpers read the screen through the button_list adapter: screen collects the type
 * title plus every row title, and click finds a row by its title, clicks it and returns the intent
 * that click started. Each test builds fresh activities, and the executor override in @Before
 * makes the saves that ScanResult starts finish at once, so their rows can be read back in the
 * same test.
 */
package com.ralnezo.qrcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiNetworkSuggestion;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.ralnezo.qrcodescanner.activity.ScanResult;
import com.ralnezo.qrcodescanner.db.AppDatabase_Impl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.prefs.PreferenceStore;
import record.ScanRecord;
import room.DatabaseConfiguration;
import room.RoomDatabase;
import sqlite.FrameworkSQLiteOpenHelperFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        // Without this inline executor the background save would stay queued, and the database
        // check in the first test would find no rows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Shorthand for a QR_CODE scan, the format used by every type and button test.
     */
    private ScanResult scan(String text) {
        return scan(text, BarcodeFormat.QR_CODE);
    }

    private ScanResult scan(String text, BarcodeFormat format) {
        // The live scanner's shape: the action "action_scan" with the text and the BarcodeFormat
        // as a serializable extra. setup() takes the activity through create, start and resume, so
        // the returned screen already shows its result.
        Intent intent = new Intent(app, ScanResult.class).setAction("action_scan")
                .putExtra("scan_result", text).putExtra("scan_result_format", format);
        return Robolectric.buildActivity(ScanResult.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a fresh row view instead of reading ListView children, so a row is
     * reachable whether or not the list has laid it out. A title that is absent gives position -1,
     * which is passed straight to getView.
     */
    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.button_list);
        return list.getAdapter().getView(position, null, list);
    }

    /** The type title, then the title of each button row. */
    private static List<String> screen(Activity activity) {
        List<String> names = new ArrayList<>();
        names.add(text(activity, R.id.result_type));
        ListView list = activity.findViewById(R.id.button_list);
        // The count comes from the adapter, so rows outside the visible area are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(activity, i).findViewById(R.id.tv_button_title)).getText().toString());
        }
        return names;
    }

    private static Intent click(Activity activity, String button) {
        // Dropping the type title at index 0 makes a sublist index equal the adapter position; for
        // a web scan "Open browser" is at 0 and "Share by SMS" at 2.
        List<String> buttons = screen(activity).subList(1, screen(activity).size());
        row(activity, buttons.indexOf(button)).performClick();
        // getNextStartedActivity removes the intent it returns, so repeated clicks on one activity
        // each see only their own intent; it is null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Assumes the code image is a BitmapDrawable; its bitmap's size is what the shape checks
     * compare.
     */
    private static Bitmap image(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_qr_code)).getDrawable()).getBitmap();
    }

    @Test
    public void showsScanFromScannerAndGalleryAndSavesIt() {
        ScanResult live = scan("https://example.com/a");
        assertEquals("https://example.com/a", text(live, R.id.text_result));
        assertEquals("Web address", text(live, R.id.result_type));
        // A QR code is drawn square.
        assertEquals(image(live).getWidth(), image(live).getHeight());

        // The gallery path sets no action and uses its own extra keys; the CODE_128 text is typed
        // as plain text and drawn wider than tall, as a linear barcode.
        Intent intent = new Intent(app, ScanResult.class).putExtra("scan_result_gallery_image", "ABC-123")
                .putExtra("scan_result_gallery_image_format", BarcodeFormat.CODE_128);
        ScanResult gallery = Robolectric.buildActivity(ScanResult.class, intent).setup().get();
        assertEquals("ABC-123", text(gallery, R.id.text_result));
        assertEquals("Text", text(gallery, R.id.result_type));
        assertTrue(image(gallery).getHeight() < image(gallery).getWidth());

        AppDatabase_Impl database = new AppDatabase_Impl();
        // Opens the open helper of the generated database by hand on the file name the app writes
        // to, so the rows saved by the two activities above can be read back directly.
        database.mOpenHelper = database.createOpenHelper(new DatabaseConfiguration(app, "MyScanAndCreateList",
                new FrameworkSQLiteOpenHelperFactory(), new RoomDatabase.MigrationContainer(), 2, Runnable::run,
                Runnable::run));
        List<ScanRecord> saved = database.createHistoryDao().getAll();
        // getAll lists newest first: the gallery scan, made second, is at index 0 and the live
        // scan at index 1.
        assertEquals(2, saved.size());
        assertEquals("ABC-123", saved.get(0).scanText);
        assertEquals("https://example.com/a", saved.get(1).displayResult);
    }

    @Test
    public void buttonsFollowTheType() {
        assertEquals(Arrays.asList("Web address", "Open browser", "Share by e-mail", "Share by SMS"),
                screen(scan("https://example.com")));
        assertEquals(Arrays.asList("Text", "Web search", "Share by e-mail", "Share by SMS"), screen(scan("hello world")));
        assertEquals(Arrays.asList("E-mail address", "E-mail", "Add contact"), screen(scan("mailto:ann@example.com")));
        assertEquals(Arrays.asList("Phone number", "Dial", "Add contact"), screen(scan("tel:+15551234")));
        // An smsto code with a message shows "SMS" both as its type title and as its one action.
        assertEquals(Arrays.asList("SMS", "SMS", "Add contact"), screen(scan("smsto:+15551234:hi")));
        assertEquals(Arrays.asList("Location", "Show map", "Get directions"), screen(scan("geo:48.85,2.35")));
        assertEquals(Arrays.asList("Calendar event", "Add to calendar"), screen(scan(
                "BEGIN:VEVENT\nSUMMARY:Meeting\nDTSTART:20250101T100000Z\nEND:VEVENT")));
        assertEquals(Arrays.asList("Wi-Fi", "Connect to Wi-Fi"), screen(scan("WIFI:S:Home;T:WPA;P:secret123;;")));
        // A contact card offers dial, e-mail and map only for what it holds
        assertEquals(Arrays.asList("Contact", "Add contact", "Dial", "E-mail"),
                screen(scan("MECARD:N:Doe,John;TEL:5551234;EMAIL:john@example.com;;")));
        assertEquals(Arrays.asList("Contact", "Add contact", "Show map"), screen(scan("MECARD:N:Doe,John;ADR:1 Main St;;")));
    }

    @Test
    public void webAndTextButtonsStartTheirIntents() {
        ScanResult web = scan("https://example.com");
        Intent open = click(web, "Open browser");
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com", open.getDataString());
        // Sharing by e-mail uses ACTION_SENDTO with a mailto URI and carries the scanned text in
        // EXTRA_TEXT, not in the URI.
        Intent mail = click(web, "Share by e-mail");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("https://example.com", mail.getStringExtra(Intent.EXTRA_TEXT));
        Intent sms = click(web, "Share by SMS");
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals("https://example.com", sms.getStringExtra("sms_body"));

        // Plain text is searched by putting it in the q query parameter of a VIEW URI;
        // getQueryParameter undoes the encoding of the space.
        Intent search = click(scan("hello world"), "Web search");
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("hello world", search.getData().getQueryParameter("q"));
    }

    @Test
    public void contactPlaceEventAndWifiButtonsStartTheirIntents() {
        ScanResult email = scan("mailto:ann@example.com");
        // The address is the first element of the EXTRA_EMAIL array, not the intent data.
        assertEquals("ann@example.com", click(email, "E-mail").getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent add = click(email, "Add contact");
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, add.getData());
        assertEquals("ann@example.com", add.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        assertEquals("tel:+15551234", click(scan("tel:+15551234"), "Dial").getDataString());
        Intent sms = click(scan("smsto:+15551234:hi"), "SMS");
        // The message after the second colon is split off: the URI keeps only the scheme and the
        // number, and "hi" goes to sms_body.
        assertEquals("smsto:+15551234", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));

        ScanResult place = scan("geo:48.85,2.35");
        assertEquals("geo:48.85,2.35", click(place, "Show map").getDataString());
        // Directions end with daddr= and the coordinates taken from the geo code; only that end is
        // checked.
        assertTrue(click(place, "Get directions").getDataString().endsWith("daddr=48.85,2.35"));

        Intent event = click(scan("BEGIN:VEVENT\nSUMMARY:Meeting\nDTSTART:20250101T100000Z\nEND:VEVENT"),
                "Add to calendar");
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Meeting", event.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time is the DTSTART value read as UTC, because of its trailing Z, and given in
        // milliseconds since the epoch.
        assertEquals(1735725600000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        Intent wifi = click(scan("WIFI:S:Home;T:WPA;P:secret123;;"), "Connect to Wi-Fi");
        // Wi-Fi opens the system's add-networks screen with a one-item WifiNetworkSuggestion list
        // built from the S and P fields.
        assertEquals(Settings.ACTION_WIFI_ADD_NETWORKS, wifi.getAction());
        List<WifiNetworkSuggestion> networks = wifi.getParcelableArrayListExtra(Settings.EXTRA_WIFI_NETWORK_LIST);
        assertEquals("Home", networks.get(0).getSsid());
        assertEquals("secret123", networks.get(0).getPassphrase());

        ScanResult card = scan("MECARD:N:Doe,John;TEL:5551234;EMAIL:john@example.com;;");
        Intent contact = click(card, "Add contact");
        // The N field holds last name, comma, first name; the contact name is rebuilt first then
        // last, so "Doe,John" becomes "John Doe".
        assertEquals("John Doe", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("5551234", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("tel:5551234", click(card, "Dial").getDataString());
        assertEquals("john@example.com", click(card, "E-mail").getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // An address without coordinates becomes a geo:0,0 query with the address percent-encoded,
        // each space as %20.
        assertEquals("geo:0,0?q=1%20Main%20St",
                click(scan("MECARD:N:Doe,John;ADR:1 Main St;;"), "Show map").getDataString());
    }

    @Test
    public void toastWhenNoAppTakesTheIntent() {
        // With activity checking on, no installed activity takes the dial intent, so starting it
        // fails; the screen must catch that, show a toast and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ScanResult result = scan("tel:+15551234");
        assertNull(click(result, "Dial"));
        assertEquals("No application found to open this action.", ShadowToast.getTextOfLatestToast());
        assertFalse(result.isFinishing());
    }

    @Test
    public void autoWebSearchOpensOrSearchesAndCloses() {
        // The stored flag is read when each ScanResult below is created, so it holds for all three
        // scans.
        new PreferenceStore(app).saveBoolean("is_auto_search_enable", true);
        ScanResult web = scan("https://example.com");
        // With auto search a web address is opened at once and the activity finishes itself.
        assertEquals("https://example.com", shadowOf(web).getNextStartedActivity().getDataString());
        assertTrue(web.isFinishing());

        ScanResult text = scan("hello world");
        // Plain text is searched at once and the screen closes, the text going in the q parameter.
        assertEquals("hello world", shadowOf(text).getNextStartedActivity().getData().getQueryParameter("q"));
        assertTrue(text.isFinishing());

        // Other types keep the screen and its buttons
        ScanResult phone = scan("tel:+15551234");
        assertNull(shadowOf(phone).getNextStartedActivity());
        assertFalse(phone.isFinishing());
        // Three entries: the type title plus the Dial and Add contact rows.
        assertEquals(3, screen(phone).size());
    }
}
