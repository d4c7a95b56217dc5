/*
 * Abstract fragment for the password-reset screen. It inflates its layout and wires the submit
 * button to the subclass hook onSubmitClicked. It wires the captcha image to the host activity's
 * onCaptchaClicked, and the host pushes a new captcha bitmap back in through showCaptcha. The host
 * must implement OnForgetPasswordListener, which is checked at attach time; listener is cleared on
 * detach.
 */
package app.account;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ui.MessageFragment;

public abstract class ForgetPasswordFragment extends MessageFragment
{
    public interface OnForgetPasswordListener
    {
        public void onResetPassword(String code, String password, String captcha);
        public void onCaptchaClicked();
    }


    public OnForgetPasswordListener listener;
    public View rootView;


    /**
     * Throws a RuntimeException as soon as a host without the callback interface attaches, instead
     * of failing later on the first captcha click.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnForgetPasswordListener) {
            listener = (OnForgetPasswordListener)activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnForgetPassword");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        rootView = inflater.inflate(R.layout.fragment_forget_password, container, false);

        setupClickListeners();

        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    /**
     * Runs from onCreateView after rootView is set; both view ids must exist in the inflated
     * layout.
     */
    public void setupClickListeners()
    {
        View buttonSubmit = rootView.findViewById(R.id.register_submit_button);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSubmitClicked();
            }
        });

        View captchaImage = rootView.findViewById(R.id.center_captcha);
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCaptchaClicked();
            }
        });
    }

    public abstract void onSubmitClicked();

    /**
     * Requires onCreateView to have run. It reveals the captcha row and shows the bitmap, then
     * empties the typed answer so an old entry is not submitted against a new image.
     */
    public void showCaptcha(Bitmap bitmap)
    {
        LinearLayout captchaLayout = rootView.findViewById(R.id.center_captcha_layout);
        captchaLayout.setVisibility(View.VISIBLE);

        ImageView captchaImage = rootView.findViewById(R.id.center_captcha);
        captchaImage.setImageBitmap(bitmap);

        EditText etCaptcha = rootView.findViewById(R.id.center_captcha_view);
        etCaptcha.setText("");
    }
}
