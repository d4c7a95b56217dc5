/*
 * Drives the WeChat login screens under Robolectric: it builds WeChat's auth answer the way the
 * SDK packs it, delivers it to WXEntryActivity, and follows the screens the app opens from there.
 * The first test takes one fresh code through registration, through a second login with the same
 * code, and through a restart via the splash screen, checking the session each time. The second
 * test covers leaving the screen without an answer, a cancel broadcast through WeixinApiManager,
 * and the register form's refusals. Both tests start from the login screen opened in setUp.
 */
package com.torbenor.yodrumscorelibrary.account;

import static com.torbenor.yodrumscorelibrary.account.Steps.clickForToast;
import static com.torbenor.yodrumscorelibrary.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.login.LoginWeixinActivity;
import com.torbenor.yodrumscorelibrary.login.RegisterWeixinActivity;
import com.torbenor.yodrumscorelibrary.splash.SplashActivity;
import com.torbenor.yodrumscorelibrary.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.ApiClient;
import app.database.UserDao;
import app.login.UserManager;
import app.weixin.WeixinApiManager;

/**
 * WeChat login. The WeChat app is not here, so the SDK's request goes nowhere; the test plays
 * WeChat's answer to WXEntryActivity, and the app asks the sign-in API's stand-in for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class WeixinLoginTest {
    /**
     * Opened in setUp with the "Login" extra; the tests finish by waiting for it to close.
     */
    private LoginWeixinActivity login;

    @Before
    public void setUp() {
        // The app state is reset before the screen opens, so no login from an earlier test carries
        // over.
        TestSupport.freshApp();
        login = Steps.open(LoginWeixinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginWeixinActivity.class).putExtra("Login", "Login"));
    }

    /** WeChat's answer to the auth request, in the SDK's intent format, with the code it carries. */
    private static void weixinAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // Only the success answer is built here; the cancel case is sent as a broadcast in the
        // second test instead.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        // The answer echoes the manager's current state value next to the code.
        resp.state = WeixinApiManager.getInstance().state;
        Bundle extras = new Bundle();
        // toBundle writes the response fields into the bundle, which is then merged into the
        // intent's extras.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // The checksum call gets the same content, SDK version 1 and package name that are set as
        // the extras beside it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        // Building WXEntryActivity with this intent hands it the answer as if WeChat had sent it.
        Steps.open(WXEntryActivity.class, intent);
    }

    @Test
    public void newWeixinUserRegistersThenKnownUserLogsInAndStaysLoggedInAfterARestart() {
        // A unique code makes the server meet a WeChat user it has not seen, and it makes the log
        // lookup below match only this run.
        String code = TestSupport.uniqueName("code");
        weixinAnswers(code);
        // An unknown user makes the login screen start RegisterWeixinActivity; Robolectric does
        // not launch it, so the intent is kept and opened by hand.
        Intent opened = TestSupport.next(login, RegisterWeixinActivity.class);
        TestSupport.waitFor("login closes", login::isFinishing);
        assertTrue(TestSupport.serverLog("WeChat code " + code) != null);
        RegisterWeixinActivity register = Steps.open(RegisterWeixinActivity.class, opened);
        // The account field arrives filled with a nickname from the server's reply, which must
        // start with "WeChat ".
        String nickname = Steps.text(register, R.id.login_input_account_edit);
        assertTrue(nickname, nickname.startsWith("WeChat "));
        type(register, R.id.login_input_nickname_edit, "wx@example.com");
        // The agreement box has to be ticked before the button, or the screen only toasts
        // login_text_agree, as the second test shows.
        register.findViewById(R.id.center_dispatch_check).performClick();
        // On this path the expected toast is user_does_not_exist, after which the screen closes
        // and the profile loads under the prefilled nickname.
        clickForToast(register, R.id.center_login_button, R.string.user_does_not_exist);
        TestSupport.waitFor("register closes", register::isFinishing);
        TestSupport.waitFor("profile", () -> nickname.equals(UserManager.getInstance().getNickname()));
        assertEquals(3, UserDao.getInstance().getLatestUser().getType());

        UserManager.getInstance().logout();
        LoginWeixinActivity again = Steps.open(LoginWeixinActivity.class, null);
        // The toast record is cleared first so the earlier register toast cannot satisfy the wait
        // below.
        ShadowToast.reset();
        // The same code now belongs to a known user, so login succeeds directly instead of opening
        // registration.
        weixinAnswers(code);
        String success = again.getString(R.string.toast_login_success);
        TestSupport.waitFor("login toast", () -> success.equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor("login closes", again::isFinishing);
        TestSupport.waitFor("logged in", () -> UserManager.getInstance().isLoggedIn());

        TestSupport.freshApp(); // a restart: the stored WeChat account stays, tokens and cookie are gone
        Steps.open(SplashActivity.class, null);
        // The splash screen shows a dialog first; its positive button lets the start-up continue.
        ShadowDialog.getLatestDialog().findViewById(R.id.splash_dialog_positive_button).performClick();
        // userInfo is checked as well as the nickname, so the wait only ends once the stored
        // account has been loaded again.
        TestSupport.waitFor("session restored", () -> UserManager.getInstance().userInfo != null
                && nickname.equals(UserManager.getInstance().getNickname()));
        assertTrue(UserManager.getInstance().isLoggedIn());
        // The server must also accept the restored session: the user query made through ApiClient
        // returns the nickname.
        assertTrue(new String(TestSupport.fetch(cb -> ApiClient.getInstance().getUser(cb))).contains(nickname));
    }

    @Test
    public void noAnswerOrCancelClosesAndRegisterChecks() {
        assertFalse(login.isFinishing()); // waits for WeChat's answer; coming back without one closes it
        // A second login screen that is paused and resumed without any answer closes itself.
        assertTrue(Robolectric.buildActivity(LoginWeixinActivity.class).setup().pause().resume().get().isFinishing());
        Intent cancel = new Intent("com.torbenor.weixin.message").putExtra("com.torbenor.weixin.type.type",
                "com.torbenor.weixin.type.auth").putExtra("com.torbenor.weixin.message", "Auth Cancel");
        // A cancelled auth arrives as an app broadcast carrying the auth type and "Auth Cancel",
        // which closes the first login screen.
        WeixinApiManager.getInstance().broadcast(cancel);
        TestSupport.waitFor("cancel closes", login::isFinishing);

        // The nickname is an account that already exists on the server, so registering under it
        // must be refused.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterWeixinActivity.class)
                .putExtra("nickName", Steps.newAccount("pass123", "")).putExtra("unionID", TestSupport.uniqueName("union"));
        RegisterWeixinActivity register = Steps.open(RegisterWeixinActivity.class, intent);
        // The agreement box starts unticked, so the first click is stopped by it.
        clickForToast(register, R.id.center_login_button, R.string.login_text_agree);
        register.findViewById(R.id.center_dispatch_check).performClick();
        // Once the box is ticked, the taken nickname is the next refusal.
        clickForToast(register, R.id.center_login_button, R.string.nickname_already_exists);
        type(register, R.id.login_input_account_edit, "");
        // An emptied account field gives its own toast.
        clickForToast(register, R.id.center_login_button, R.string.login_account_empty);
    }
}
