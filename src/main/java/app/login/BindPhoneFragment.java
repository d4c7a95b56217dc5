/*
 * Builds the phone-binding form on top of LoginFragment. bindViews shows the password, repeat,
 * phone and SMS-code rows and wires the send button to requestSmsCode. requestSmsCode checks the
 * phone number, starts a 60-step countdown on a daemon Timer and asks ApiClient to send a
 * validation SMS. A positive id from the server is stored in validateId. Each timer tick passes
 * through the handler to updateCountdown, which relabels the button until the count drops below
 * zero. onLoginClicked checks every field, including that validateId has been filled, before
 * passing the values to listener.onLogin.
 */
package app.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

import app.account.LoginFragment;
import app.api.ApiClient;
import app.homeSimple.R;
import app.network.HttpCallback;
import ui.WeakHandler;

public class BindPhoneFragment extends LoginFragment {

    /**
     * Id returned by a successful SMS request. While it is empty, onLoginClicked refuses to
     * proceed.
     */
    public String validateId   =   "";
    /**
     * Seconds left before another SMS may be requested. -1 means idle, and requestSmsCode ignores
     * taps while the value is 0 or more.
     */
    public int countdown       =   -1;

    public Button sendCodeButton;
    public Timer countdownTimer;

    @Override
    public void bindViews() {
        super.bindViews();
        passwordRow.setVisibility(View.VISIBLE);
        passwordRepeatRow.setVisibility(View.VISIBLE);
        emailRow.setVisibility(View.GONE);
        phoneRow.setVisibility(View.VISIBLE);
        smsCodeRow.setVisibility(View.VISIBLE);
        ((EditText)rootView.findViewById(R.id.login_input_account_edit)).setHint(R.string.login_hint_phone);
        sendCodeButton = rootView.findViewById(R.id.login_input_send_sms);
        rootView.findViewById(R.id.login_input_send_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onLoginClicked() {
        // The account field is read as the nickname, and the SMS code comes from the field with
        // the invite id. Checks run in order, and the first one that fails shows its toast and
        // stops.
        String nickname = ((EditText) rootView.findViewById(R.id.login_input_account_edit)).getText().toString();
        String password = ((EditText) rootView.findViewById(R.id.login_input_password_edit)).getText().toString();
        String password2 = ((EditText) rootView.findViewById(R.id.login_input_password2_edit)).getText().toString();
        String phoneNumber = ((EditText) rootView.findViewById(R.id.login_input_phone_edit)).getText().toString();
        String smsCode = ((EditText) rootView.findViewById(R.id.login_input_invite_edit)).getText().toString();

        if (nickname.length() == 0) {
            showToast(R.string.login_account_empty);
            return;
        }
        if (!password.equals(password2)) {
            showToast(R.string.login_password_not_same);
            return;
        }
        if (password.length() < 6) {
            showToast(R.string.login_password_shortage);
            return;
        }
        if (password.length() > 20) {
            showToast(R.string.login_password_shortage);
            return;
        }

        // Only the length is checked: exactly 11 characters, with no check on which characters
        // they are.
        if (phoneNumber.length() != 11) {
            showToast(R.string.login_phone_notvalidity);
            return;
        }

        if (smsCode.length() == 0) {
            showToast(R.string.login_no_invite_code);
            return;
        }

        // validateId is set only in requestSmsCode's success path, so the server must have
        // returned a positive id before submitting works.
        if (validateId.length() == 0) {
            showToast(R.string.login_no_sms_code);
            return;
        }
        if(!agreed){
            showToast(app.homeSimple.R.string.login_text_agree);
            return;
        }
        listener.onLogin(nickname,password,validateId,phoneNumber,smsCode);
    }


    public final void requestSmsCode() {
        String phoneNumber = ((EditText)rootView.findViewById(R.id.login_input_phone_edit)).getText().toString();

        if (phoneNumber.length() != 11) {
            showToast(R.string.login_phone_notvalidity);
            return;
        }
        // Blocks a second request while a countdown runs. The countdown starts before the network
        // call and is not reset on error, so a failed request still has to wait it out.
        if (countdown >= 0){
            return;
        }
        // Ticks start after one second and repeat every second, so the button shows 59 down to 0.
        // On the 61st tick the count reaches -1, the timer stops and a new request is allowed.
        countdown = 60;
        TimerTask task = new TimerTask(){
            @Override
            public void run() {
                // Runs on the Timer's own thread, so it only posts a message and leaves the button
                // change to the handler.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // A daemon timer, so it does not keep the process alive. stopCountdown cancels it.
        countdownTimer = new Timer(true);
        countdownTimer.schedule(task, 1000, 1000);

        ApiClient.getInstance().sendSmsValidation(phoneNumber, new HttpCallback() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                showToast(app.homeSimple.R.string.login_text_unsuccessful);
            }
            @Override
            public void onSuccess(String url, byte[] content) {
                try {
                    String str = new String(content, "UTF-8");
                    // The body must parse as a plain integer, and non-numeric text falls into the
                    // catch. A positive value is kept as its original string, -1374 gets its own
                    // toast, and any other value gets the generic error.
                    int result = Integer.parseInt(str);
                    if (result > 0) {
                        validateId = str;
                        showToast(app.homeSimple.R.string.login_text_success);
                    } else if (result == -1374) {
                        showToast(R.string.login_phone_exist);
                    } else {
                        showToast(R.string.login_text_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.login_text_error);
                }
            }
        });
    }

    public final void updateCountdown(){
        // Called once per tick. The decrement comes first, so the label shows the value after this
        // tick.
        --countdown;
        if(countdown<0){
            stopCountdown();
            sendCodeButton.setText(getString(R.string.login_send_sms_code_retry));
            return;
        }
        sendCodeButton.setText(getString(R.string.sms_validation_text) + "(" + countdown + ")");
    }

    public void stopCountdown() {
        // Null until the first SMS request creates a timer.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Forwards message 1 from the timer task to updateCountdown, on the fragment returned by
     * getReference().
     */
    public Handler handler = new WeakHandler<BindPhoneFragment>(this){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getReference().updateCountdown();
                    break;
            }
        }
    };

}
