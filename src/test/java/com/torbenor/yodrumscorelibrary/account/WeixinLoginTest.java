package com.torbenor.yodrumscorelibrary.account;

import static com.torbenor.yodrumscorelibrary.account.Steps.clickForToast;
import static com.torbenor.yodrumscorelibrary.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.login.LoginWeixinActivity;
import com.torbenor.yodrumscorelibrary.login.RegisterWeixinActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.database.UserDao;
import app.login.UserManager;
import app.weixin.WeixinApiManager;

/**
 * WeChat login. The WeChat app is not here, so the SDK's request goes nowhere; the test gives
 * WeChat's answer as WeixinApiManager broadcasts it.
 */
@RunWith(RobolectricTestRunner.class)
public class WeixinLoginTest {
    private LoginWeixinActivity login;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        login = Steps.open(LoginWeixinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginWeixinActivity.class).putExtra("Login", "Login"));
    }

    /** The broadcast WeixinApiManager.fetchUserInfo sends once WeChat has given the user's info. */
    private static void weixinUserInfo(String unionId, String nickname) {
        Intent intent = new Intent("com.torbenor.weixin.message");
        intent.putExtra("com.torbenor.weixin.type.type", "com.torbenor.weixin.type.getUserInfo");
        intent.putExtra("com.torbenor.weixin.message", "Get UserInfo OK");
        intent.putExtra("nickname", nickname);
        intent.putExtra("headimgurl", "https://wx.example/head.png");
        intent.putExtra("Union Id", unionId);
        intent.putExtra("Access Token", "access");
        intent.putExtra("Refresh Token", "refresh");
        WeixinApiManager.getInstance().broadcast(intent);
    }

    @Test
    public void newWeixinUserRegistersThenKnownUserLogsIn() {
        String unionId = TestSupport.uniqueName("union");
        String nickname = TestSupport.uniqueName("wx");
        weixinUserInfo(unionId, nickname);
        Intent opened = Steps.next(login, RegisterWeixinActivity.class);
        TestSupport.waitFor("login closes", login::isFinishing);
        RegisterWeixinActivity register = Steps.open(RegisterWeixinActivity.class, opened);
        assertEquals(nickname, Steps.text(register, R.id.login_input_account_edit));
        type(register, R.id.login_input_nickname_edit, "wx@example.com");
        register.findViewById(R.id.center_dispatch_check).performClick();
        clickForToast(register, R.id.center_login_button, R.string.user_does_not_exist);
        TestSupport.waitFor("register closes", register::isFinishing);
        TestSupport.waitFor("profile", () -> nickname.equals(UserManager.getInstance().getUid()));
        assertEquals(3, UserDao.getInstance().getLatestUser().getType());

        UserManager.getInstance().logout();
        LoginWeixinActivity again = Steps.open(LoginWeixinActivity.class, null);
        ShadowToast.reset();
        weixinUserInfo(unionId, nickname);
        String success = again.getString(R.string.toast_login_success);
        TestSupport.waitFor("login toast", () -> success.equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor("login closes", again::isFinishing);
        TestSupport.waitFor("logged in", () -> UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void noAnswerOrCancelClosesAndRegisterChecks() {
        assertFalse(login.isFinishing()); // waits for WeChat's answer; coming back without one closes it
        assertTrue(Robolectric.buildActivity(LoginWeixinActivity.class).setup().pause().resume().get().isFinishing());
        Intent cancel = new Intent("com.torbenor.weixin.message").putExtra("com.torbenor.weixin.type.type",
                "com.torbenor.weixin.type.auth").putExtra("com.torbenor.weixin.message", "Auth Cancel");
        WeixinApiManager.getInstance().broadcast(cancel);
        TestSupport.waitFor("cancel closes", login::isFinishing);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterWeixinActivity.class)
                .putExtra("nickName", Steps.newAccount("pass123", "")).putExtra("unionID", TestSupport.uniqueName("union"));
        RegisterWeixinActivity register = Steps.open(RegisterWeixinActivity.class, intent);
        clickForToast(register, R.id.center_login_button, R.string.login_text_agree);
        register.findViewById(R.id.center_dispatch_check).performClick();
        clickForToast(register, R.id.center_login_button, R.string.nickname_already_exists);
        type(register, R.id.login_input_account_edit, "");
        clickForToast(register, R.id.center_login_button, R.string.login_account_empty);
    }
}
