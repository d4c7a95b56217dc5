package fragment;

import java.util.ArrayList;

import app.account.GoldHistoryFragment;
import app.account.ShoppingRecord;

/**
 * The gold change log list. MyGoldHistoryActivity hands it each loaded page.
 */
public class HistoryFragment extends GoldHistoryFragment {
    public ArrayList<ShoppingRecord> history = new ArrayList<>();

    /**
     * Shows records and ends the load-more state.
     */
    public void setRecords(ArrayList<ShoppingRecord> records) {
        history = records;
        reloadViews();
        restoreScrollPosition();
    }

    @Override
    public ArrayList<ShoppingRecord> getRecords() {
        return history;
    }
}
