/*
 * Shows a list of paid-type rows that a subclass supplies and reports the title of a tapped row to
 * the host activity. The host becomes the listener in onAttach and is dropped in onDetach.
 * onCreateView inflates the layout and then calls setupList, which gets the rows from createItems,
 * binds each row's title, description and icon, and sends clicks back to the listener.
 */
package app.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ui.ItemListAdapter;
import ui.MessageFragment;
import ui.ViewHolder;

import java.util.ArrayList;

public abstract class PaidTypeFragment extends MessageFragment {
    /**
     * Rows from the last createItems call; clicks index this list by position, so it must stay the
     * same list the adapter shows.
     */
    public ArrayList<ItemData> items;
    public PaidTypeListener listener;
    public View rootView;

    public interface PaidTypeListener {
        void onPaidTypeSelected(String title);
    }

    public abstract ArrayList<ItemData> createItems();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        this.rootView = inflater.inflate(R.layout.fragment_paid_type, container, false);
        setupList();
        return this.rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener makes attach fail with a RuntimeException.
        if (activity instanceof PaidTypeListener) {
            this.listener = (PaidTypeListener) activity;
            return;
        }
        throw new RuntimeException(activity.toString() + " must implement OnPaidTypeSelection");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    public final void setupList() {
        // Requires rootView from onCreateView, since the list and the adapter's context both come
        // from it.
        ListView listView = this.rootView.findViewById(R.id.listView);
        this.items = createItems();
        listView.setAdapter(new ItemListAdapter<ItemData>(this.rootView.getContext(), this.items, R.layout.listview_item_paid_type) {
            @Override
            public void bindView(ViewHolder holder, ItemData item) {
                holder.setText(R.id.tvTitle, item.getTitle());
                holder.setText(R.id.tvDesc, item.getDescription());
                holder.setImageResource(R.id.imgIcon, item.getIconRes());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PaidTypeFragment.this.listener.onPaidTypeSelected(PaidTypeFragment.this.items.get(position).getTitle());
            }
        });
    }
}
