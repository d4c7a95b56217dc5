package com.torbenor.yodrumscorelibrary.account;

import static com.torbenor.yodrumscorelibrary.account.Steps.clickForToast;
import static com.torbenor.yodrumscorelibrary.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.login.LoginMobileActivity;
import com.torbenor.yodrumscorelibrary.login.LoginWeixinActivity;
import com.torbenor.yodrumscorelibrary.login.LoginYodrumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.api.ApiClient;
import app.database.UserDao;
import app.login.UserAccount;
import app.login.UserManager;

/** Account login: terms gate, form checks, the login reply codes and the captcha after a failure. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    private LoginYodrumActivity login;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        login = Robolectric.buildActivity(LoginYodrumActivity.class).setup().get();
    }

    @Test
    public void failedLoginShowsCaptchaThenLoginStoresAccountAndCloses() {
        String name = Steps.newAccount("right123", "");
        ((CheckBox) login.findViewById(R.id.checkTyping)).setChecked(true);
        View captchaRow = login.findViewById(R.id.center_captcha_layout);
        type(login, R.id.center_account_view, name);
        type(login, R.id.center_password_view, "wrong123");
        clickForToast(login, R.id.center_login_submit_button, R.string.toast_username_or_password_wrong);
        TestSupport.waitFor("captcha", () -> captchaRow.getVisibility() == View.VISIBLE);

        type(login, R.id.center_password_view, "right123");
        type(login, R.id.center_captcha_view, Steps.fromLog("(login)", "captcha: "));
        clickForToast(login, R.id.center_login_submit_button, R.string.toast_login_success);
        TestSupport.waitFor("login closes", login::isFinishing);
        TestSupport.waitFor("profile", () -> UserManager.getInstance().userInfo != null);
        assertEquals(name, UserManager.getInstance().getPhone());
        assertEquals(UserManager.getInstance().userInfo.getToken(), ApiClient.getInstance().token);
        assertFalse(ApiClient.getInstance().token.isEmpty());
        UserAccount stored = UserDao.getInstance().getLatestUser();
        assertEquals(1, stored.getType());
        assertEquals(name, stored.getName());
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void termsFormChecksAndCaptchaCodes() {
        String name = Steps.newAccount("right123", "");
        clickForToast(login, R.id.center_login_submit_button, R.string.i_know_demo_laws_regulations);
        ((CheckBox) login.findViewById(R.id.checkTyping)).setChecked(true);
        clickForToast(login, R.id.center_login_submit_button, R.string.forget_password_error_account_empty);
        type(login, R.id.center_account_view, name);
        type(login, R.id.center_password_view, "short");
        clickForToast(login, R.id.center_login_submit_button, R.string.login_password_shortage);

        type(login, R.id.center_password_view, "wrong123");
        clickForToast(login, R.id.center_login_submit_button, R.string.toast_username_or_password_wrong);
        View captchaRow = login.findViewById(R.id.center_captcha_layout);
        TestSupport.waitFor("captcha", () -> captchaRow.getVisibility() == View.VISIBLE);
        type(login, R.id.center_password_view, "right123");
        clickForToast(login, R.id.center_login_submit_button, R.string.toast_verify_code_is_empty);
        type(login, R.id.center_captcha_view, "abcd");
        clickForToast(login, R.id.center_login_submit_button, R.string.toast_verify_code_wrong);
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void switcherOpensMobileOrWeixinLogin() {
        clickForToast(login, R.id.center_optionThree, R.string.toast_accept_need);
        ((CheckBox) login.findViewById(R.id.checkTyping)).setChecked(true);
        login.findViewById(R.id.center_optionThree).performClick();
        assertEquals("Login", Steps.next(login, LoginWeixinActivity.class).getStringExtra("Login"));
        login.findViewById(R.id.center_optionTwo).performClick();
        Steps.next(login, LoginMobileActivity.class);
        assertTrue(login.isFinishing());
    }
}
