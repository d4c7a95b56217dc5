package com.torbenor.yodrumscorelibrary.account;

import static com.torbenor.yodrumscorelibrary.account.Steps.clickForToast;
import static com.torbenor.yodrumscorelibrary.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.login.ForgetPasswordYodrumActivity;
import com.torbenor.yodrumscorelibrary.login.ForgetPasswordYodrumFailActivity;
import com.torbenor.yodrumscorelibrary.login.LoginYodrumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.login.UserManager;

/** Password recovery by e-mail from the account login's forgot button. */
@RunWith(RobolectricTestRunner.class)
public class EmailRecoveryTest {
    private LoginYodrumActivity login;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        login = Robolectric.buildActivity(LoginYodrumActivity.class).setup().get();
    }

    private Intent forgot(String name) {
        type(login, R.id.center_account_view, name);
        login.findViewById(R.id.center_account_check_button).performClick();
        TestSupport.waitFor("next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).peekNextStartedActivity();
    }

    private ForgetPasswordYodrumActivity resetScreen(String name) {
        Intent intent = forgot(name);
        Steps.next(login, ForgetPasswordYodrumActivity.class);
        ForgetPasswordYodrumActivity reset = Robolectric.buildActivity(ForgetPasswordYodrumActivity.class, intent).setup().get();
        View captchaRow = reset.findViewById(R.id.center_captcha_layout);
        TestSupport.waitFor("captcha", () -> captchaRow.getVisibility() == View.VISIBLE);
        return reset;
    }

    private static void fill(ForgetPasswordYodrumActivity reset, String tmp, String pwd, String repeat, String code) {
        type(reset, R.id.login_input_layout_edit, tmp);
        type(reset, R.id.login_input_password_edit, pwd);
        type(reset, R.id.login_input_password2_edit, repeat);
        type(reset, R.id.login_input_code_edit, code);
    }

    @Test
    public void temporaryPasswordAndCaptchaSetNewPasswordThatLogsIn() {
        String name = Steps.newAccount("old1234", "recover@example.com");
        ForgetPasswordYodrumActivity reset = resetScreen(name);
        assertEquals(reset.getString(R.string.tip_sended) + "rec***r@example.com",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        String tmp = Steps.fromLog("temporary password for " + name + ":", name + ": ");
        fill(reset, tmp, "new1234", "new1234", Steps.fromLog("(forgotten password)", "captcha: "));
        clickForToast(reset, R.id.register_submit_button, R.string.toast_password_is_worng);
        TestSupport.waitFor("reset closes", reset::isFinishing);

        LoginYodrumActivity again = Robolectric.buildActivity(LoginYodrumActivity.class).setup().get();
        ((CheckBox) again.findViewById(R.id.checkTyping)).setChecked(true);
        type(again, R.id.center_account_view, name);
        type(again, R.id.center_password_view, "new1234");
        clickForToast(again, R.id.center_login_submit_button, R.string.toast_login_success);
        TestSupport.waitFor("profile", () -> name.equals(UserManager.getInstance().getPhone()));
    }

    @Test
    public void forgetReplies() {
        clickForToast(login, R.id.center_account_check_button, R.string.toast_account_is_empty);
        type(login, R.id.center_account_view, TestSupport.uniqueName("nobody"));
        clickForToast(login, R.id.center_account_check_button, R.string.toast_account_not_exist);
        type(login, R.id.center_account_view, Steps.newAccount("old1234", ""));
        clickForToast(login, R.id.center_account_check_button, R.string.toast_mail_is_empty);
        forgot(Steps.newAccount("old1234", "lost@mail.invalid"));
        Steps.next(login, ForgetPasswordYodrumFailActivity.class);
    }

    @Test
    public void resetFormChecksAndReplies() {
        ForgetPasswordYodrumActivity reset = resetScreen(Steps.newAccount("old1234", "r@example.com"));
        clickForToast(reset, R.id.register_submit_button, R.string.login_user_name_empty);
        fill(reset, "tmp", "new1234", "new1235", "");
        clickForToast(reset, R.id.register_submit_button, R.string.login_password_not_same);
        fill(reset, "tmp", "new", "new", "");
        clickForToast(reset, R.id.register_submit_button, R.string.login_password_shortage);
        fill(reset, "tmp", "new1234", "new1234", "");
        clickForToast(reset, R.id.register_submit_button, R.string.login_no_invite_code);

        fill(reset, "tmp", "new1234", "new1234", "wxyz");
        type(reset, R.id.center_captcha_view, "old");
        clickForToast(reset, R.id.register_submit_button, R.string.toast_verify_code_wrong);
        TestSupport.waitFor("new captcha", () -> ((android.widget.EditText) reset.findViewById(R.id.center_captcha_view)).length() == 0);
        fill(reset, "notthis1", "new1234", "new1234", Steps.fromLog("(forgotten password)", "captcha: "));
        clickForToast(reset, R.id.register_submit_button, R.string.toast_password_not_equal);
    }
}
