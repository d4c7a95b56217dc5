/*
 * Exercises mobile login, mobile registration with an SMS code, and SMS password recovery against
 * the local shop server, with phone numbers and codes supplied by Steps. setUp opens the mobile
 * login screen and ticks its agreement box, so every test starts past that check. Screens opened
 * from it are taken from TestSupport.next and started with that intent. Each click names the
 * message id it should toast, so the order of the typed values decides which check answers.
 */
package com.torbenor.yodrumscorelibrary.account;

import static com.torbenor.yodrumscorelibrary.account.Steps.clickForToast;
import static com.torbenor.yodrumscorelibrary.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.login.ForgetPasswordMobileActivity;
import com.torbenor.yodrumscorelibrary.login.LoginMobileActivity;
import com.torbenor.yodrumscorelibrary.login.RegisterMobileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.database.UserDao;
import app.login.UserManager;

/** Mobile login, registration by mobile with the SMS code, and password recovery by SMS. */
@RunWith(RobolectricTestRunner.class)
public class MobileAccountTest {
    private LoginMobileActivity login;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        login = Steps.open(LoginMobileActivity.class, null);
        // Ticking the agreement here lets submit and the recovery button reach their own checks.
        login.findViewById(R.id.checkTyping).performClick();
    }

    private void submit(String mobile, String password, int toast) {
        type(login, R.id.center_account_view, mobile);
        type(login, R.id.center_password_view, password);
        clickForToast(login, R.id.center_login_submit_button, toast);
    }

    @Test
    public void mobileLoginStoresAccountAndCloses() {
        String phone = Steps.newMobileAccount("mob1234");
        submit(phone, "mob1234", R.string.toast_login_success);
        TestSupport.waitFor("login closes", login::isFinishing);
        TestSupport.waitFor("profile", () -> phone.equals(UserManager.getInstance().getName()));
        // Type 2 marks a mobile login in the stored user, where the account login stores 1.
        assertEquals(2, UserDao.getInstance().getLatestUser().getType());
    }

    @Test
    public void mobileLoginChecksAndReplies() {
        submit("", "mob1234", R.string.login_no_userName);
        // A 23-character password gets the same shortage message as a short one, so the length
        // check also has an upper bound.
        submit("13900000000", "mob12345678901234567890", R.string.login_password_shortage);
        // A new number that no account uses brings the not-exist answer; a registered number with
        // the wrong password brings the wrong-password answer.
        submit(Steps.newPhone(), "mob1234", R.string.toast_account_not_exist);
        submit(Steps.newMobileAccount("mob1234"), "wrong12", R.string.toast_username_or_password_wrong);
    }

    /**
     * The SMS code goes into the invite edit, and the password is typed into both password fields,
     * so they always match.
     */
    private static void fill(Activity register, String nick, String pwd, String phone, String code) {
        type(register, R.id.login_input_account_edit, nick);
        type(register, R.id.login_input_password_edit, pwd);
        type(register, R.id.login_input_password2_edit, pwd);
        type(register, R.id.login_input_phone_edit, phone);
        type(register, R.id.login_input_invite_edit, code);
    }

    @Test
    public void registerByMobileWithSmsCodeLogsIn() {
        login.findViewById(R.id.center_login_button).performClick();
        Intent opened = TestSupport.next(login, RegisterMobileActivity.class);
        RegisterMobileActivity register = Steps.open(RegisterMobileActivity.class, opened);
        String phone = Steps.newPhone();
        type(register, R.id.login_input_phone_edit, phone);
        // A valid number makes send-SMS succeed and turns the button into a countdown whose text
        // starts with sms_validation_text and "(".
        clickForToast(register, R.id.login_input_send_sms, R.string.login_text_success);
        String counting = register.getString(R.string.sms_validation_text) + "(";
        TestSupport.waitFor("countdown", () -> Steps.text(register, R.id.login_input_send_sms).startsWith(counting));

        fill(register, "Drummer", "mob1234", phone, Steps.smsCode(phone));
        register.findViewById(R.id.center_dispatch_check).performClick();
        clickForToast(register, R.id.center_login_button, R.string.user_does_not_exist);
        TestSupport.waitFor("register closes", register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The result is handed to the login screen by hand; unlike the account login, the mobile
        // login is already finishing when this returns, so there is no wait.
        shadowOf(login).receiveResult(opened, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        TestSupport.waitFor("profile", () -> phone.equals(UserManager.getInstance().getName()));
        assertEquals("Drummer", UserManager.getInstance().getNickname());
        register.registerFragment.stopCountdown(); // as the closed screen's onPause does
    }

    @Test
    public void registerChecksAndReplies() {
        RegisterMobileActivity register = Steps.open(RegisterMobileActivity.class, null);
        // The checks answer in this order: empty account, the 3-digit number "139" (on both
        // register and send-SMS), an empty code field, a code typed before any SMS was sent, the
        // unticked agreement, a wrong code, and last a number that already has an account.
        clickForToast(register, R.id.center_login_button, R.string.login_account_empty);
        fill(register, "Drummer", "mob1234", "139", "");
        clickForToast(register, R.id.center_login_button, R.string.login_phone_notvalidity);
        clickForToast(register, R.id.login_input_send_sms, R.string.login_phone_notvalidity);
        String phone = Steps.newMobileAccount("mob1234");
        fill(register, "Drummer", "mob1234", phone, "");
        clickForToast(register, R.id.center_login_button, R.string.login_no_invite_code);
        fill(register, "Drummer", "mob1234", phone, "x");
        clickForToast(register, R.id.center_login_button, R.string.login_no_sms_code);
        // Sending the SMS now lets the next click get past the no-SMS check to the agreement
        // check.
        clickForToast(register, R.id.login_input_send_sms, R.string.login_text_success);
        clickForToast(register, R.id.center_login_button, R.string.login_text_agree);
        register.findViewById(R.id.center_dispatch_check).performClick();
        clickForToast(register, R.id.center_login_button, R.string.vcode_error);
        fill(register, "Drummer", "mob1234", phone, Steps.smsCode(phone));
        clickForToast(register, R.id.center_login_button, R.string.forbidden); // number already registered
        register.registerFragment.stopCountdown(); // as the screen's onPause does when it is left
    }

    private Intent forgot(String phone) {
        type(login, R.id.center_account_view, phone);
        login.findViewById(R.id.center_account_check_button).performClick();
        return TestSupport.next(login, ForgetPasswordMobileActivity.class);
    }

    /**
     * Each call starts a new reset screen from the given intent, types the code and the new
     * password twice, and submits.
     */
    private static ForgetPasswordMobileActivity reset(Intent opened, String code, int toast) {
        ForgetPasswordMobileActivity screen = Steps.open(ForgetPasswordMobileActivity.class, opened);
        type(screen, R.id.login_input_layout_edit, code);
        type(screen, R.id.login_input_password_edit, "new1234");
        type(screen, R.id.login_input_password2_edit, "new1234");
        clickForToast(screen, R.id.register_submit_button, toast);
        return screen;
    }

    @Test
    public void smsRecoverySetsNewPasswordThatLogsIn() {
        String phone = Steps.newMobileAccount("mob1234");
        Intent opened = forgot(phone);
        // A successful reset toasts toast_password_is_worng, and the screen then closes.
        ForgetPasswordMobileActivity screen = reset(opened, Steps.smsCode(phone), R.string.toast_password_is_worng);
        // The sent-to dialog shows the number in full, where the e-mail recovery masks part of the
        // address.
        assertEquals(login.getString(R.string.tip_sended) + phone,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TestSupport.waitFor("reset closes", screen::isFinishing);
        // The same login screen, still ticked from setUp, then signs in with the new password.
        submit(phone, "new1234", R.string.toast_login_success);
    }

    @Test
    public void smsRecoveryReplies() {
        clickForToast(login, R.id.center_account_check_button, R.string.toast_mobile_is_empty);
        Intent opened = forgot(Steps.newMobileAccount("mob1234"));
        // A second request for the same number right after the first is refused as too frequent.
        clickForToast(login, R.id.center_account_check_button, R.string.send_validation_sms_error_frequency);
        reset(opened, "abcdef", R.string.toast_sms_invalid);
        // An unknown number still opens the reset screen; it is turned away only when the code is
        // submitted.
        reset(forgot(Steps.newPhone()), "abcdef", R.string.toast_mobile_not_found); // no account has it
    }
}
