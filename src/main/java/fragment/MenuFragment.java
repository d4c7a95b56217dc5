/*
 * Builds the rows of the "my" hub menu as ActionItem values. Each row takes its title from a
 * string resource and has an off-state icon and the shared my_next arrow.
 */
package fragment;

import com.torbenor.yodrumscorelibrary.R;

import java.util.ArrayList;

import app.account.ActionItem;
import app.account.MyActionFragment;

/**
 * The "my" hub menu. MyScoreActivity matches the rows by these titles.
 */
public class MenuFragment extends MyActionFragment {
    @Override
    public ArrayList<ActionItem> createItems() {
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(getString(R.string.myGold), R.drawable.my_gold_off, R.drawable.my_next));
        items.add(new ActionItem(getString(R.string.myBought), R.drawable.my_brought_off, R.drawable.my_next));
        items.add(new ActionItem(getString(R.string.myFavorites), R.drawable.my_favourite_off, R.drawable.my_next));
        items.add(new ActionItem(getString(R.string.myDownloads), R.drawable.my_downloaded_off, R.drawable.my_next));
        // A spacer (empty title and 0 icon ids) separates the four account rows above from the
        // three app rows below. The list therefore has eight positions, not seven.
        items.add(ActionItem.createSpacer());
        items.add(new ActionItem(getString(R.string.suggestions), R.drawable.my_feedback_off, R.drawable.my_next));
        items.add(new ActionItem(getString(R.string.aboutUs), R.drawable.my_about_we, R.drawable.my_next));
        items.add(new ActionItem(getString(R.string.changePassword), R.drawable.my_privacy, R.drawable.my_next));
        return items;
    }
}
