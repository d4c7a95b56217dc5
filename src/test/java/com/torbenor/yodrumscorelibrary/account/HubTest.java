package com.torbenor.yodrumscorelibrary.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.login.LoginYodrumActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyGoldActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.login.UserManager;

/** The "my" hub: login panel or profile card, login-gated menu, switching on USER_STATUS_UPDATED. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void hubShowsLoginPanelThenProfileAfterLogin() {
        MyScoreActivity hub = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
        ListView menu = hub.findViewById(R.id.center_my_actions);

        // Logged out: the panel's button opens the account login, gated items ask for a login.
        assertNull(hub.findViewById(R.id.login_input_account_edit));
        hub.findViewById(R.id.loginButton).performClick();
        Steps.next(hub, LoginYodrumActivity.class);
        menu.performItemClick(null, 0, 0);
        TestSupport.settle(0);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(hub.getString(R.string.msg_sign_in_required),
                ((TextView) prompt.findViewById(R.id.txtTitle)).getText().toString());
        prompt.findViewById(R.id.btnCancel).performClick();
        Steps.next(hub, LoginYodrumActivity.class);

        // A login elsewhere broadcasts USER_STATUS_UPDATED: the hub switches to the profile card.
        String name = TestSupport.signInNewUser("secret1");
        TestSupport.waitFor("profile card", () -> hub.findViewById(R.id.usernameText) != null
                && name.equals(((TextView) hub.findViewById(R.id.usernameText)).getText().toString()));
        assertEquals(name, ((TextView) hub.findViewById(R.id.userGradeText)).getText().toString());
        assertNotNull(((ImageView) hub.findViewById(R.id.userInfoAvatarView)).getDrawable());
        assertNull(hub.findViewById(R.id.loginButton));
        menu.performItemClick(null, 0, 0);
        Steps.next(hub, MyGoldActivity.class);

        // Logging out locally and broadcasting brings the panel back.
        UserManager.getInstance().logout();
        UserManager.getInstance().sendStatusBroadcast();
        TestSupport.waitFor("login panel", () -> hub.findViewById(R.id.loginButton) != null);
    }
}
