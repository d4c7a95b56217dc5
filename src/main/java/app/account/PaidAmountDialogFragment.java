/*
 * A dialog without a title bar whose subclass supplies the amount options. onCreateView inflates
 * the layout, wires the two buttons, sets the title and builds the list, in that order.
 * selectedIndex is the state every part shares: the adapter draws the marker from it, row taps
 * change it, and the mb button reads it to report a rowId. The host activity must implement
 * PaidAmountListener and is captured in onAttach.
 */
package app.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.login.UserManager;
import ui.CustomDialogFragment;
import ui.ItemListAdapter;
import ui.ViewHolder;

import java.util.ArrayList;

import payment.AmountOption;

/**
 * Dialog that lists amount options from loadItems(). Tapping a row moves the selection; mb reports
 * the selected option's rowId and mc confirms.
 */
public abstract class PaidAmountDialogFragment extends CustomDialogFragment
{
    public View view;
    public ListView listView;
    public PaidAmountListener listener;
    public ArrayList<AmountOption> items;
    /**
     * Starts at 0, so the first option counts as chosen before any tap; with an empty list,
     * pressing mb makes items.get throw IndexOutOfBoundsException.
     */
    public int selectedIndex = 0;

    public PaidAmountDialogFragment()
    {
    }

    public final void bindButtons()
    {
        view.findViewById(R.id.mc).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onConfirm();
            }
        });
        view.findViewById(R.id.mb).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onAmountSelected(items.get(selectedIndex).rowId);
            }
        });
    }

    public final void setupList()
    {
        listView = view.findViewById(R.id.dialog_list_view);
        items = loadItems();
        // Each row shows price, quantity and discount. For example, amountInteger 9, amountDecimal
        // 99 and quantity 3 give the price prefix followed by 9.99, and the text x3, because the
        // two price parts are joined with a dot as they are.
        ItemListAdapter<AmountOption> adapter = new ItemListAdapter<AmountOption>(view.getContext(), items, R.layout.list_item_options)
        {
            @Override
            public void bindView(ViewHolder viewHolder, AmountOption option)
            {
                String quantity = "x" + option.quantity;
                viewHolder.setText(R.id.list_item_option_price, getString(R.string.amount_price_prefix) + option.amountInteger + "." + option.amountDecimal);
                viewHolder.setText(R.id.list_item_option_quantity, quantity);
                String discount;
                // A positive percent, say 15, shows the discount prefix and 15%; zero or less
                // clears the text and applies the no-discount color.
                if(option.discountPercent > 0)
                {
                    discount = getString(R.string.amount_discount_prefix) + option.discountPercent + "%";
                }
                else
                {
                    viewHolder.setColorResource(R.id.list_item_option_discount, R.color.option_no_discount_text);
                    discount = null;
                }
                viewHolder.setText(R.id.list_item_option_discount, discount);
                // Mark the currently selected option
                if(items.indexOf(option) == selectedIndex)
                {
                    viewHolder.setImageResource(R.id.list_item_option_selected, R.drawable.marker_icon);
                }
                else
                {
                    viewHolder.setImageResource(R.id.list_item_option_selected, R.drawable.paid_select_off);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                onItemSelected(position, view);
            }
        });
    }

    public final void updateTitle()
    {
        TextView titleView = view.findViewById(R.id.dialog_title);
        // Reads the user's free gold count from the UserManager singleton before setting the title
        // string.
        int points = UserManager.getInstance().getFreeGolds();
        if(points > 0)
        {
            titleView.setText(getString(R.string.select_charge_amount));
        }
        else
        {
            titleView.setText(getString(R.string.select_charge_amount));
        }
    }

    public void refreshList()
    {
        // Before onCreateView there is no layout to search, so an early call does nothing.
        if(view != null)
        {
            setupList();
        }
    }

    /**
     * Marks the tapped row at once. Only when the selection moved does it store the new index and
     * rebuild the list, which calls loadItems again and makes a new adapter, so the old row loses
     * its marker. For example, with selectedIndex 0, tapping row 2 sets it to 2 and rebinds every
     * row, while tapping row 0 again only sets that row's marker.
     */
    public void onItemSelected(int position, View view)
    {
        ImageView imageView = view.findViewById(R.id.list_item_option_selected);
        imageView.setImageResource(R.drawable.marker_icon);
        if(selectedIndex != position)
        {
            selectedIndex = position;
            refreshList();
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof PaidAmountListener)
        {
            listener = (PaidAmountListener) activity;
        }
        else
        {
            throw new RuntimeException(activity.toString() + " must implement OnPaidAmountSelection");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.fragment_paid_amount, container, false);
        bindButtons();
        updateTitle();
        setupList();
        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    public abstract ArrayList<AmountOption> loadItems();

    public interface PaidAmountListener
    {
        void onAmountSelected(int rowId);
        void onConfirm();
    }

}
