/*
 * Starts a mail compose screen addressed to the support address, using the activity it holds to
 * launch it.
 */
package mail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class EmailSender {
    /**
     * The app's support address: every mail from the settings screen is addressed to it.
     */
    public static final String SUPPORT_EMAIL = "support@scannerapp.example";

    /**
     * An activity rather than a plain context, so startActivity needs no new-task flag.
     */
    public final Activity context;

    public EmailSender(Activity context) {
        this.context = context;
    }

    /**
     * Opens a new mail to the support address with the given subject and body (mailto: only mail apps answer).
     */
    public final void send(String subject, String body) {
        // With a bare mailto: URI the recipient comes from EXTRA_EMAIL, which has to be a String
        // array.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        this.context.startActivity(intent);
    }
}
