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
     * Shows a copy of records (the host fills its own list on the HTTP thread) and ends the
     * load-more state.
     */
    public void setRecords(ArrayList<ShoppingRecord> records) {
        history = new ArrayList<>(records);
        reloadViews();
        restoreScrollPosition();
    }

    /** A rebuilt list keeps the rows seen before the last push in view. */
    @Override
    public void reloadViews() {
        super.reloadViews();
        listView.setSelection(scrollPosition);
    }

    @Override
    public ArrayList<ShoppingRecord> getRecords() {
        return history;
    }
}
