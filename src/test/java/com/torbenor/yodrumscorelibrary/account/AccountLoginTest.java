/*
 * Drives the account login, register and forgotten-password screens in Robolectric against the
 * local shop server. Captchas and mailed temporary passwords are read back out of the server's log
 * through Steps.fromLog. Each test starts from TestSupport.freshApp and a new LoginYodrumActivity.
 * A screen opened by a click is found through TestSupport.next and then started with the returned
 * intent, and a result is handed back to the login screen by hand with receiveResult. Most clicks
 * pass the message id they should toast, so the order of the typed values decides which check the
 * screen meets first.
 */
package com.torbenor.yodrumscorelibrary.account;

import static com.torbenor.yodrumscorelibrary.account.Steps.clickForToast;
import static com.torbenor.yodrumscorelibrary.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.login.ForgetPasswordYodrumActivity;
import com.torbenor.yodrumscorelibrary.login.ForgetPasswordYodrumFailActivity;
import com.torbenor.yodrumscorelibrary.login.LoginMobileActivity;
import com.torbenor.yodrumscorelibrary.login.LoginWeixinActivity;
import com.torbenor.yodrumscorelibrary.login.LoginYodrumActivity;
import com.torbenor.yodrumscorelibrary.login.RegisterYodrumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.ApiClient;
import app.database.UserDao;
import app.login.UserManager;

/** Account login with its captcha, registration by account, and password recovery by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    /**
     * The screen under test, rebuilt before every test so no typed text or captcha state carries
     * over.
     */
    private LoginYodrumActivity login;

    @Before
    public void setUp() {
        // Must come first: it drops the singletons and cookies an earlier test left, so nothing
        // the login screen reaches through them is carried over.
        TestSupport.freshApp();
        login = Steps.open(LoginYodrumActivity.class, null);
    }

    /**
     * Fills account and password, then clicks submit through clickForToast with the message id the
     * click should toast; callers pass a different id to reach each check in turn.
     */
    private void submit(LoginYodrumActivity screen, String name, String password, int toast) {
        type(screen, R.id.center_account_view, name);
        type(screen, R.id.center_password_view, password);
        clickForToast(screen, R.id.center_login_submit_button, toast);
    }

    /**
     * The captcha row stays hidden until a captcha is asked for, which here follows a wrong
     * password or the opening of the reset screen; waitFor keeps the main looper running for up to
     * 15 s until it shows.
     */
    private void awaitCaptcha(Activity screen) {
        View row = screen.findViewById(R.id.center_captcha_layout);
        TestSupport.waitFor("captcha", () -> row.getVisibility() == View.VISIBLE);
    }

    @Test
    public void failedLoginShowsCaptchaThenLoginStoresAccountAndCloses() {
        String name = Steps.newAccount("right123", "");
        // Ticks the agreement box; without it submit only toasts the demo-laws notice, as
        // loginChecksCodesAndSwitcher shows.
        login.findViewById(R.id.checkTyping).performClick();
        submit(login, name, "wrong123", R.string.toast_username_or_password_wrong);
        awaitCaptcha(login);
        // The captcha the screen now shows is read from the server's log line tagged "(login)",
        // the part after "captcha: ".
        type(login, R.id.center_captcha_view, Steps.fromLog("(login)", "captcha: "));
        submit(login, name, "right123", R.string.toast_login_success);
        TestSupport.waitFor("login closes", login::isFinishing);
        TestSupport.waitFor("profile", () -> name.equals(UserManager.getInstance().getName()));
        // The token from the login answer must reach both the profile and ApiClient; two empty
        // tokens would also be equal, hence the next check.
        assertEquals(UserManager.getInstance().userInfo.getToken(), ApiClient.getInstance().token);
        assertFalse(ApiClient.getInstance().token.isEmpty());
        // Type 1 marks an account login in the stored user; the mobile login stores 2.
        assertEquals(1, UserDao.getInstance().getLatestUser().getType());
    }

    @Test
    public void loginScreenIsRebuiltAfterARotation() {
        // recreate destroys and rebuilds the activity as on a rotation; the agreement tick and the
        // empty-account toast on the new instance show that its views and listeners are wired
        // again.
        LoginYodrumActivity again = Robolectric.buildActivity(LoginYodrumActivity.class).setup().recreate().get();
        again.findViewById(R.id.checkTyping).performClick();
        submit(again, "", "right123", R.string.forget_password_error_account_empty);
    }

    @Test
    public void loginChecksCodesAndSwitcher() {
        String name = Steps.newAccount("right123", "");
        // Before the agreement box is ticked, both submit and the third option, the Weixin switch,
        // refuse with a toast.
        clickForToast(login, R.id.center_login_submit_button, R.string.i_know_demo_laws_regulations);
        clickForToast(login, R.id.center_optionThree, R.string.toast_accept_need);
        login.findViewById(R.id.checkTyping).performClick();
        // The checks answer in this order: empty account, the 5-letter password "short", then the
        // server's wrong-password answer, which brings up the captcha.
        submit(login, "", "right123", R.string.forget_password_error_account_empty);
        submit(login, name, "short", R.string.login_password_shortage);
        submit(login, name, "wrong123", R.string.toast_username_or_password_wrong);
        awaitCaptcha(login);
        // With the captcha row shown, an empty code is refused and so is the wrong code "abcd", so
        // the user stays logged out.
        submit(login, name, "right123", R.string.toast_verify_code_is_empty);
        type(login, R.id.center_captcha_view, "abcd");
        submit(login, name, "right123", R.string.toast_verify_code_wrong);
        assertFalse(UserManager.getInstance().isLoggedIn());

        login.findViewById(R.id.center_optionThree).performClick();
        // Once agreed, the third option opens the Weixin login with the extra "Login" set to
        // "Login", and the second option opens the mobile login.
        assertEquals("Login", TestSupport.next(login, LoginWeixinActivity.class).getStringExtra("Login"));
        login.findViewById(R.id.center_optionTwo).performClick();
        TestSupport.next(login, LoginMobileActivity.class);
    }

    /**
     * The field named nickname takes the e-mail here; registerLogsInAndClosesBothScreens reads it
     * back from getEmail.
     */
    private RegisterYodrumActivity fill(RegisterYodrumActivity register, String name, String pwd, String repeat) {
        type(register, R.id.login_input_account_edit, name);
        type(register, R.id.login_input_password_edit, pwd);
        type(register, R.id.login_input_password2_edit, repeat);
        type(register, R.id.login_input_nickname_edit, "reg@example.com");
        return register;
    }

    @Test
    public void registerLogsInAndClosesBothScreens() {
        // The register screen is opened from the login screen so that opened is the intent whose
        // result the login screen later receives.
        login.findViewById(R.id.center_login_button).performClick();
        Intent opened = TestSupport.next(login, RegisterYodrumActivity.class);
        String name = TestSupport.uniqueName("reg");
        RegisterYodrumActivity register = fill(Steps.open(RegisterYodrumActivity.class, opened), name, "pass123", "pass123");
        // Ticks the register screen's agreement box, without which registering toasts
        // login_text_agree.
        register.findViewById(R.id.center_dispatch_check).performClick();
        // A successful registration toasts R.string.user_does_not_exist and finishes with
        // RESULT_OK.
        clickForToast(register, R.id.center_login_button, R.string.user_does_not_exist);
        TestSupport.waitFor("register closes", register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Robolectric does not deliver the result to the caller by itself, so it is passed to the
        // login screen here; that screen then closes and the new account is signed in.
        shadowOf(login).receiveResult(opened, Activity.RESULT_OK, null);
        TestSupport.waitFor("login closes", login::isFinishing);
        TestSupport.waitFor("profile", () -> name.equals(UserManager.getInstance().getName()));
        assertEquals("reg@example.com", UserManager.getInstance().getEmail());
    }

    @Test
    public void registerChecksAndTakenName() {
        RegisterYodrumActivity register = Steps.open(RegisterYodrumActivity.class, null);
        // The same screen serves every step; each fill changes only the value the next check
        // rejects: empty account, a name with a space, differing passwords, a 4-letter password,
        // the unticked agreement, and last a name an existing account already has.
        clickForToast(register, R.id.center_login_button, R.string.forget_password_error_account_empty);
        clickForToast(fill(register, "bad name", "pass123", "pass123"), R.id.center_login_button, R.string.login_user_name_illegal);
        clickForToast(fill(register, "ok.name_1", "pass123", "pass124"), R.id.center_login_button, R.string.login_password_not_same);
        clickForToast(fill(register, "ok.name_1", "pass", "pass"), R.id.center_login_button, R.string.login_password_shortage);
        clickForToast(fill(register, "ok.name_1", "pass123", "pass123"), R.id.center_login_button, R.string.login_text_agree);
        fill(register, Steps.newAccount("pass123", ""), "pass123", "pass123").findViewById(R.id.center_dispatch_check).performClick();
        clickForToast(register, R.id.center_login_button, R.string.nickname_already_exists);
    }

    private Intent forgot(String name, Class<?> screen) {
        type(login, R.id.center_account_view, name);
        // With a name typed, the recovery button opens whichever screen fits the server's answer
        // for that account.
        login.findViewById(R.id.center_account_check_button).performClick();
        return TestSupport.next(login, screen);
    }

    /**
     * Fills the temporary password, the new password twice and the captcha code, then submits and
     * expects the given toast.
     */
    private static void reset(Activity screen, String tmp, String pwd, String repeat, String code, int toast) {
        type(screen, R.id.login_input_layout_edit, tmp);
        type(screen, R.id.login_input_password_edit, pwd);
        type(screen, R.id.login_input_password2_edit, repeat);
        type(screen, R.id.login_input_code_edit, code);
        clickForToast(screen, R.id.register_submit_button, toast);
    }

    @Test
    public void mailedTemporaryPasswordAndCaptchaSetNewPasswordThatLogsIn() {
        String name = Steps.newAccount("old1234", "recover@example.com");
        ForgetPasswordYodrumActivity screen = Steps.open(ForgetPasswordYodrumActivity.class,
                forgot(name, ForgetPasswordYodrumActivity.class));
        assertEquals(screen.getString(R.string.tip_sended) + "rec***r@example.com",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        awaitCaptcha(screen);
        // The temporary password is read from the server's log line for this account, the part
        // after the name and ": ".
        String tmp = Steps.fromLog("temporary password for " + name + ":", name + ": ");
        // A successful reset toasts R.string.toast_password_is_worng and closes the screen; a
        // fresh login then proves the new password.
        reset(screen, tmp, "new1234", "new1234", Steps.fromLog("(forgotten password)", "captcha: "), R.string.toast_password_is_worng);
        TestSupport.waitFor("reset closes", screen::isFinishing);

        LoginYodrumActivity again = Steps.open(LoginYodrumActivity.class, null);
        again.findViewById(R.id.checkTyping).performClick();
        submit(again, name, "new1234", R.string.toast_login_success);
    }

    @Test
    public void recoveryRepliesAndChecks() {
        // Before any screen opens, an empty account, an unknown name and an account with no e-mail
        // each get their own toast.
        clickForToast(login, R.id.center_account_check_button, R.string.toast_account_is_empty);
        type(login, R.id.center_account_view, TestSupport.uniqueName("nobody"));
        clickForToast(login, R.id.center_account_check_button, R.string.toast_account_not_exist);
        type(login, R.id.center_account_view, Steps.newAccount("old1234", ""));
        clickForToast(login, R.id.center_account_check_button, R.string.toast_mail_is_empty);
        // An address in the mail.invalid domain leads to the fail screen instead of the reset
        // screen.
        forgot(Steps.newAccount("old1234", "lost@mail.invalid"), ForgetPasswordYodrumFailActivity.class);

        ForgetPasswordYodrumActivity screen = Steps.open(ForgetPasswordYodrumActivity.class,
                forgot(Steps.newAccount("old1234", "r@example.com"), ForgetPasswordYodrumActivity.class));
        awaitCaptcha(screen);
        // Checks on the reset screen answer in this order: empty temporary password, differing
        // passwords, the 3-letter password "new", empty captcha code.
        reset(screen, "", "new1234", "new1234", "", R.string.login_user_name_empty);
        reset(screen, "tmp", "new1234", "new1235", "", R.string.login_password_not_same);
        reset(screen, "tmp", "new", "new", "", R.string.login_password_shortage);
        reset(screen, "tmp", "new1234", "new1234", "", R.string.login_no_invite_code);
        type(screen, R.id.center_captcha_view, "old"); // showing a new captcha clears it
        // A wrong code makes the screen show a new captcha; the wait below lets it appear before
        // the code is read again from the log.
        reset(screen, "tmp", "new1234", "new1234", "wxyz", R.string.toast_verify_code_wrong);
        TestSupport.waitFor("new captcha", () -> Steps.text(screen, R.id.center_captcha_view).isEmpty());
        // With the right captcha but a wrong temporary password, the answer is
        // toast_password_not_equal.
        reset(screen, "nottmp1", "new1234", "new1234", Steps.fromLog("(forgotten password)", "captcha: "), R.string.toast_password_not_equal);
    }
}
