package app.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.app.AlertDialog;

import com.ralnezo.qrcodescanner.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import record.ScanRecord;

/**
 * Callback that shows one scan record in a dialog with its content, a tap-to-copy text field and a
 * web search button.
 */
public final class ShowHistoryDialog extends Lambda implements Function1 {

    public final HistoryFragment2 fragment;

    public ShowHistoryDialog(HistoryFragment2 webSearchFragment) {
        super(1);
        this.fragment = webSearchFragment;
    }

    @Override
    public final Object invoke(Object item) {
        ScanRecord scanRecord = (ScanRecord) item;
        Intrinsics.checkNotNullParameter(scanRecord, "listItem");
        int flag = HistoryFragment2.DEFAULT_FLAG;
        final String value = scanRecord.displayResult;

        HistoryFragment2 webSearchFragment = fragment;
        webSearchFragment.getClass();

        LayoutInflater layoutInflater = webSearchFragment.dialogInflater;
        if (layoutInflater == null) {
            layoutInflater = webSearchFragment.getLayoutInflater();
            webSearchFragment.dialogInflater = layoutInflater;
        }
        View dialogView = layoutInflater.inflate(R.layout.layout_custom_dilalog, null);
        Intrinsics.checkNotNullExpressionValue(dialogView, "layoutInflater.inflate(R\u2026out_custom_dilalog, null)");
        Context context = webSearchFragment.requireContext();
        // The text view below is underlined (paint flag 8 is Paint.UNDERLINE_TEXT_FLAG). Tapping
        // it copies the content through HistoryClickListener kind 0.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ((TextView) dialogView.findViewById(R.id.scan_text)).setPaintFlags(8);
        ((TextView) dialogView.findViewById(R.id.scan_text)).setText(value);
        final HistoryFragment2 webSearchFragment2 = webSearchFragment;
        ((TextView) dialogView.findViewById(R.id.scan_text)).setOnClickListener(new HistoryClickListener(webSearchFragment2, value, 0));
        String title = webSearchFragment.getString(R.string.scan_history_dialog);
        final Builder alertParams = builder;
        alertParams.setTitle(title);
        alertParams.setView(dialogView);
        String buttonText = webSearchFragment.getString(R.string.btn_web_search);
        // The button listener receives the record's content and the fragment.
        final ResultActionListener listener = new ResultActionListener(value, webSearchFragment2);
        alertParams.setPositiveButton(buttonText,
                listener);
        builder.create().show();
        // Returns Unit, as Function1 callbacks with no result do.
        return Unit.INSTANCE;
    }
}
