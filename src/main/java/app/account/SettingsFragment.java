/*
 * Builds the settings rows from the settings_names string array, pairing each title with a value
 * from UserManager and an optional chevron icon chosen by position and login type.
 */
package app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.login.UserManager;

import java.util.ArrayList;

public class SettingsFragment extends ItemListFragment {
    @Override
    public ArrayList<SettingItem> loadItems() {
        ArrayList<SettingItem> items = new ArrayList<>();
        int type = UserManager.getInstance().getLoginType();
        String[] titles = getResources().getStringArray(R.array.settings_names);
        for (int i = 0; i < titles.length; i++) {
            // first and last rows have no chevron
            int icon = 0;
            // Example with six titles: rows 1 to 4 get the chevron, and rows 0 and 5 get none.
            if (i != titles.length - 1 && i != 0) {
                icon = R.drawable.ico_chevron;
            }
            SettingItem item = new SettingItem(titles[i], getItemValue(i), icon, getResources());
            // Login type 2 also drops the chevron on row 4, and type 3 drops it on row 2.
            if (type == 2) {
                if (i == 4) {
                    item.setIconRes(0);
                }
            } else if (type == 3 && i == 2) {
                item.setIconRes(0);
            }
            items.add(item);
        }
        return items;
    }

    public String getItemValue(int position) {
        UserManager mUM = UserManager.getInstance();
        // Valid positions are 0 to 5; rows 2 and 5 carry a null value.
        return new String[]{mUM.getName(), mUM.getNickname(), null, mUM.getEmail(), mUM.getTelephone(), null}[position];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return super.onCreateView(inflater, container, savedInstance);
    }
}
