/*
 * Lists recent search queries from the history store and passes a tapped query to the host
 * activity. onAttach takes the host as listener, and onCreateView inflates the layout and calls
 * setupViews. setupViews finds the list, fills it through refreshList and wires the Clear button.
 * refreshList is the one place where the query array, adapter and click handler are rebuilt
 * together.
 */
package app.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.database.SearchHistoryDao;
import ui.MessageFragment;

import java.util.List;

public class SearchHistoryFragment extends MessageFragment {
    /**
     * Snapshot from the last loadHistory call; row clicks index it by position.
     */
    public String[] history;
    public ListView listView;
    public SearchHistoryListener listener;
    public View rootView;

    public interface SearchHistoryListener {
        void onSearchHistorySelected(String query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        this.rootView = inflater.inflate(R.layout.fragment_search_history, container, false);
        setupViews();
        return this.rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SearchHistoryListener) {
            this.listener = (SearchHistoryListener) activity;
            return;
        }
        throw new RuntimeException(activity.toString() + " must implement OnSearchHistorySelection");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    public final void setupViews() {
        this.listView = this.rootView.findViewById(R.id.listview);
        refreshList();
        this.rootView.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every stored query, then reloads so the list shows the now-empty history.
                SearchHistoryDao.getInstance().clearAll();
                SearchHistoryFragment.this.refreshList();
            }
        });
    }

    public void refreshList() {
        // A fresh snapshot replaces the array before the adapter is built from it, so click
        // positions match what is shown.
        this.history = loadHistory();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.rootView.getContext(), R.layout.listview_item_phone, this.history);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchHistoryFragment.this.listener.onSearchHistorySelected(SearchHistoryFragment.this.history[position]);
            }
        });
    }

    public final String[] loadHistory() {
        List<String> queries = SearchHistoryDao.getInstance().getRecentQueries();
        // An empty history gives an empty array and an empty list.
        return queries.toArray(new String[0]);
    }
}
