/*
 * Robolectric tests for the profile screens: user info, nickname, email, telephone, password,
 * avatar chooser and feedback. Each test starts from TestSupport.freshApp and saves or signs in an
 * account. It then opens a screen with open and drives it through expect, which fills fields, taps
 * a button, waits for a new toast and compares it with a string resource. Row taps, dialog choices
 * and started-screen checks come from ProfileJobsTest helpers, and picture writes a gallery image
 * that an activity result hands to the avatar flow. Many outcomes rest on server replies that
 * arrive later, so the tests poll with TestSupport.waitFor rather than assert at once.
 */
package com.torbenor.yodrumscorelibrary.profile;

import static com.torbenor.yodrumscorelibrary.profile.ProfileJobsTest.choose;
import static com.torbenor.yodrumscorelibrary.profile.ProfileJobsTest.hub;
import static com.torbenor.yodrumscorelibrary.profile.ProfileJobsTest.openUserInfo;
import static com.torbenor.yodrumscorelibrary.profile.ProfileJobsTest.started;
import static com.torbenor.yodrumscorelibrary.profile.ProfileJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbenor.helper.application.MDLApplication;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.TestSupport;
import com.torbenor.yodrumscorelibrary.myScore.FeedBackActivity;
import com.torbenor.yodrumscorelibrary.myScore.MyScoreActivity;
import com.torbenor.yodrumscorelibrary.myScore.UpdateEmailActivity;
import com.torbenor.yodrumscorelibrary.myScore.UpdateNickNameActivity;
import com.torbenor.yodrumscorelibrary.myScore.UpdatePasswordActivity;
import com.torbenor.yodrumscorelibrary.myScore.UpdateTelephoneActivity;
import com.torbenor.yodrumscorelibrary.myScore.UserInfoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.api.ApiClient;
import app.database.UserDao;
import app.login.UserAccount;
import app.login.UserManager;
import app.network.HttpClient;

/** The checks, login-type rules and server replies the profile screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {
    /**
     * Used to build intents for open and to grant permissions through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each test begins from whatever freshApp sets up rather than from
     * where the previous test ended.
     */
    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /**
     * Robolectric does not launch activities by itself, so each screen is built from an explicit
     * intent and taken through setup to a resumed instance. Every call makes a new instance.
     */
    private <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

    /** Types the texts into the fields (id, text pairs), taps the button, expects that toast. */
    private static void expect(Activity screen, int toast, int button, Object... fields) {
        // fields alternates a view id (Integer) and its text (String): (old, "", pwd, "secret2")
        // sets two fields. An odd length or swapped types throws. Fields not listed keep their
        // earlier text, and the password test relies on that.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // The count is taken before the click, so the wait also notices a new toast whose text
        // equals the previous one.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(button).performClick();
        // Polls because some toasts come only after a server reply.
        TestSupport.waitFor("toast", () -> ShadowToast.shownToastCount() > shown);
        assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The login type of the latest saved account decides which user-info rows toast a tip and
     * which ones open a screen.
     */
    @Test
    public void userInfoRowsFollowTheLoginType() throws Exception {
        UserDao.getInstance().saveUser(UserAccount.createMobile("13800000000", "secret1"));
        UserInfoActivity mobile = open(UserInfoActivity.class);
        // tapRow gives null when no screen starts. For a mobile account the phone row only toasts
        // the binding tip.
        assertNull(tapRow(mobile, R.string.user_info_phone));
        assertEquals(mobile.getString(R.string.user_info_binding_tips), ShadowToast.getTextOfLatestToast());
        assertEquals("UpdatePasswordActivity", started(tapRow(mobile, R.string.user_info_change_password)));

        Thread.sleep(5);
        // The screen opened next reflects this third-party account, not the mobile one saved
        // before.
        UserDao.getInstance().saveUser(UserAccount.createThirdParty("union1", "access", "refresh", "http://127.0.0.1/head"));
        UserInfoActivity wechat = open(UserInfoActivity.class);
        assertNull(tapRow(wechat, R.string.user_info_change_password));
        assertEquals(wechat.getString(R.string.user_info_weixin_user_pwd_tips), ShadowToast.getTextOfLatestToast());
        assertEquals("UpdateTelephoneActivity", started(tapRow(wechat, R.string.user_info_phone)));
        // For this account the avatar tap toasts and opens no chooser dialog. settle(0) lets the
        // queued work run before the checks.
        wechat.findViewById(R.id.userInfoAvatarView).performClick();
        TestSupport.settle(0);
        assertEquals(wechat.getString(R.string.toast_cant_operate_guest), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(((ImageView) wechat.findViewById(R.id.genderView)).getDrawable());
    }

    /**
     * The nickname form rejects an empty name and a 21-character name locally. Three spaces pass
     * those checks, and the update then fails.
     */
    @Test
    public void profileFormsCheckTheirFieldsAndShowTheServersRefusals() {
        TestSupport.signInNewUser("secret1");
        UpdateNickNameActivity nick = open(UpdateNickNameActivity.class);
        expect(nick, R.string.err_invalid_nickname, R.id.updateButton, R.id.nicknameInput, "");
        expect(nick, R.string.err_nickname_exceed_max, R.id.updateButton, R.id.nicknameInput, "abcdefghijklmnopqrstu");
        expect(nick, R.string.update_failed, R.id.updateButton, R.id.nicknameInput, "   ");

        // The email screen reuses the nicknameInput and updateButton ids. An address without a
        // dotted domain gets error_http_111.
        UpdateEmailActivity mail = open(UpdateEmailActivity.class);
        expect(mail, R.string.error_http_107, R.id.updateButton, R.id.nicknameInput, "");
        expect(mail, R.string.error_http_111, R.id.updateButton, R.id.nicknameInput, "drummer@home");

        // Gives an 11-digit number that is new on each run, so the first binding succeeds. For
        // example, nanoTime 1234567890123 leaves 567890123, which gives "15567890123".
        String phone = "15" + String.format("%09d", System.nanoTime() % 1000000000L);
        UpdateTelephoneActivity tel = open(UpdateTelephoneActivity.class);
        expect(tel, R.string.register_phone_number_cannot_be_empty, R.id.profile_submit, R.id.input_telephone, "");
        // A five-digit entry is refused with the register_invalid_mail text.
        expect(tel, R.string.register_invalid_mail, R.id.profile_submit, R.id.input_telephone, "12345");
        expect(tel, R.string.user_info_update_password_succ, R.id.profile_submit, R.id.input_telephone, phone);
        // A second new user tries the phone just bound to the first one, and the server refuses it
        // as already taken.
        TestSupport.signInNewUser("secret1");
        tel = open(UpdateTelephoneActivity.class);
        expect(tel, R.string.user_info_update_username_exists, R.id.profile_submit, R.id.input_telephone, phone);
    }

    @Test
    public void passwordFormChecksItsFieldsAndTheServerChecksTheOldPassword() {
        TestSupport.signInNewUser("secret1");
        UpdatePasswordActivity screen = open(UpdatePasswordActivity.class);
        int old = R.id.old_password, pwd = R.id.new_password, again = R.id.new_password_confirm, ok = R.id.profile_submit;
        expect(screen, R.string.user_info_update_password_tips_1, ok, old, "", pwd, "secret2", again, "secret2");
        expect(screen, R.string.register_invalid_password_length, ok, old, "secret1", pwd, "short", again, "secret2");
        expect(screen, R.string.register_invalid_confirm_password_length, ok, pwd, "secret2", again, "short");
        expect(screen, R.string.register_not_equal_password, ok, again, "secret3");
        expect(screen, R.string.login_invalid_password, ok, old, "wrong1", again, "secret2");
        expect(screen, R.string.user_info_update_password_new_same_as_old, ok, old, "secret1", pwd, "secret1", again, "secret1");
        // No check, local or server, moves the user off the form.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * The account is only saved locally, with no server sign-in, so the forms get refusals instead
     * of updates. The telephone form answers with login_invalid_password, not the sign-in prompt.
     */
    @Test
    public void withoutAServerSessionTheProfileScreensAskToLogIn() {
        UserDao.getInstance().saveUser(UserAccount.createAccount(TestSupport.uniqueName("user"), "secret1"));
        Activity nick = open(UpdateNickNameActivity.class), mail = open(UpdateEmailActivity.class), tel = open(UpdateTelephoneActivity.class);
        expect(nick, R.string.msg_sign_in_required, R.id.updateButton, R.id.nicknameInput, "Drummer");
        expect(mail, R.string.msg_sign_in_required, R.id.updateButton, R.id.nicknameInput, "d@example.com");
        expect(tel, R.string.login_invalid_password, R.id.profile_submit, R.id.input_telephone, "13900000000");

        UserInfoActivity info = open(UserInfoActivity.class);
        // The camera permission is granted here, and item 1 still starts a pick for result, which
        // is then fed a 120×90 picture.
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        info.findViewById(R.id.userInfoAvatarView).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        choose(chooser, 1);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        int shown = ShadowToast.shownToastCount();
        // The server refuses the upload, a forbidden toast follows, and the chooser is already
        // closed.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(120, 90, "refused")));
        TestSupport.waitFor("refusal", () -> ShadowToast.shownToastCount() > shown);
        assertEquals(info.getString(R.string.msg_error_forbidden), ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isShowing());
    }

    /**
     * No camera permission is granted, and the gallery pick still starts.
     */
    @Test
    public void galleryOpensWithoutTheCameraPermissionAndAFileUploadsWithoutParameters() throws Exception {
        TestSupport.signInNewUser("secret1");
        UserInfoActivity info = open(UserInfoActivity.class);
        info.findViewById(R.id.userInfoAvatarView).performClick();
        choose(ShadowDialog.getLatestDialog(), 1);
        assertEquals(Intent.ACTION_PICK, shadowOf(info).getNextStartedActivityForResult().intent.getAction());

        File file = new File(app.getFilesDir(), "plain.png");
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4});
        // The upload goes out with null parameters, and the reply body parses as a positive
        // integer id.
        byte[] id = TestSupport.fetch(callback -> HttpClient.getInstance().upload(MDLApplication.getBaseUrl(), "uploadFile", null, file, callback));
        assertTrue(Integer.parseInt(new String(id)) > 0);
    }

    /** A picture the gallery hands over; sizes no other test uses make its bytes new to the server (at most 600 px a side keeps it under the 2 MB upload limit). */
    private static Uri picture(int width, int height, String name) {
        // Each name gives its own content URI, so pictures from different tests do not overwrite
        // one another.
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        ProfileJobsTest.writeImage(uri, width, height, 0);
        return uri;
    }

    @Test
    public void avatarChooserClosesIgnoresCancelledShotsAndUploadsOnlyNewImages() throws Exception {
        TestSupport.signInNewUser("secret1");
        UserInfoActivity info = openUserInfo(hub());
        // Drains every result-started screen from opening the hub and user info, so the later
        // calls see only the chooser's requests.
        while (shadowOf(info).getNextStartedActivityForResult() != null) {
            continue; // forgets the screens started so far
        }
        View avatar = info.findViewById(R.id.userInfoAvatarView);
        avatar.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Item 2 closes the chooser without starting anything.
        choose(chooser, 2);
        assertFalse(chooser.isShowing());

        shadowOf(app).grantPermissions("android.permission.CAMERA");
        avatar.performClick();
        chooser = ShadowDialog.getLatestDialog();
        // Item 0 starts the camera. A cancelled result starts nothing more and uploads nothing.
        choose(chooser, 0);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(info).getNextStartedActivityForResult());

        choose(chooser, 1);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Each side is 200 to 599 px, taken from nanoTime (a remainder of 123 gives 323). This
        // stays under 600 and usually differs from any earlier upload.
        Uri picture = picture(200 + (int) (System.nanoTime() % 400), 200 + (int) (System.nanoTime() / 1000 % 400), "new");
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        ProfileJobsTest.assertAvatarShown(info);
        // The image id the server stored for the first upload, compared after the repeat.
        long uploaded = UserManager.getInstance().userInfo.getSmallImg();

        avatar.performClick();
        choose(ShadowDialog.getLatestDialog(), 1);
        int shown = ShadowToast.shownToastCount();
        // Handing over the same picture again gives the msg_user_locked toast, and the user's
        // smallImg stays the uploaded id.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
        TestSupport.waitFor("avatar set again", () -> ShadowToast.shownToastCount() > shown);
        assertEquals(info.getString(R.string.msg_user_locked), ShadowToast.getTextOfLatestToast());
        assertEquals(uploaded, new JSONObject(new String(TestSupport.fetch(ApiClient.getInstance()::getUser))).getLong("smallImg"));
    }

    @Test
    public void feedbackNeedsALoginCountsDownAndChecksItsText() {
        MyScoreActivity hub = hub();
        // Without a login the suggestions entry starts no screen. It shows a dialog titled with
        // the sign-in prompt instead.
        assertNull(ProfileJobsTest.tapMenu(hub, R.string.suggestions));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(hub.getString(R.string.msg_sign_in_required), ((TextView) prompt.findViewById(R.id.txtTitle)).getText().toString());

        TestSupport.signInNewUser("secret1");
        FeedBackActivity screen = open(FeedBackActivity.class);
        // 140 NUL chars replaced by 'a' give a 140-character text, which leaves the counter at
        // zero in the zero color.
        String full = new String(new char[140]).replace('\0', 'a');
        ((EditText) screen.findViewById(R.id.feedback_content)).setText(full);
        TextView count = screen.findViewById(R.id.font_count);
        assertEquals("You can type 0 more characters", count.getText().toString());
        assertEquals(screen.getColor(R.color.leftcount_zero_color), count.getCurrentTextColor());
        // 141 characters give the max error and an empty text the content error. Three spaces pass
        // the local checks but fail to send.
        expect(screen, R.string.feedback_content_max_error, R.id.feedback_submit, R.id.feedback_content, full + "a");
        expect(screen, R.string.feedback_content_error, R.id.feedback_submit, R.id.feedback_content, "");
        expect(screen, R.string.feedback_fail, R.id.feedback_submit, R.id.feedback_content, "   ");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
