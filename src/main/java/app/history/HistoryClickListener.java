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

import adapter.HistoryAdapter;
import model.ScanHistoryItem;

/**
 * One listener for two click actions, chosen by kind. Kind 0 copies the payload text to the
 * clipboard from a WebSearchFragment. Any other kind passes the payload item to a Function1
 * callback. target and payload must have the types that kind expects, or the casts throw
 * ClassCastException.
 */
public final class HistoryClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Serializable payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                final HistoryFragment2 webSearchFragment = (HistoryFragment2) target;
                String text = (String) payload;
                final int fragmentFlag = HistoryFragment2.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(webSearchFragment, "this$0");
                final Context context = webSearchFragment.requireActivity();
                Object unused = ContextCompat.class;
                Object clipboardService = null;
                // From API 23 the clipboard service is looked up by class. Below 23 its name comes
                // from the legacy class-to-name table, and the inner SDK test is always false on
                // that path.
                if (Build.VERSION.SDK_INT >= 23) {
                    clipboardService = ContextCompat.getSystemService(context, ClipboardManager.class);
                } else {
                    String serviceName = Build.VERSION.SDK_INT >= 23 ? context.getSystemServiceName(ClipboardManager.class) : ContextCompat.getSystemServiceName(context, ClipboardManager.class);
                    if (serviceName != null) {
                        clipboardService = context.getSystemService(serviceName);
                    }
                }
                Intrinsics.checkNotNull(clipboardService);
                ((ClipboardManager) clipboardService).setPrimaryClip(ClipData.newPlainText("", text));
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(context, context.getString(R.string.text_copied), 0).show();
                break;
            default:
                final Function1 clickListener = (Function1) target;
                final ScanHistoryItem historyList = (ScanHistoryItem) payload;
                final int holderFlag = HistoryAdapter.ViewHolder.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(clickListener, "$clickListener");
                Intrinsics.checkNotNullParameter(historyList, "$historyList");
                clickListener.invoke(historyList);
                break;
        }
    }
    public HistoryClickListener(Object obj, Serializable serializable, int kind) {
        this.kind = kind;
        this.target = obj;
        this.payload = serializable;
    }

    public final int kind;
    public final Object target;
    public final Serializable payload;
}
