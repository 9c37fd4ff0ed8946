/*
 * Shows the saved scan history as a vertical list. onCreateView inflates the layout and gives its
 * RecyclerView a LinearLayoutManager but no adapter; each onResume starts a HistoryLoader, which
 * reads the history in the background and then sets the adapter on recyclerView.
 */
package app.history;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnezo.qrcodescanner.R;

import java.util.LinkedHashMap;
import java.util.Objects;

public final class HistoryFragment2 extends Fragment {
    public static final int DEFAULT_FLAG = 0;
    // The inflater the item dialogs cache on the fragment; the first dialog sets it.
    public LayoutInflater dialogInflater;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public RecyclerView.Adapter<?> adapter;
    /**
     * Raw map kept in insertion order; onDestroyView empties it so its contents last no longer
     * than the view.
     */
    public final LinkedHashMap entries = new LinkedHashMap<>();

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.entries.clear();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View scanHistoryView = inflater.inflate(R.layout.fragment_scan_history, container, false);
        this.recyclerView = scanHistoryView.findViewById(R.id.recycler_view_scan_history);
        Context context = getContext();
        this.layoutManager = new LinearLayoutManager(context);
        Objects.requireNonNull(recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        return scanHistoryView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A new task is made on every resume because an AsyncTask instance runs only once; it
        // relies on recyclerView from onCreateView and on the fragment still having a Context.
        new HistoryLoader(this).execute(new Void[0]);
    }
}
