package app.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import com.ralnezo.qrcodescanner.R;

import functions.Function1;
import internal.Intrinsics;
import internal.Lambda;
import kotlin.Unit;
import model.ScanRecord;

/**
 * Callback that shows one scan record in a dialog with its content, a tap-to-copy text field and a
 * web search button.
 */
public final class ShowHistoryDialog extends Lambda implements Function1 {

    public final WebSearchFragment fragment;

    public ShowHistoryDialog(WebSearchFragment webSearchFragment) {
        this.fragment = webSearchFragment;
    }

    @Override
    public final Object invoke(Object item) {
        ScanRecord scanRecord = (ScanRecord) item;
        Intrinsics.e(scanRecord, "listItem");
        int flag = WebSearchFragment.DEFAULT_FLAG;
        final String value = scanRecord.content;

        WebSearchFragment webSearchFragment = fragment;
        webSearchFragment.getClass();

        LayoutInflater layoutInflater = webSearchFragment.M;
        if (layoutInflater == null) {
            layoutInflater = webSearchFragment.z(null);
            webSearchFragment.M = layoutInflater;
        }
        View dialogView = layoutInflater.inflate(R.layout.layout_custom_dilalog, null);
        Intrinsics.d(dialogView, "layoutInflater.inflate(R\u2026out_custom_dilalog, null)");
        Context context = webSearchFragment.M();
        // The text view below is underlined (paint flag 8 is Paint.UNDERLINE_TEXT_FLAG). Tapping
        // it copies the content through HistoryClickListener kind 0.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ((TextView) dialogView.findViewById(R.id.scan_text)).setPaintFlags(8);
        ((TextView) dialogView.findViewById(R.id.scan_text)).setText(value);
        final WebSearchFragment webSearchFragment2 = webSearchFragment;
        ((TextView) dialogView.findViewById(R.id.scan_text)).setOnClickListener(new HistoryClickListener(webSearchFragment2, value, 0));
        String title = webSearchFragment.r(R.string.scan_history_dialog);
        final AlertController.AlertParams alertParams = builder.a;
        alertParams.d = title;
        alertParams.n = dialogView;
        String buttonText = webSearchFragment.r(R.string.btn_web_search);
        // The button listener receives the record's content and the fragment.
        final ResultActionListener listener = new ResultActionListener(value, webSearchFragment2);
        alertParams.g = buttonText;
        alertParams.h = listener;
        builder.a().show();
        // Returns Unit, as Function1 callbacks with no result do.
        return Unit.a;
    }
}
