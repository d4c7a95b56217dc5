/*
 * Shows a login panel whose button tells the host activity that login was pressed. The host must
 * implement LoginListener and is captured in onAttach, while onCreateView inflates the layout and
 * wires the button through bindViews.
 */
package app.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ui.MessageFragment;

public class LoginPanelFragment extends MessageFragment
{
    public View view;
    public LoginListener listener;

    public LoginPanelFragment()
    {
        // Required empty public constructor
    }

    public final void bindViews()
    {
        Button loginButton = view.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                performLogin();
            }
        });
    }

    /**
     * Only forwards to the listener, so calling it directly also needs the fragment to be
     * attached.
     */
    public final void performLogin()
    {
        listener.onLoginPressed();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof LoginListener)
        {
            listener = (LoginListener) activity;
        }
        else
        {
            // Failing here shows up a host without LoginListener at attach time instead of at the
            // first tap.
            throw new RuntimeException(activity.toString() + " must implement OnPressLogin");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_login_panel, container, false);
        bindViews();
        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // The listener stays null until the next onAttach.
        listener = null;
    }

    public interface LoginListener
    {
        void onLoginPressed();
    }
}
