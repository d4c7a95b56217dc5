package myscore;

import com.torbenor.yodrumscorelibrary.R;

import java.util.ArrayList;

import app.account.ActionItem;
import app.account.MyActionFragment;

/**
 * The gold screen's rows: charge and history. MyGoldActivity matches them by these titles.
 */
public class GoldBalanceFragment extends MyActionFragment {
    @Override
    public ArrayList<ActionItem> createItems() {
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(getString(R.string.billRecharge), R.drawable.my_gold_charge, R.drawable.my_next));
        items.add(new ActionItem(getString(R.string.billDetail), R.drawable.my_gold_history, R.drawable.my_next));
        return items;
    }
}
