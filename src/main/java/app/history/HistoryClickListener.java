/*
 * Holds a click action fixed at construction: on each click the kind field selects either copying
 * a text payload to the system clipboard and confirming with a toast, or forwarding a history item
 * to a Kotlin callback. The constructor stores its three arguments untouched, and their types are
 * checked only when onClick casts them.
 */
package app.history;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.ralnezo.qrcodescanner.R;

import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import model.ScanHistoryItem;

/**
 * One listener for two click actions, chosen by kind. Kind 0 copies the payload text to the
 * clipboard from a HistoryFragment2. Any other kind passes the payload item to a Function1
 * callback. target and payload must have the types that kind expects, or the casts throw
 * ClassCastException.
 */
public final class HistoryClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                final HistoryFragment2 fragment = (HistoryFragment2) target;
                String text = (String) payload;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                final Context context = fragment.requireActivity();
                Object clipboardService = null;
                // From API 23 ContextCompat looks the clipboard up by class. On older devices the
                // service name is found first and the service is fetched by that name, which
                // leaves clipboardService null when no name is found.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    clipboardService = ContextCompat.getSystemService(context, ClipboardManager.class);
                } else {
                    // SDK_INT is below M in this branch, so the ContextCompat name lookup is the
                    // one that runs.
                    String serviceName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getSystemServiceName(ClipboardManager.class) : ContextCompat.getSystemServiceName(context, ClipboardManager.class);
                    if (serviceName != null) {
                        clipboardService = context.getSystemService(serviceName);
                    }
                }
                // A null clipboard service throws here, so neither the clip nor the toast is
                // produced.
                Intrinsics.checkNotNull(clipboardService);
                ((ClipboardManager) clipboardService).setPrimaryClip(ClipData.newPlainText("", text));
                Toast.makeText(context, context.getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
                break;
            default:
                final Function1 clickListener = (Function1) target;
                final ScanHistoryItem historyItem = (ScanHistoryItem) payload;
                // Both checks throw before invoke if the callback or the item is null.
                Intrinsics.checkNotNullParameter(clickListener, "$clickListener");
                Intrinsics.checkNotNullParameter(historyItem, "$historyList");
                clickListener.invoke(historyItem);
                break;
        }
    }
    public HistoryClickListener(Object target, Serializable payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    public final int kind;
    public final Object target;
    public final Serializable payload;
}
