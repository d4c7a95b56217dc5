/*
 * Abstract fragment showing a list of action rows with spacer rows between them. initViews takes
 * the items from the subclass's createItems, shows them with MyActionAdapter, and reports a tapped
 * row's title to the host through OnMyActionSelection. The host must implement that interface, and
 * listener is cleared on detach.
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

public abstract class MyActionFragment extends MessageFragment
{
    public interface OnMyActionSelection
    {
        public void onItemSelected(String title);
    }


    public OnMyActionSelection listener;
    public View rootView;
    public ArrayList<ActionItem> items;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnMyActionSelection) {
            listener = (OnMyActionSelection)activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnMyActionSelection");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_my_actions, container, false);

        initViews();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    /**
     * Called on every initViews; the returned list backs both the adapter and the click lookup.
     */
    public abstract ArrayList<ActionItem> createItems();

    public final void initViews()
    {
        ListView listView = rootView.findViewById(R.id.center_my_actions);
        // Kept in a field so the click handler can map a position back to its item; the adapter
        // gets this same list.
        items = createItems();

        MyActionAdapter adapter = new MyActionAdapter(rootView.getContext(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes items directly, which holds only while the list view has no
                // header views. Spacer items are not filtered out here.
                listener.onItemSelected(items.get(position).getTitle());
            }
        });
    }


    /**
     * Two view types: spacers are type 0 with item_center_space, and every other item is type 1
     * with item_center_action.
     */
    public class MyActionAdapter extends DelegatedAdapter<ActionItem> {

        public MyActionAdapter(Context context, List<ActionItem> items) {
            super(context, items, new ViewTypeDelegate<ActionItem>() {

                @Override
                public int getViewTypeCount() {
                    return 2;
                }

                @Override
                public int getItemViewType(int position, ActionItem entity) {
                    if (entity.isSpacer()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

                @Override
                public int getLayoutId(int position, ActionItem entity) {
                    if (entity.isSpacer()) {
                        return R.layout.item_center_space;
                    } else {
                        return R.layout.item_center_action;
                    }
                }
            });
        }

        /**
         * Spacer rows need no data; action rows bind the icon, title and arrow image from the
         * item.
         */
        @Override
        public void bindView(ViewHolder holder, ActionItem object) {
            switch (holder.getLayoutId()) {
                case R.layout.item_center_space:
                    break;
                case R.layout.item_center_action:
                    holder.setImageResource(R.id.center_action_image, object.getIconId());
                    holder.setText(R.id.center_action_title, object.getTitle());
                    holder.setImageResource(R.id.center_action_arrow, object.getArrowId());
                    break;
            }
        }
    }
}
