/*
 * Shows a dialog for one tapped scan record and works as a one-argument Kotlin function. invoke
 * puts the record's displayResult in the dialog text and on a web-search button backed by
 * ResultActionListener, then returns Unit.
 */
package app.history;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralnezo.qrcodescanner.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import record.ScanRecord;

public final class ShowHistoryDialog extends Lambda implements Function1 {

    public final HistoryFragment2 fragment;

    public ShowHistoryDialog(HistoryFragment2 fragment) {
        // The 1 passed up is the function's arity: one argument.
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object item) {
        // A non-ScanRecord argument throws ClassCastException here, and a null one is rejected on
        // the next line.
        ScanRecord scanRecord = (ScanRecord) item;
        Intrinsics.checkNotNullParameter(scanRecord, "listItem");
        final String value = scanRecord.displayResult;

        // Throws NullPointerException if fragment is null.
        fragment.getClass();

        LayoutInflater layoutInflater = fragment.dialogInflater;
        // The inflater is taken from the fragment once and kept on it, so later dialogs reuse the
        // same one.
        if (layoutInflater == null) {
            layoutInflater = fragment.getLayoutInflater();
            fragment.dialogInflater = layoutInflater;
        }
        // With no parent, the layout root's XML layout parameters are not applied.
        View dialogView = layoutInflater.inflate(R.layout.layout_custom_dilalog, null);
        Context context = fragment.requireContext();
        // The text view below is underlined. Tapping it copies the content through
        // HistoryClickListener kind 0.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ((TextView) dialogView.findViewById(R.id.scan_text)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) dialogView.findViewById(R.id.scan_text)).setText(value);
        ((TextView) dialogView.findViewById(R.id.scan_text)).setOnClickListener(new HistoryClickListener(fragment, value, 0));
        String title = fragment.getString(R.string.scan_history_dialog);
        builder.setTitle(title);
        builder.setView(dialogView);
        String buttonText = fragment.getString(R.string.btn_web_search);
        // The button acts on the same value shown in the text.
        final ResultActionListener listener = new ResultActionListener(value, fragment);
        builder.setPositiveButton(buttonText,
                listener);
        builder.create().show();
        return Unit.INSTANCE;
    }
}
