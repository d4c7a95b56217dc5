/*
 * Shows three bottom buttons, each an icon plus a label, and forwards taps on either view of a
 * button to the host activity, which must implement BottomButtonListener. onAttach stores the host
 * as the listener. onCreateView inflates the layout and calls bindViews, which highlights the
 * button chosen by mode and wires the click handlers. mode has to be set before the view is
 * created, because bindViews reads it only once.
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

@SuppressLint({"ValidFragment"})
public class BottomButtonsFragment extends MessageFragment
{
    // Root of the inflated layout, set in onCreateView and searched by bindViews, so it is null
    // until the view exists.
    public View view;
    // Selects the highlighted button: 1 is the first, 2 the second and 3 the third; any other
    // value, 0 included, highlights none.
    public int mode;
    // The attached host, which is null before onAttach and again after onDetach.
    public BottomButtonListener listener;

    public BottomButtonsFragment()
    {
    }

    // Looks up the three icon and label pairs in view, so it needs onCreateView to have set view
    // first. Only the selected button gets a new icon and the selection color; the other two keep
    // what the layout gives them.
    public final void bindViews()
    {
        final ImageView firstIcon = view.findViewById(R.id.bottom_icon_1);
        final TextView firstText = view.findViewById(R.id.bottom_txt_1);

        final ImageView secondIcon = view.findViewById(R.id.bottom_icon_2);
        final TextView secondText = view.findViewById(R.id.bottom_txt_2);

        final ImageView thirdIcon = view.findViewById(R.id.bottom_icon_3);
        final TextView thirdText = view.findViewById(R.id.bottom_txt_3);

        // Highlight the button of the current mode
        switch(mode)
        {
            case 1:
                firstIcon.setImageResource(R.drawable.ic_home_profile);
                firstText.setTextColor(getResources().getColor(R.color.home_selection_background));
                break;

            case 2:
                secondIcon.setImageResource(R.drawable.ic_home_notification);
                secondText.setTextColor(getResources().getColor(R.color.home_selection_background));
                break;

            case 3:
                thirdIcon.setImageResource(R.drawable.ic_home_more);
                thirdText.setTextColor(getResources().getColor(R.color.home_selection_background));
                break;
        }

        // The icon and the label of each button call the same listener method and both pass the
        // pair of views, so the host can restyle the whole button whichever part was tapped.
        firstIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.pressFirst(firstIcon, firstText);
            }
        });
        firstText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.pressFirst(firstIcon, firstText);
            }
        });

        secondIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.pressSecond(secondIcon, secondText);
            }
        });
        secondText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.pressSecond(secondIcon, secondText);
            }
        });

        thirdIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.pressThird(thirdIcon, thirdText);
            }
        });
        thirdText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.pressThird(thirdIcon, thirdText);
            }
        });
    }

    // Both onAttach overloads run the same check, so the host is picked up whichever one the
    // platform calls. A host that does not implement BottomButtonListener fails at attach time
    // with a RuntimeException, not at the first tap.
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if(context instanceof BottomButtonListener)
        {
            listener = (BottomButtonListener)context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnPressBottomButtons");
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if(activity instanceof BottomButtonListener)
        {
            listener = (BottomButtonListener)activity;
        }
        else
        {
            throw new RuntimeException(activity.toString() + " must implement OnPressBottomButtons");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_bottom_buttons, container, false);
        bindViews();
        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the reference to the host so the fragment no longer holds the activity once it is
        // detached.
        listener = null;
    }

    public interface BottomButtonListener
    {
        void pressFirst(ImageView view, TextView textView);
        void pressSecond(ImageView view, TextView textView);
        void pressThird(ImageView view, TextView textView);
    }
}
