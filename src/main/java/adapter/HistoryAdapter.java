/*
 * Binds creator history items to rows inflated from item_create_history, one row per item in list
 * order. Each bind sets the row's text and installs a HistoryClickListener that carries the shared
 * listener and that row's item, so a tap reports the item itself rather than a position.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryClickListener;
import com.ralnezo.qrcodescanner.R;

import java.util.List;

import kotlin.jvm.functions.Function1;
import model.ScanHistoryItem;

/**
 * Lists the creator history rows by their text. Tapping a row passes its item to the listener.
 */
public final class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    /**
     * Read on every bind and on every count; the adapter keeps this reference, so changes to the
     * list reach the screen once the RecyclerView is notified.
     */
    public final List<? extends ScanHistoryItem> items;
    public final Function1 listener;

    public HistoryAdapter(List<? extends ScanHistoryItem> items, Function1 listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_create_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rebinding replaces the row's click listener, so a recycled row never reports the item it
        // showed before.
        holder.bind(items.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.text_create_history);
        }

        /**
         * Shows the item's text; a tap hands the item to clickListener (HistoryClickListener kind 1).
         */
        public void bind(ScanHistoryItem historyItem, Function1 clickListener) {
            textView.setText(historyItem.text);
            itemView.setOnClickListener(new HistoryClickListener(clickListener, historyItem, 1));
        }
    }
}
