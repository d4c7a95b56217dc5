/*
 * Checks the MyScoreActivity hub before and after sign-in. A logged-out user sees the login panel
 * and is prompted to sign in before the gold entry, while a signed-in user sees the profile card
 * and reaches MyGoldActivity. The hub swaps back when a USER_STATUS_UPDATED broadcast follows
 * logout. The second test counts the app's receivers for that broadcast to check that the prompt
 * path leaves none registered once the hub is destroyed.
 */
package com.torbenor.yodrumscorelibrary.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.login.LoginYodrumActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyGoldActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.login.UserManager;

/** The "my" hub: login panel or profile card, login-gated menu, switching on USER_STATUS_UPDATED. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    @Test
    public void hubShowsLoginPanelThenProfileAfterLogin() {
        TestSupport.freshApp();
        MyScoreActivity hub = Steps.open(MyScoreActivity.class, null);
        ListView menu = hub.findViewById(R.id.center_my_actions);

        assertNull(hub.findViewById(R.id.login_input_account_edit)); // the panel, not the register form
        hub.findViewById(R.id.loginButton).performClick();
        TestSupport.next(hub, LoginYodrumActivity.class);
        menu.performItemClick(null, 0, 0); // gold needs a login
        // With 0 ms the loop in settle never runs, so this is a single idle of the main looper,
        // which is enough for the prompt to show.
        TestSupport.settle(0);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(hub.getString(R.string.msg_sign_in_required),
                ((TextView) prompt.findViewById(R.id.txtTitle)).getText().toString());
        // The prompt's cancel button also leads to the login screen.
        prompt.findViewById(R.id.btnCancel).performClick();
        TestSupport.next(hub, LoginYodrumActivity.class);

        // Signing in runs on the HTTP threads, so the card is waited for rather than checked at
        // once.
        String name = TestSupport.signInNewUser("secret1");
        TestSupport.waitFor("profile card", () -> hub.findViewById(R.id.usernameText) != null
                && name.equals(Steps.text(hub, R.id.usernameText)));
        assertEquals(name, Steps.text(hub, R.id.userGradeText)); // the nickname; the server set it to the name
        assertNotNull(((ImageView) hub.findViewById(R.id.userInfoAvatarView)).getDrawable());
        assertNull(hub.findViewById(R.id.loginButton));
        menu.performItemClick(null, 0, 0);
        TestSupport.next(hub, MyGoldActivity.class);

        // The test sends the status broadcast itself after logout; the hub redraws when that
        // broadcast arrives.
        UserManager.getInstance().logout();
        UserManager.getInstance().sendStatusBroadcast();
        TestSupport.waitFor("login panel", () -> hub.findViewById(R.id.loginButton) != null);
    }

    @Test
    public void loginFromThePromptLeavesNoStatusReceiverOnceTheHubIsGone() {
        TestSupport.freshApp();
        Intent status = new Intent("USER_STATUS_UPDATED");
        // Taken before the hub exists, because other receivers may already be registered for this
        // action.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(status).size();
        ActivityController<MyScoreActivity> hub = Robolectric.buildActivity(MyScoreActivity.class).setup();
        ((ListView) hub.get().findViewById(R.id.center_my_actions)).performItemClick(null, 0, 0);
        TestSupport.settle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        TestSupport.next(hub.get(), LoginYodrumActivity.class);
        // Runs the hub through its full teardown, so any receiver it unregisters on the way out is
        // gone before the count.
        hub.pause().stop().destroy();
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(status).size());
    }
}
