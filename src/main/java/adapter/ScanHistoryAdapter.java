/*
 * Binds scan records to rows inflated from item_scan_history and shows each record's
 * displayResult. onBindViewHolder reads the record at the position and sets a fresh anonymous
 * click listener that hands that same record to the shared Function1, so a recycled row reports
 * the record it currently shows.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnezo.qrcodescanner.R;

import java.util.List;

import kotlin.jvm.functions.Function1;
import record.ScanRecord;

/**
 * Lists the scan history rows by their display text. Tapping a row passes its record to the
 * listener.
 */
public final class ScanHistoryAdapter extends RecyclerView.Adapter<ScanHistoryAdapter.ViewHolder> {
    public final List<? extends ScanRecord> records;
    public final Function1 listener;

    public ScanHistoryAdapter(List<? extends ScanRecord> records, Function1 listener) {
        this.records = records;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Taken at bind time and held final for the anonymous listener, so a later change to the
        // list does not change what a tap reports until the row is bound again.
        final ScanRecord record = records.get(position);
        holder.textView.setText(record.displayResult);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.invoke(record);
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.text_scan_history);
        }
    }
}
