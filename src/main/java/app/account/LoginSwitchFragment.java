/*
 * Fragment with three option images: clicks on each go to the matching OnLoginSwitch callback on
 * the host activity, and one option is highlighted according to tabType. The host must implement
 * OnLoginSwitch, and listener is cleared on detach.
 */
package app.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ui.MessageFragment;

@SuppressLint("ValidFragment")
public class LoginSwitchFragment extends MessageFragment
{
    public interface OnLoginSwitch
    {
        public void onOptionOneSelected();
        public void onOptionTwoSelected();
        public void onOptionThreeSelected();
    }
    
    public OnLoginSwitch listener;
    public View rootView;
    public int tabType;

    /**
     * Leaves tabType at 0, which initViews treats like any value other than 1 or 2, so the third
     * option is highlighted.
     */
    public LoginSwitchFragment() {
    }

    /**
     * tabType lives only in this field, so it is set only when this constructor is used.
     */
    public LoginSwitchFragment(int type) {
        this.tabType = type;
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        if (activity instanceof OnLoginSwitch) {
            listener = (OnLoginSwitch)activity;
        } else {
            // Throws at attach time, so a host without the callbacks fails at once rather than on
            // the first click.
            throw new RuntimeException(activity.toString() + " must implement OnLoginSwitch");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) 
    {
        rootView = inflater.inflate(R.layout.fragment_login_switch, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }
    
    public final void initViews()
    {
        View viewOne = rootView.findViewById(R.id.center_optionOne);
        viewOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onOptionOneSelected();
            }
        });
        
        View viewTwo = rootView.findViewById(R.id.center_optionTwo);
        viewTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onOptionTwoSelected();
            }
        });
        
        View viewThree = rootView.findViewById(R.id.center_optionThree);
        viewThree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onOptionThreeSelected();
            }
        });


        // tabType 1 swaps in the first option's highlighted image and 2 the second's. Every other
        // value, including the default 0, highlights the third. All three option ids must be
        // ImageViews for these casts to succeed.
        if (tabType == 1) {
            ImageView imageOne = rootView.findViewById(R.id.center_optionOne);
            imageOne.setImageResource(R.drawable.register_login);
        } else if (tabType == 2) {
            ImageView imageTwo = rootView.findViewById(R.id.center_optionTwo);
            imageTwo.setImageResource(R.drawable.rigister_phone);
        } else {
            ImageView imageThree = rootView.findViewById(R.id.center_optionThree);
            imageThree.setImageResource(R.drawable.register_by_mail);
        }
    }
}
