package myscore;

import java.util.ArrayList;

import app.account.PaidAmountDialogFragment;
import payment.AmountOption;

/**
 * The charge amount dialog: one option per rowId of the loaded price definitions.
 */
public class PaidAmountFragment extends PaidAmountDialogFragment {
    public ArrayList<GoldOrder> orders = new ArrayList<>();

    public void setOrders(ArrayList<GoldOrder> orders) {
        this.orders = orders;
        refreshList();
    }

    @Override
    public ArrayList<AmountOption> loadItems() {
        ArrayList<AmountOption> options = new ArrayList<>();
        ArrayList<Integer> rowIds = new ArrayList<>();
        for (GoldOrder order : orders) {
            if (!rowIds.contains(order.rowId)) {
                rowIds.add(order.rowId);
                // discount is the share of the full price paid; the option shows the share saved.
                options.add(new AmountOption(order.rowId, order.golds, order.yuan, order.fen, 100 - order.discount));
            }
        }
        return options;
    }
}
