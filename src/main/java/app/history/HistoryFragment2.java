package app.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.n_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnezo.qrcodescanner.R;

import java.util.LinkedHashMap;
import java.util.Objects;

public final class HistoryFragment2 extends n_2 {
    public static final int Companion = 0;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public RecyclerView.Adapter<?> adapter;
    public final LinkedHashMap entries = new LinkedHashMap<>();

    @Override
    public final void x() {
        this.F = true;
        // Drops every entry so that none carry over.
        this.entries.clear();
    }

    @Override
    public final View w(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View scanHistoryView = inflater.inflate(R.layout.fragment_scan_history, container, false);
        // This must be set before the loader finishes, since onPostExecute requires it to be
        // non-null.
        this.recyclerView = (RecyclerView) scanHistoryView.findViewById(R.id.recycler_view_scan_history);
        g();
        this.layoutManager = new LinearLayoutManager(1);
        RecyclerView recyclerView = this.recyclerView;
        Objects.requireNonNull(recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        return scanHistoryView;
    }

    @Override
    public final void s() {
        this.F = true;
        // An AsyncTask can run only once, so each call creates a new loader. Every run rebuilds
        // the database and replaces the adapter.
        new HistoryLoader(this).execute(new Void[0]);
    }
}
