/*
 * Abstract list screen: a subclass supplies the rows through loadItems, and the fragment shows
 * them in a ListView, with group rows as section headers and regular rows showing a title, a
 * description and an icon. onAttach keeps the host as the ItemSelectionListener. onCreateView
 * inflates the layout and calls setupList, and a tap on any row hands that row's title to the host
 * as its ID.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ui.DelegatedAdapter;
import ui.MessageFragment;
import ui.ViewHolder;
import ui.ViewTypeDelegate;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListFragment extends MessageFragment
{
    public View view;
    public ItemSelectionListener listener;
    public ArrayList<SettingItem> items;

    public ItemListFragment() {
        // Required empty public constructor
    }

    /**
     * Calls loadItems again on each run and stores the result in items, which the click handler
     * reads, so a clicked position is looked up in the same list the new adapter shows.
     */
    public final void setupList()
    {
        ListView listView = view.findViewById(R.id.list_view);
        items = loadItems();
        ItemAdapter adapter = new ItemAdapter(view.getContext(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Group rows are clickable as well and report their title in the same way as
                // regular rows.
                listener.onItemSelected(items.get(position).getTitle());
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ItemSelectionListener) {
            listener = (ItemSelectionListener) activity;
        }
        else {
            throw new RuntimeException(activity.toString() + " must implement OnMyActionSelection");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_item_list_regular, container, false);
        setupList();
        return view;
    }

    /**
     * Called from setupList during each onCreateView.
     */
    public abstract ArrayList<SettingItem> loadItems();

    public interface ItemSelectionListener
    {
        void onItemSelected(String itemID);
    }

    public class ItemAdapter extends DelegatedAdapter<SettingItem>
    {
        public ItemAdapter(Context context, List<SettingItem> objects)
        {
            // The ListView contract requires view types in the range 0 to getViewTypeCount() - 1,
            // so types 0 (group) and 1 (regular) fit a count of 2. The layout for each row follows
            // the same isGroup test.
            super(context, objects, new ViewTypeDelegate<SettingItem>()
            {
                @Override
                public int getViewTypeCount()
                {
                    return 2;
                }

                @Override
                public int getLayoutId(int position, SettingItem t)
                {
                    if(t.isGroup())
                    {
                        return R.layout.list_item_address_group;
                    }
                    return R.layout.list_item_address;
                }

                @Override
                public int getItemViewType(int position, SettingItem t)
                {
                    if(t.isGroup())
                    {
                        return 0;
                    }
                    return 1;
                }
            });
        }

        @Override
        public void bindView(ViewHolder viewHolder, SettingItem item)
        {
            // Dispatches on the layout picked by getLayoutId, so each branch touches only IDs that
            // exist in that layout: group rows set just the name, and regular rows set the title,
            // the description and the icon.
            switch(viewHolder.getLayoutId())
            {
                case R.layout.list_item_address_group:
                {
                    String label = item.getTitle();
                    viewHolder.setText(R.id.list_item_address_group_name, label);
                }
                break;
                case R.layout.list_item_address:
                {
                    String label = item.getTitle();
                    viewHolder.setText(R.id.list_item_address_title, label);
                    String description = item.getDescription();
                    viewHolder.setText(R.id.list_item_address_description, description);
                    viewHolder.setImageResource(R.id.list_item_address_icon, item.getIcon());
                }
            }
        }
    }

}
