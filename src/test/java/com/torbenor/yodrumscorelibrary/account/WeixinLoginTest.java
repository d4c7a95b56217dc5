package com.torbenor.yodrumscorelibrary.account;

import static com.torbenor.yodrumscorelibrary.account.Steps.clickForToast;
import static com.torbenor.yodrumscorelibrary.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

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
 * WeChat login. The WeChat app is not here, so the SDK request goes nowhere; the test sends WeChat's
 * answer as WeixinApiManager broadcasts it after fetching the user info.
 */
@RunWith(RobolectricTestRunner.class)
public class WeixinLoginTest {
    private LoginWeixinActivity login;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        login = Robolectric.buildActivity(LoginWeixinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginWeixinActivity.class).putExtra("Login", "Login"))
                .setup().get();
    }

    private static void weixinAnswers(String type, String message, String unionId, String nickname) {
        Intent intent = new Intent("com.torbenor.weixin.message");
        intent.putExtra("com.torbenor.weixin.type.type", type);
        intent.putExtra("com.torbenor.weixin.message", message);
        intent.putExtra("nickname", nickname);
        intent.putExtra("headimgurl", "https://wx.example/head.png");
        intent.putExtra("Union Id", unionId);
        intent.putExtra("Access Token", "access-" + unionId);
        intent.putExtra("Refresh Token", "refresh-" + unionId);
        WeixinApiManager.getInstance().broadcast(intent);
    }

    private static void userInfo(String unionId, String nickname) {
        weixinAnswers("com.torbenor.weixin.type.getUserInfo", "Get UserInfo OK", unionId, nickname);
    }

    @Test
    public void newWeixinUserRegistersThenKnownUserLogsIn() {
        String unionId = TestSupport.uniqueName("union");
        String nickname = TestSupport.uniqueName("wx");
        userInfo(unionId, nickname);
        TestSupport.waitFor("register screen", login::isFinishing);
        Intent opened = Steps.next(login, RegisterWeixinActivity.class);
        RegisterWeixinActivity register = Robolectric.buildActivity(RegisterWeixinActivity.class, opened).setup().get();
        assertEquals(nickname, ((EditText) register.findViewById(R.id.login_input_account_edit)).getText().toString());
        type(register, R.id.login_input_nickname_edit, "wx@example.com");
        register.findViewById(R.id.center_dispatch_check).performClick();
        clickForToast(register, R.id.center_login_button, R.string.user_does_not_exist);
        TestSupport.waitFor("register closes", register::isFinishing);
        TestSupport.waitFor("profile", () -> nickname.equals(UserManager.getInstance().getUid()));
        assertEquals(3, UserDao.getInstance().getLatestUser().getType());

        UserManager.getInstance().logout();
        LoginWeixinActivity again = Robolectric.buildActivity(LoginWeixinActivity.class).setup().get();
        ShadowToast.reset();
        userInfo(unionId, nickname);
        String success = again.getString(R.string.toast_login_success);
        TestSupport.waitFor("login toast", () -> success.equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor("login closes", again::isFinishing);
        TestSupport.waitFor("logged in", () -> UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void noAnswerOrCancelClosesAndRegisterChecks() {
        assertFalse(login.isFinishing()); // waits for WeChat's answer; coming back without one closes it
        assertTrue(Robolectric.buildActivity(LoginWeixinActivity.class).setup().pause().resume().get().isFinishing());
        weixinAnswers("com.torbenor.weixin.type.auth", "Auth Cancel", null, null);
        TestSupport.waitFor("cancel closes", login::isFinishing);

        String taken = TestSupport.uniqueName("wx");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterWeixinActivity.class)
                .putExtra("nickName", taken).putExtra("unionID", TestSupport.uniqueName("union"))
                .putExtra("headImgUrl", "").putExtra("accessToken", "a").putExtra("refreshToken", "r");
        RegisterWeixinActivity first = Robolectric.buildActivity(RegisterWeixinActivity.class, intent).setup().get();
        first.findViewById(R.id.center_dispatch_check).performClick();
        clickForToast(first, R.id.center_login_button, R.string.user_does_not_exist);

        intent.putExtra("unionID", TestSupport.uniqueName("union"));
        RegisterWeixinActivity register = Robolectric.buildActivity(RegisterWeixinActivity.class, intent).setup().get();
        clickForToast(register, R.id.center_login_button, R.string.login_text_agree);
        register.findViewById(R.id.center_dispatch_check).performClick();
        clickForToast(register, R.id.center_login_button, R.string.nickname_already_exists);
        type(register, R.id.login_input_account_edit, "");
        clickForToast(register, R.id.center_login_button, R.string.login_account_empty);
        assertFalse(register.isFinishing());
    }
}
