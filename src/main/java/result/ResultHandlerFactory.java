/*
 * Picks the title and the button list for a scan by its parsed type, so each ResultHandler
 * receives only buttons whose casts fit its result. Fixed types get fixed lists, contact cards get
 * a list built from the fields they hold, and any other type, plain text included, falls to the
 * default.
 */
package result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.ralnezo.qrcodescanner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a scan with zxing's ResultParser and picks the title and the buttons for its type.
 */
public final class ResultHandlerFactory {

    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        // ResultParser tries its known formats in turn and returns a text result when none
        // matches, which lands in the default branch.
        ParsedResult result = ResultParser.parseResult(rawResult);
        switch (result.getType()) {
            case URI:
                return new ResultHandler(activity, result, R.string.result_type_uri,
                        R.string.button_open_browser, R.string.button_share_by_email, R.string.button_share_by_sms);
            // Products and ISBNs get only a web search on their display text.
            case PRODUCT:
                return new ResultHandler(activity, result, R.string.result_type_product, R.string.button_web_search);
            case ISBN:
                return new ResultHandler(activity, result, R.string.result_type_isbn, R.string.button_web_search);
            case EMAIL_ADDRESS:
                return new ResultHandler(activity, result, R.string.result_type_email,
                        R.string.button_email, R.string.button_add_contact);
            case TEL:
                return new ResultHandler(activity, result, R.string.result_type_tel,
                        R.string.button_dial, R.string.button_add_contact);
            case SMS:
                return new ResultHandler(activity, result, R.string.result_type_sms,
                        R.string.button_sms, R.string.button_add_contact);
            case GEO:
                return new ResultHandler(activity, result, R.string.result_type_geo,
                        R.string.button_show_map, R.string.button_get_directions);
            case CALENDAR:
                return new ResultHandler(activity, result, R.string.result_type_calendar, R.string.button_add_calendar);
            case WIFI:
                return new ResultHandler(activity, result, R.string.result_type_wifi, R.string.button_connect_wifi);
            case ADDRESSBOOK:
                // Add contact always; dial, e-mail and show map only for what the card holds.
                AddressBookParsedResult contact = (AddressBookParsedResult) result;
                // Collected as boxed Integers because the count is known only after the checks,
                // then copied into the int array the varargs constructor takes.
                List<Integer> buttons = new ArrayList<>();
                buttons.add(R.string.button_add_contact);
                // A null array means the card has no such field; each check adds the button whose
                // handler indexes that array. Example: a card with a phone but no e-mail or
                // address gets add contact, then dial.
                if (contact.getPhoneNumbers() != null) {
                    buttons.add(R.string.button_dial);
                }
                if (contact.getEmails() != null) {
                    buttons.add(R.string.button_email);
                }
                if (contact.getAddresses() != null) {
                    buttons.add(R.string.button_show_map);
                }
                int[] ids = new int[buttons.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = buttons.get(i);
                }
                return new ResultHandler(activity, result, R.string.result_type_addressbook, ids);
            default:
                // Covers TEXT and every type without a case of its own, such as VIN.
                return new ResultHandler(activity, result, R.string.result_type_text,
                        R.string.button_web_search, R.string.button_share_by_email, R.string.button_share_by_sms);
        }
    }
}
