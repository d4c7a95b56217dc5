/*
 * Bottom menu bar fragment with three tabs, each made of an image and a text label. initTabs
 * highlights the tab named by tabIndex and sends clicks on either part of a tab to the matching
 * OnPressMainBottomButtons callback on the host. The host must implement that interface, which
 * both onAttach overloads check. listener is cleared on detach.
 */
package app.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ui.MessageFragment;

@SuppressLint("ValidFragment")
public class MainBottomFragment extends MessageFragment
{
    public interface OnPressMainBottomButtons
    {
        public void onFirstTabSelected();
        public void onSecondTabSelected();
        public void onThirdTabSelected();
    }

    public View rootView;
    public OnPressMainBottomButtons listener;
    /**
     * Which tab to highlight: 1 or 2 for the first two tabs, anything else for the third.
     */
    public int tabIndex;

    /**
     * Leaves tabIndex at 0, so the third tab is highlighted.
     */
    public MainBottomFragment() {
    }

    public MainBottomFragment(int index) {
        this.tabIndex = index;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnPressMainBottomButtons) {
            listener = (OnPressMainBottomButtons)activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnPressMainBottomButtons");
        }

    }

    /**
     * Applies the same interface check as the Activity overload, so the listener is set and
     * validated whichever overload the framework calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnPressMainBottomButtons) {
            listener = (OnPressMainBottomButtons)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPressMainBottomButtons");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_menu_bar, container, false);

        // rootView must be assigned before initTabs, which looks up every view from it.
        initTabs();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    /**
     * Highlighting sets the selected image and color on one tab only; the other tabs keep what the
     * layout defines. For example, tabIndex 2 swaps center_tab_image2 to action_selected and tints
     * center_menu_two with the selected tab color.
     */
    public final void initTabs() {
        //底部菜单
        if (tabIndex == 1) {
            ImageView tabImage = rootView.findViewById(R.id.center_tab_image1);
            tabImage.setImageResource(R.drawable.tab_discover_selected);
            TextView tabView = rootView.findViewById(R.id.center_menu_one);
            tabView.setTextColor(getResources().getColor(R.color.tab_background_selected));
        } else if (tabIndex == 2) {
            ImageView tabImage = rootView.findViewById(R.id.center_tab_image2);
            tabImage.setImageResource(R.drawable.action_selected);
            TextView tabView = rootView.findViewById(R.id.center_menu_two);
            tabView.setTextColor(getResources().getColor(R.color.tab_background_selected));
        } else {
            ImageView tabImage = rootView.findViewById(R.id.center_tab_image3);
            tabImage.setImageResource(R.drawable.mine_selected);
            TextView tabView = rootView.findViewById(R.id.center_menu_three);
            tabView.setTextColor(getResources().getColor(R.color.tab_background_selected));
        }

        // The image and label of each tab share one handler, so tapping either part selects the
        // same tab.
        View imageOne = rootView.findViewById(R.id.center_tab_image1);
        imageOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onFirstTab();
            }
        });

        View textOne = rootView.findViewById(R.id.center_menu_one);
        textOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onFirstTab();
            }
        });

        View imageTwo = rootView.findViewById(R.id.center_tab_image2);
        imageTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSecondTab();
            }
        });

        View textTwo = rootView.findViewById(R.id.center_menu_two);
        textTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSecondTab();
            }
        });

        View imageThree = rootView.findViewById(R.id.center_tab_image3);
        imageThree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onThirdTab();
            }
        });

        View textThree = rootView.findViewById(R.id.center_menu_three);
        textThree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onThirdTab();
            }
        });
    }

    /**
     * Each tab handler forwards straight to the host callback; listener is only set between attach
     * and detach.
     */
    public final void onFirstTab() {
        listener.onFirstTabSelected();
    }

    public final void onSecondTab() {
        listener.onSecondTabSelected();
    }

    public final void onThirdTab() {
        listener.onThirdTabSelected();
    }
}
