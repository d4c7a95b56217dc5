package com.torbenor.yodrumscorelibrary.account;

import static com.torbenor.yodrumscorelibrary.account.Steps.clickForToast;
import static com.torbenor.yodrumscorelibrary.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.login.ForgetPasswordMobileActivity;
import com.torbenor.yodrumscorelibrary.login.LoginMobileActivity;
import com.torbenor.yodrumscorelibrary.login.RegisterMobileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        login = Robolectric.buildActivity(LoginMobileActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkTyping)).setChecked(true);
    }

    private void loginWith(String mobile, String password, int toast) {
        type(login, R.id.center_account_view, mobile);
        type(login, R.id.center_password_view, password);
        clickForToast(login, R.id.center_login_submit_button, toast);
    }

    @Test
    public void mobileLoginStoresAccountAndCloses() {
        String phone = Steps.newMobileAccount("mob1234");
        loginWith(phone, "mob1234", R.string.toast_login_success);
        TestSupport.waitFor("login closes", login::isFinishing);
        TestSupport.waitFor("profile", () -> phone.equals(UserManager.getInstance().getPhone()));
        assertEquals(2, UserDao.getInstance().getLatestUser().getType());
    }

    @Test
    public void mobileLoginChecksAndReplies() {
        ((CheckBox) login.findViewById(R.id.checkTyping)).setChecked(false);
        clickForToast(login, R.id.center_login_submit_button, R.string.i_know_demo_laws_regulations);
        ((CheckBox) login.findViewById(R.id.checkTyping)).setChecked(true);
        loginWith("", "mob1234", R.string.login_no_userName);
        loginWith("13900000000", "mob12345678901234567890", R.string.login_password_shortage);
        loginWith(Steps.newPhone(), "mob1234", R.string.toast_account_not_exist);
        loginWith(Steps.newMobileAccount("mob1234"), "wrong12", R.string.toast_username_or_password_wrong);
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerByMobileWithSmsCodeLogsIn() {
        login.findViewById(R.id.center_login_button).performClick();
        Intent opened = Steps.next(login, RegisterMobileActivity.class);
        RegisterMobileActivity register = Robolectric.buildActivity(RegisterMobileActivity.class, opened).setup().get();
        String phone = Steps.newPhone();
        type(register, R.id.login_input_phone_edit, phone);
        clickForToast(register, R.id.login_input_send_sms, R.string.login_text_success);
        Button send = register.findViewById(R.id.login_input_send_sms);
        String counting = register.getString(R.string.sms_validation_text) + "(";
        TestSupport.waitFor("countdown", () -> send.getText().toString().startsWith(counting));

        type(register, R.id.login_input_account_edit, "Drummer");
        type(register, R.id.login_input_password_edit, "mob1234");
        type(register, R.id.login_input_password2_edit, "mob1234");
        type(register, R.id.login_input_invite_edit, Steps.fromLog("SMS to " + phone, "code "));
        register.findViewById(R.id.center_dispatch_check).performClick();
        clickForToast(register, R.id.center_login_button, R.string.user_does_not_exist);
        TestSupport.waitFor("register closes", register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        shadowOf(login).receiveResult(opened, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        TestSupport.waitFor("profile", () -> phone.equals(UserManager.getInstance().getPhone()));
        assertEquals("Drummer", UserManager.getInstance().getUid());
    }

    @Test
    public void registerFormChecksAndReplies() {
        RegisterMobileActivity register = Robolectric.buildActivity(RegisterMobileActivity.class).setup().get();
        clickForToast(register, R.id.center_login_button, R.string.login_account_empty);
        type(register, R.id.login_input_account_edit, "Drummer");
        type(register, R.id.login_input_password_edit, "mob1234");
        type(register, R.id.login_input_password2_edit, "mob1234");
        clickForToast(register, R.id.center_login_button, R.string.login_phone_notvalidity);
        clickForToast(register, R.id.login_input_send_sms, R.string.login_phone_notvalidity);
        String phone = Steps.newMobileAccount("mob1234");
        type(register, R.id.login_input_phone_edit, phone);
        clickForToast(register, R.id.center_login_button, R.string.login_no_invite_code);
        type(register, R.id.login_input_invite_edit, "000000");
        clickForToast(register, R.id.center_login_button, R.string.login_no_sms_code);
        clickForToast(register, R.id.login_input_send_sms, R.string.login_text_success);
        clickForToast(register, R.id.center_login_button, R.string.login_text_agree);
        register.findViewById(R.id.center_dispatch_check).performClick();
        type(register, R.id.login_input_invite_edit, Steps.fromLog("SMS to " + phone, "code ").equals("000000") ? "111111" : "000000");
        clickForToast(register, R.id.center_login_button, R.string.vcode_error);
        type(register, R.id.login_input_invite_edit, Steps.fromLog("SMS to " + phone, "code "));
        clickForToast(register, R.id.center_login_button, R.string.forbidden);
    }

    @Test
    public void smsRecoverySetsNewPasswordThatLogsIn() {
        String phone = Steps.newMobileAccount("mob1234");
        type(login, R.id.center_account_view, phone);
        login.findViewById(R.id.center_account_check_button).performClick();
        TestSupport.waitFor("reset screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent opened = Steps.next(login, ForgetPasswordMobileActivity.class);
        ForgetPasswordMobileActivity reset = Robolectric.buildActivity(ForgetPasswordMobileActivity.class, opened).setup().get();
        TestSupport.settle(0);
        assertEquals(reset.getString(R.string.tip_sended) + phone,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        type(reset, R.id.login_input_layout_edit, Steps.fromLog("SMS to " + phone, "code "));
        type(reset, R.id.login_input_password_edit, "new1234");
        type(reset, R.id.login_input_password2_edit, "new1234");
        clickForToast(reset, R.id.register_submit_button, R.string.toast_password_is_worng);
        TestSupport.waitFor("reset closes", reset::isFinishing);
        loginWith(phone, "new1234", R.string.toast_login_success);
    }

    @Test
    public void smsRecoveryReplies() {
        clickForToast(login, R.id.center_account_check_button, R.string.toast_mobile_is_empty);
        String phone = Steps.newMobileAccount("mob1234");
        type(login, R.id.center_account_view, phone);
        login.findViewById(R.id.center_account_check_button).performClick();
        TestSupport.waitFor("reset screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent opened = Steps.next(login, ForgetPasswordMobileActivity.class);
        clickForToast(login, R.id.center_account_check_button, R.string.send_validation_sms_error_frequency);

        ForgetPasswordMobileActivity reset = Robolectric.buildActivity(ForgetPasswordMobileActivity.class, opened).setup().get();
        type(reset, R.id.login_input_layout_edit, "abcdef");
        type(reset, R.id.login_input_password_edit, "new1234");
        type(reset, R.id.login_input_password2_edit, "new1234");
        clickForToast(reset, R.id.register_submit_button, R.string.toast_sms_invalid);
        opened.putExtra("mobile", Steps.newPhone());
        reset = Robolectric.buildActivity(ForgetPasswordMobileActivity.class, opened).setup().get();
        type(reset, R.id.login_input_layout_edit, "abcdef");
        type(reset, R.id.login_input_password_edit, "new1234");
        type(reset, R.id.login_input_password2_edit, "new1234");
        clickForToast(reset, R.id.register_submit_button, R.string.toast_mobile_not_found);
    }
}
