package com.torbenor.yodrumscorelibrary.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.myScore.FeedBackActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyAboutWeActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity;
import com.torbenor.yodrumscorelibrary.myScore.UpdateEmailActivity;
import com.torbenor.yodrumscorelibrary.myScore.UpdateNickNameActivity;
import com.torbenor.yodrumscorelibrary.myScore.UpdatePasswordActivity;
import com.torbenor.yodrumscorelibrary.myScore.UpdateTelephoneActivity;
import com.torbenor.yodrumscorelibrary.myScore.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.api.ApiClient;
import app.login.UserManager;
import app.network.HttpCallback;

/** The jobs of the "my" hub's profile: user info, avatar, profile edits, logout, feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    static MyScoreActivity hub() {
        return Robolectric.buildActivity(MyScoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyScoreActivity.class)).setup().get();
    }

    /** Taps the hub's profile card; the first time it asks for the storage permission, the user grants it and taps again. */
    static UserInfoActivity openUserInfo(MyScoreActivity hub) {
        View card = hub.findViewById(R.id.contentFrameLayout).findViewById(R.id.userInfoAvatarView);
        View root = (View) card.getParent();
        root.performClick();
        if (hub.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            Intent ask = shadowOf(hub).getNextStartedActivity();
            assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
                    ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
            root.performClick();
        }
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    /** Taps the user info row with that title and returns what it started, or null. */
    static Intent tapRow(UserInfoActivity info, int title) {
        ListView list = info.findViewById(R.id.settingsFragment).findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (info.getString(title).equals(((TextView) row.findViewById(R.id.list_item_address_title)).getText().toString())) {
                list.performItemClick(row, i, i);
                TestSupport.settle(0);
                return shadowOf(info).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + info.getString(title));
    }

    static String rowValue(UserInfoActivity info, int title) {
        ListView list = info.findViewById(R.id.settingsFragment).findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (info.getString(title).equals(((TextView) row.findViewById(R.id.list_item_address_title)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.list_item_address_description)).getText().toString();
            }
        }
        throw new AssertionError("no row " + info.getString(title));
    }

    @Test
    public void userInfoShowsTheAccountAndOpensEachEditScreen() {
        String name = TestSupport.signInNewUser("secret1");
        UserInfoActivity info = openUserInfo(hub());
        assertEquals(name, rowValue(info, R.string.user_info_username));
        assertEquals(name, rowValue(info, R.string.user_info_nickname));
        assertEquals(name + "@example.com", rowValue(info, R.string.user_info_email));
        assertNull(tapRow(info, R.string.user_info_username));
        assertEquals(UpdateNickNameActivity.class.getName(), tapRow(info, R.string.user_info_nickname).getComponent().getClassName());
        assertEquals(UpdatePasswordActivity.class.getName(), tapRow(info, R.string.user_info_change_password).getComponent().getClassName());
        assertEquals(UpdateEmailActivity.class.getName(), tapRow(info, R.string.user_info_email).getComponent().getClassName());
        assertEquals(UpdateTelephoneActivity.class.getName(), tapRow(info, R.string.user_info_phone).getComponent().getClassName());
    }

    @Test
    public void nicknameEmailAndPhoneAreSavedAndShownInUserInfo() {
        String name = TestSupport.signInNewUser("secret1");
        String phone = "13" + String.format("%09d", System.nanoTime() % 1000000000L);
        UserInfoActivity info = openUserInfo(hub());

        Activity nick = Robolectric.buildActivity(UpdateNickNameActivity.class, tapRow(info, R.string.user_info_nickname)).setup().get();
        MyScoreActivity hub = save(nick, R.id.nicknameInput, name, "Drummer " + name, R.id.updateButton);
        Activity mail = Robolectric.buildActivity(UpdateEmailActivity.class, tapRow(info, R.string.user_info_email)).setup().get();
        save(mail, R.id.nicknameInput, name + "@example.com", "new." + name + "@example.com", R.id.updateButton);
        Activity tel = Robolectric.buildActivity(UpdateTelephoneActivity.class, tapRow(info, R.string.user_info_phone)).setup().get();
        save(tel, R.id.input_telephone, "", phone, R.id.profile_submit);
        assertEquals(tel.getString(R.string.user_info_update_password_succ), ShadowToast.getTextOfLatestToast());

        TestSupport.waitFor("profile refresh", () -> phone.equals(UserManager.getInstance().getSignature()));
        UserInfoActivity again = openUserInfo(hub);
        assertEquals("Drummer " + name, rowValue(again, R.string.user_info_nickname));
        assertEquals("new." + name + "@example.com", rowValue(again, R.string.user_info_email));
        assertEquals(phone, rowValue(again, R.string.user_info_phone));
    }

    /** Checks the prefilled value, types the new one, saves, and returns the hub the screen opens. */
    static MyScoreActivity save(Activity screen, int input, String shown, String value, int button) {
        EditText field = screen.findViewById(input);
        assertEquals(shown, field.getText().toString());
        field.setText(value);
        screen.findViewById(button).performClick();
        TestSupport.waitFor("saved", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyScoreActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MyScoreActivity.class, next).setup().get();
    }

    @Test
    public void passwordChangeLetsTheStoredAccountLogInAgain() {
        String name = TestSupport.signInNewUser("secret1");
        UserInfoActivity info = openUserInfo(hub());
        Activity screen = Robolectric.buildActivity(UpdatePasswordActivity.class, tapRow(info, R.string.user_info_change_password)).setup().get();
        ((EditText) screen.findViewById(R.id.old_password)).setText("secret1");
        ((EditText) screen.findViewById(R.id.new_password)).setText("secret2");
        ((EditText) screen.findViewById(R.id.new_password_confirm)).setText("secret2");
        screen.findViewById(R.id.profile_submit).performClick();
        TestSupport.waitFor("password changed", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(screen.getString(R.string.user_info_update_password_succ), ShadowToast.getTextOfLatestToast());
        assertEquals(MyScoreActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        TestSupport.freshApp();
        assertEquals("secret2", UserManager.getInstance().getCurrentToken().getToken());
        UserManager.getInstance().relogin();
        TestSupport.waitFor("re-login", () -> UserManager.getInstance().userInfo != null);
        assertEquals(name, UserManager.getInstance().getPhone());
    }

    @Test
    public void logoutEndsTheSessionAndTheHubShowsTheLoginPanel() {
        TestSupport.signInNewUser("secret1");
        UserInfoActivity info = openUserInfo(hub());
        assertNull(tapRow(info, R.string.user_info_logout_title));
        TestSupport.waitFor("logout", () -> shadowOf(info).peekNextStartedActivity() != null);
        assertTrue(info.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(0, UserManager.getInstance().getCurrentToken().getStatus());
        MyScoreActivity hub = Robolectric.buildActivity(MyScoreActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        assertNotNull(hub.findViewById(R.id.contentFrameLayout).findViewById(R.id.loginButton));
        String[] answer = new String[1];
        ApiClient.getInstance().getUser(new HttpCallback() {
            @Override
            public void onSuccess(String url, byte[] data) {
                answer[0] = new String(data);
            }
        });
        TestSupport.waitFor("getUser", () -> answer[0] != null);
        assertEquals("-1998", answer[0]);
    }

    /** Taps the hub menu row with that title and returns what it started, or null. */
    static Intent tapMenu(MyScoreActivity hub, int title) {
        ListView list = hub.findViewById(R.id.menuFrameLayout).findViewById(R.id.center_my_actions);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.center_action_title);
            if (text != null && hub.getString(title).equals(text.getText().toString())) {
                list.performItemClick(row, i, i);
                TestSupport.settle(0);
                return shadowOf(hub).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu row " + hub.getString(title));
    }

    static Activity openFromMenu(MyScoreActivity hub, int title, Class<? extends Activity> type) {
        Intent intent = tapMenu(hub, title);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void feedbackCountsCharactersIsSentAndThanksTheUser() {
        TestSupport.signInNewUser("secret1");
        Activity screen = openFromMenu(hub(), R.string.suggestions, FeedBackActivity.class);
        ((EditText) screen.findViewById(R.id.feedback_content)).setText("More jazz scores");
        assertEquals("You can type 124 more characters", ((TextView) screen.findViewById(R.id.font_count)).getText().toString());
        screen.findViewById(R.id.feedback_submit).performClick();
        TestSupport.waitFor("feedback sent", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(screen.getString(R.string.thx_for_feedback), ShadowToast.getTextOfLatestToast());
        assertEquals(MyScoreActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTitleAndVersion() {
        Activity screen = openFromMenu(hub(), R.string.aboutUs, MyAboutWeActivity.class);
        assertEquals("About", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("V 1.0.0", ((TextView) screen.findViewById(R.id.version)).getText().toString());
    }

    /** Taps a row of the avatar chooser (0 camera, 1 gallery, 2 close). */
    static void choose(Dialog chooser, int row) {
        ListView list = chooser.findViewById(R.id.listAvatarChoices);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        TestSupport.settle(0);
    }

    /** Plays the other app: writes a real PNG of that size where the intent's result is read. */
    static void writeImage(Uri uri, int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, width, height);
    }

    /** Waits until the avatar is shown, then checks the server serves the file the app saved last. */
    static void assertAvatarShown(UserInfoActivity info) throws Exception {
        ImageView avatar = info.findViewById(R.id.userIconFragment).findViewById(R.id.userInfoAvatarView);
        TestSupport.waitFor("avatar", () -> UserManager.getInstance().getAvatar() != null);
        assertEquals(info.getString(R.string.msg_user_locked), ShadowToast.getTextOfLatestToast());
        assertSame(UserManager.getInstance().getAvatar(), ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        File[] saved = info.getFilesDir().listFiles((dir, n) -> n.startsWith("avatar_"));
        Arrays.sort(saved);
        byte[][] served = new byte[1][];
        ApiClient.getInstance().getHeadImgSmall(UserManager.getInstance().userInfo.getSmallImg(), new HttpCallback() {
            @Override
            public void onSuccess(String url, byte[] data) {
                served[0] = data;
            }
        });
        TestSupport.waitFor("head image", () -> served[0] != null);
        assertArrayEquals(Files.readAllBytes(saved[saved.length - 1].toPath()), served[0]);
    }

    @Test
    public void avatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        TestSupport.signInNewUser("secret1");
        MyScoreActivity hub = hub();
        UserInfoActivity info = openUserInfo(hub);
        info.findViewById(R.id.userIconFragment).findViewById(R.id.userInfoAvatarView).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        choose(chooser, 0);
        assertEquals("android.permission.CAMERA", shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        choose(chooser, 0);

        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        writeImage(camera.intent.getParcelableExtra("output"), 640, 480);
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(300, crop.intent.getIntExtra("outputX", 0));
        assertEquals(300, crop.intent.getIntExtra("outputY", 0));
        assertEquals(crop.intent.getData(), crop.intent.getParcelableExtra("output"));
        writeImage(crop.intent.getData(), 300, 300);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);

        assertAvatarShown(info);
        assertFalse(chooser.isShowing());
        ImageView card = hub.findViewById(R.id.contentFrameLayout).findViewById(R.id.userInfoAvatarView);
        assertSame(UserManager.getInstance().getAvatar(), ((BitmapDrawable) card.getDrawable()).getBitmap());
    }
}
