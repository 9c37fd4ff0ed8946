/*
 * Turns a parsed scan into actions. The constructor keeps the button ids in the order given,
 * buttonCount and getButtonName let a screen list them, and handleButtonPress maps a pressed index
 * back to its id and builds a system intent from the parsed data. Every intent goes through
 * startIntent, which shows a toast when no app handles it. The casts in handleButtonPress hold
 * because ResultHandlerFactory gives each button id only to result types it can cast to.
 */
package result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Patterns;
import android.widget.Toast;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.ralnezo.qrcodescanner.R;

import java.util.ArrayList;

/**
 * Holds a parsed scan, the title of its type and its buttons (R.string.button_* ids), and starts
 * each button's intent with the scan's data.
 */
public final class ResultHandler {
    public final Activity activity;
    public final ParsedResult parseResult;
    /**
     * A string resource id naming the result type; this class only stores it for the screen.
     */
    public final int titleResId;
    public final int buttonCount;
    /**
     * Kept in display order: row i of the on-screen list is buttons[i].
     */
    private final int[] buttons;

    public ResultHandler(Activity activity, ParsedResult parseResult, int titleResId, int... buttons) {
        this.activity = activity;
        this.parseResult = parseResult;
        this.titleResId = titleResId;
        this.buttons = buttons;
        // Cached length of buttons; the varargs array is kept as passed, not copied.
        this.buttonCount = buttons.length;
    }

    public final int getButtonName(int index) {
        // index must be below buttonCount, otherwise the array access throws
        // ArrayIndexOutOfBoundsException.
        return buttons[index];
    }

    /**
     * Dispatches on the pressed button's resource id; an id that matches none of the branches does
     * nothing.
     */
    public final void handleButtonPress(int index) {
        int button = buttons[index];
        // Read up front for the web search and share buttons, even when the chosen button does not
        // use it.
        String text = parseResult.getDisplayResult();
        if (button == R.string.button_open_browser) {
            // Only URI results get this button, so the cast holds; the URI string is handed as-is
            // to whatever app views it.
            startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(((URIParsedResult) parseResult).getURI())));
        } else if (button == R.string.button_web_search) {
            searchText(text);
        } else if (button == R.string.button_share_by_email) {
            // Shares the text as a mail body with no recipient and no subject, so the user picks
            // the address.
            sendEmail(null, null, text);
        } else if (button == R.string.button_share_by_sms) {
            // An empty number gives smsto: with no recipient, so the messaging app asks for one.
            sendSms("", text);
        } else if (button == R.string.button_email) {
            // Both e-mail results and contact cards with e-mails get this button; the card path
            // fills only the recipients.
            if (parseResult instanceof EmailAddressParsedResult) {
                EmailAddressParsedResult email = (EmailAddressParsedResult) parseResult;
                sendEmail(email.getTos(), email.getSubject(), email.getBody());
            } else {
                sendEmail(((AddressBookParsedResult) parseResult).getEmails(), null, null);
            }
        } else if (button == R.string.button_sms) {
            SMSParsedResult sms = (SMSParsedResult) parseResult;
            // Only the first number of the SMS result is used.
            sendSms(sms.getNumbers()[0], sms.getBody());
        } else if (button == R.string.button_dial) {
            String number = parseResult instanceof TelParsedResult ? ((TelParsedResult) parseResult).getNumber()
                    : ((AddressBookParsedResult) parseResult).getPhoneNumbers()[0];
            // Example: the number 12345 gives tel:12345; ACTION_DIAL opens the dialer with it and
            // does not place the call.
            startIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        } else if (button == R.string.button_add_contact) {
            addContact();
        } else if (button == R.string.button_show_map) {
            String geo = parseResult instanceof GeoParsedResult ? ((GeoParsedResult) parseResult).getGeoURI()
                    : "geo:0,0?q=" + Uri.encode(((AddressBookParsedResult) parseResult).getAddresses()[0]);
            startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
        } else if (button == R.string.button_get_directions) {
            GeoParsedResult geo = (GeoParsedResult) parseResult;
            // The coordinates become the destination: latitude 1.5 and longitude 2.5 give
            // daddr=1.5,2.5.
            startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?f=d&daddr="
                    + geo.getLatitude() + ',' + geo.getLongitude())));
        } else if (button == R.string.button_add_calendar) {
            addCalendarEvent((CalendarParsedResult) parseResult);
        } else if (button == R.string.button_connect_wifi) {
            connectWifi((WifiParsedResult) parseResult);
        }
    }

    public final void searchText(String text) {
        // The text is URI-encoded so spaces, & and # stay inside the query: "a b&c" becomes
        // a%20b%26c.
        startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + Uri.encode(text))));
    }

    /**
     * Opens the text when it is a web address, otherwise searches for it.
     */
    public final void searchUrl(String text) {
        // WEB_URL accepts addresses with or without a scheme, and matches() needs the whole text
        // to be one address, so text with other words around a link is searched instead.
        if (Patterns.WEB_URL.matcher(text).matches()) {
            startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
        } else {
            searchText(text);
        }
    }

    private void sendEmail(String[] to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // With no recipients the extra is left out and the mail app opens with an empty To field.
        if (to != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, to);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startIntent(intent);
    }

    private void sendSms(String number, String body) {
        // The number in the smsto: URI preselects the recipient; the text goes in the sms_body
        // extra that messaging apps read.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", body);
        startIntent(intent);
    }

    private void addContact() {
        // ACTION_INSERT on the contacts URI opens the new-contact editor with the extras below
        // filled in; nothing is saved until the user confirms.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        // Single-field results fill one field; any other type reaching here must be an address
        // book result.
        if (parseResult instanceof EmailAddressParsedResult) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, first(((EmailAddressParsedResult) parseResult).getTos()));
        } else if (parseResult instanceof TelParsedResult) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, ((TelParsedResult) parseResult).getNumber());
        } else if (parseResult instanceof SMSParsedResult) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, ((SMSParsedResult) parseResult).getNumbers()[0]);
        } else {
            AddressBookParsedResult contact = (AddressBookParsedResult) parseResult;
            intent.putExtra(ContactsContract.Intents.Insert.NAME, first(contact.getNames()));
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, first(contact.getPhoneNumbers()));
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, first(contact.getEmails()));
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, first(contact.getAddresses()));
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getOrg());
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.getTitle());
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, contact.getNote());
        }
        startIntent(intent);
    }

    private static String first(String[] values) {
        // The first entry, or null when the list is absent, so the matching extra is left empty.
        return values == null ? null : values[0];
    }

    private void addCalendarEvent(CalendarParsedResult event) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTimestamp());
        // A negative end timestamp is treated as no end, and the calendar app is left to choose
        // one.
        if (event.getEndTimestamp() >= 0) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTimestamp());
        }
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, event.isStartAllDay());
        intent.putExtra(CalendarContract.Events.TITLE, event.getSummary());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
        startIntent(intent);
    }

    /**
     * From API 30 the network is offered to the system's add-network screen; before that only the
     * Wi-Fi settings screen can be opened.
     */
    private void connectWifi(WifiParsedResult wifi) {
        // Build.VERSION_CODES.R is API 30, the level where ACTION_WIFI_ADD_NETWORKS first exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            startIntent(new Intent(Settings.ACTION_WIFI_SETTINGS));
            return;
        }
        WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder().setSsid(wifi.getSsid())
                .setIsHiddenSsid(wifi.isHidden());
        // WPA is given as a WPA2 passphrase and SAE as WPA3; any other encryption, an open network
        // included, adds no passphrase.
        if ("WPA".equalsIgnoreCase(wifi.getNetworkEncryption())) {
            builder.setWpa2Passphrase(wifi.getPassword());
        } else if ("SAE".equalsIgnoreCase(wifi.getNetworkEncryption())) {
            builder.setWpa3Passphrase(wifi.getPassword());
        }
        ArrayList<WifiNetworkSuggestion> networks = new ArrayList<>();
        networks.add(builder.build());
        Intent intent = new Intent(Settings.ACTION_WIFI_ADD_NETWORKS);
        // The list holds exactly one suggestion; the system screen asks the user to approve saving
        // it.
        intent.putParcelableArrayListExtra(Settings.EXTRA_WIFI_NETWORK_LIST, networks);
        startIntent(intent);
    }

    private void startIntent(Intent intent) {
        // Every intent in this class goes through here, so each button fails the same way when no
        // app can handle it.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "No application found to open this action.", Toast.LENGTH_LONG).show();
        }
    }
}
