package com.torbenor.yodrumscorelibrary.account;

import static com.torbenor.yodrumscorelibrary.account.Steps.clickForToast;
import static com.torbenor.yodrumscorelibrary.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.login.LoginYodrumActivity;
import com.torbenor.yodrumscorelibrary.login.RegisterYodrumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.login.UserManager;

/** Registration by account from the login screen's register button: form checks, register, automatic login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAccountTest {
    private LoginYodrumActivity login;
    private Intent opened;
    private RegisterYodrumActivity register;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        login = Robolectric.buildActivity(LoginYodrumActivity.class).setup().get();
        login.findViewById(R.id.center_login_button).performClick();
        opened = Steps.next(login, RegisterYodrumActivity.class);
        register = Robolectric.buildActivity(RegisterYodrumActivity.class, opened).setup().get();
    }

    private void fill(String name, String password, String repeat) {
        type(register, R.id.login_input_account_edit, name);
        type(register, R.id.login_input_password_edit, password);
        type(register, R.id.login_input_password2_edit, repeat);
        type(register, R.id.login_input_nickname_edit, "reg@example.com");
    }

    @Test
    public void registerLogsInAndClosesBothScreens() {
        String name = TestSupport.uniqueName("reg");
        fill(name, "pass123", "pass123");
        register.findViewById(R.id.center_dispatch_check).performClick();
        clickForToast(register, R.id.center_login_button, R.string.user_does_not_exist);
        TestSupport.waitFor("register closes", register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        shadowOf(login).receiveResult(opened, Activity.RESULT_OK, null);
        TestSupport.waitFor("login closes", login::isFinishing);
        TestSupport.waitFor("profile", () -> name.equals(UserManager.getInstance().getPhone()));
        assertEquals("reg@example.com", UserManager.getInstance().getNickname());
    }

    @Test
    public void formChecksAndTakenName() {
        clickForToast(register, R.id.center_login_button, R.string.forget_password_error_account_empty);
        fill("bad name", "pass123", "pass123");
        clickForToast(register, R.id.center_login_button, R.string.login_user_name_illegal);
        fill("good.name_1", "pass123", "pass124");
        clickForToast(register, R.id.center_login_button, R.string.login_password_not_same);
        fill("good.name_1", "pass", "pass");
        clickForToast(register, R.id.center_login_button, R.string.login_password_shortage);
        fill("good.name_1", "pass123", "pass123");
        clickForToast(register, R.id.center_login_button, R.string.login_text_agree);

        fill(Steps.newAccount("pass123", ""), "pass123", "pass123");
        register.findViewById(R.id.center_dispatch_check).performClick();
        clickForToast(register, R.id.center_login_button, R.string.nickname_already_exists);
        assertFalse(register.isFinishing());
    }
}
