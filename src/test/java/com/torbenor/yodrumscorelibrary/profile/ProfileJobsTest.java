/*
 * Robolectric tests of the profile jobs reached from the "my" hub, run against the test server
 * with a freshly signed-in user. Static helpers carry the navigation. hub builds MyScoreActivity,
 * and openUserInfo taps the profile card and grants storage access when asked. row and tap find a
 * list row by its title and click it, start asserts the class of a started screen and builds it,
 * and save fills an edit screen and follows it back to the hub. The avatar tests play the camera,
 * crop and gallery apps by registering PNG bytes behind the URIs the app hands out.
 */
package com.torbenor.yodrumscorelibrary.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import org.robolectric.annotation.GraphicsMode;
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

/** The jobs of the "my" hub's profile: user info, avatar, profile edits, password, logout, feedback, about. */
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

    /** Starts the screen the intent names, asserting its class. */
    static <T extends Activity> T start(Intent intent, Class<T> type) {
        // Failing on the class name first gives a clear message instead of building the wrong
        // screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String started(Intent intent) {
        // Keeps only the simple class name, so "a.b.UserInfoActivity" becomes "UserInfoActivity";
        // null means the tap started nothing.
        return intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** Taps the hub's profile card; the first time it asks for the storage permission, which the user grants. */
    static UserInfoActivity openUserInfo(MyScoreActivity hub) {
        // The profile card is the avatar view's parent inside the hub's content frame.
        View card = (View) hub.findViewById(R.id.contentFrameLayout).findViewById(R.id.userInfoAvatarView).getParent();
        card.performClick();
        // Not granted (0 is PERMISSION_GRANTED): the first click starts the permission request
        // instead of the info screen, so the test checks the requested name, grants it and clicks
        // again. Later calls in the same test skip this branch.
        if (hub.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            Intent ask = shadowOf(hub).getNextStartedActivity();
            assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
                    ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
            card.performClick();
        }
        return start(shadowOf(hub).getNextStartedActivity(), UserInfoActivity.class);
    }

    /** The row of the list whose title view shows that text. */
    static View row(ListView list, int titleView, String title) {
        // Builds each row through the adapter with no recycled view and returns the first whose
        // title matches, tagged with its position for performItemClick; no match fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(titleView);
            if (text != null && title.equals(text.getText().toString())) {
                row.setTag(i);
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the list row with that title and returns what it started, or null. */
    static Intent tap(Activity screen, int list, int titleView, int title) {
        ListView view = screen.findViewById(list);
        View row = row(view, titleView, screen.getString(title));
        view.performItemClick(row, (Integer) row.getTag(), 0);
        TestSupport.settle(0);
        // Returns null when the row opened no screen, which tests assert for rows that act in
        // place.
        return shadowOf(screen).getNextStartedActivity();
    }

    static Intent tapRow(Activity info, int title) {
        return tap(info, R.id.list_view, R.id.list_item_address_title, title);
    }

    static Intent tapMenu(Activity hub, int title) {
        return tap(hub, R.id.center_my_actions, R.id.center_action_title, title);
    }

    /**
     * Reads the description view of the row titled by the resource, which holds the account value.
     */
    static String rowValue(UserInfoActivity info, int title) {
        View row = row(info.findViewById(R.id.list_view), R.id.list_item_address_title, info.getString(title));
        return ((TextView) row.findViewById(R.id.list_item_address_description)).getText().toString();
    }

    @Test
    public void userInfoShowsTheAccountAndOpensEachEditScreen() {
        String name = TestSupport.signInNewUser("secret1");
        UserInfoActivity info = openUserInfo(hub());
        assertEquals(name, rowValue(info, R.string.user_info_username));
        assertEquals(name, rowValue(info, R.string.user_info_nickname));
        assertEquals(name + "@example.com", rowValue(info, R.string.user_info_email));
        // The user-name row starts no screen.
        assertNull(tapRow(info, R.string.user_info_username));
        assertEquals("UpdateNickNameActivity", started(tapRow(info, R.string.user_info_nickname)));
        assertEquals("UpdatePasswordActivity", started(tapRow(info, R.string.user_info_change_password)));
        assertEquals("UpdateEmailActivity", started(tapRow(info, R.string.user_info_email)));
        assertEquals("UpdateTelephoneActivity", started(tapRow(info, R.string.user_info_phone)));
    }

    /** Checks the prefilled value, types the new one, saves, and returns the hub the screen opens. */
    static MyScoreActivity save(Activity screen, int input, String shown, String value, int button) {
        EditText field = screen.findViewById(input);
        // The field must open prefilled with the current value, e.g. the user name on the nickname
        // screen.
        assertEquals(shown, field.getText().toString());
        field.setText(value);
        screen.findViewById(button).performClick();
        // Polls until the screen starts another activity, which start then requires to be the hub.
        TestSupport.waitFor("saved", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return start(shadowOf(screen).getNextStartedActivity(), MyScoreActivity.class);
    }

    @Test
    public void nicknameEmailAndPhoneAreSavedAndShownInUserInfo() {
        String name = TestSupport.signInNewUser("secret1");
        // An 11-digit number: "13" plus nanoTime modulo 10^9 padded to nine digits, so 123456789
        // gives 13123456789 and 42 gives 13000000042.
        String phone = "13" + String.format("%09d", System.nanoTime() % 1000000000L);
        UserInfoActivity info = openUserInfo(hub());
        save(start(tapRow(info, R.string.user_info_nickname), UpdateNickNameActivity.class), R.id.nicknameInput, name, "Drummer", R.id.updateButton);
        // The email screen reuses the nicknameInput id for its field.
        save(start(tapRow(info, R.string.user_info_email), UpdateEmailActivity.class), R.id.nicknameInput, name + "@example.com", "new." + name + "@example.com", R.id.updateButton);
        UpdateTelephoneActivity tel = start(tapRow(info, R.string.user_info_phone), UpdateTelephoneActivity.class);
        // The phone screen has its own field and button ids and opens empty for a new account.
        MyScoreActivity hub = save(tel, R.id.input_telephone, "", phone, R.id.profile_submit);
        // The phone screen's success toast uses the user_info_update_password_succ text.
        assertEquals(tel.getString(R.string.user_info_update_password_succ), ShadowToast.getTextOfLatestToast());

        // Waits until UserManager holds the new phone before the info screen is reopened and
        // checked.
        TestSupport.waitFor("profile refresh", () -> phone.equals(UserManager.getInstance().getTelephone()));
        // The storage permission is already granted, so this open goes straight to the info
        // screen.
        UserInfoActivity again = openUserInfo(hub);
        assertEquals("Drummer", rowValue(again, R.string.user_info_nickname));
        assertEquals("new." + name + "@example.com", rowValue(again, R.string.user_info_email));
        assertEquals(phone, rowValue(again, R.string.user_info_phone));
    }

    @Test
    public void passwordChangeLetsTheStoredAccountLogInAgain() {
        String name = TestSupport.signInNewUser("secret1");
        UserInfoActivity info = openUserInfo(hub());
        UpdatePasswordActivity screen = start(tapRow(info, R.string.user_info_change_password), UpdatePasswordActivity.class);
        ((EditText) screen.findViewById(R.id.old_password)).setText("secret1");
        ((EditText) screen.findViewById(R.id.new_password)).setText("secret2");
        ((EditText) screen.findViewById(R.id.new_password_confirm)).setText("secret2");
        screen.findViewById(R.id.profile_submit).performClick();
        TestSupport.waitFor("password changed", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // Success shows the same toast as the phone save and returns to the hub.
        assertEquals(screen.getString(R.string.user_info_update_password_succ), ShadowToast.getTextOfLatestToast());
        assertEquals("MyScoreActivity", started(shadowOf(screen).getNextStartedActivity()));

        // After a fresh app the stored account's token is the new password, and relogin with it
        // must load the same user's profile.
        TestSupport.freshApp();
        assertEquals("secret2", UserManager.getInstance().getCurrentAccount().getToken());
        UserManager.getInstance().relogin();
        TestSupport.waitFor("re-login", () -> UserManager.getInstance().userInfo != null);
        assertEquals(name, UserManager.getInstance().getName());
    }

    @Test
    public void logoutEndsTheSessionAndTheHubShowsTheLoginPanel() {
        TestSupport.signInNewUser("secret1");
        UserInfoActivity info = openUserInfo(hub());
        // Logout acts in place: the tap itself starts nothing, and the hub is started later,
        // asynchronously, while the info screen finishes.
        assertNull(tapRow(info, R.string.user_info_logout_title));
        TestSupport.waitFor("logout", () -> shadowOf(info).peekNextStartedActivity() != null);
        assertTrue(info.isFinishing());
        // Status 0 on the stored account and a hub showing its login button mark the signed-out
        // state; the server then answers getUser with -1998.
        assertEquals(0, UserManager.getInstance().getCurrentAccount().getStatus());
        assertNotNull(start(shadowOf(info).getNextStartedActivity(), MyScoreActivity.class).findViewById(R.id.loginButton));
        assertEquals("-1998", new String(TestSupport.fetch(ApiClient.getInstance()::getUser)));
    }

    @Test
    public void feedbackCountsCharactersIsSentAndThanksTheUser() {
        TestSupport.signInNewUser("secret1");
        FeedBackActivity screen = start(tapMenu(hub(), R.string.suggestions), FeedBackActivity.class);
        ((EditText) screen.findViewById(R.id.feedback_content)).setText("More jazz scores");
        // "More jazz scores" has 16 characters, and 16 + 124 = 140 characters allowed.
        assertEquals("You can type 124 more characters", ((TextView) screen.findViewById(R.id.font_count)).getText().toString());
        screen.findViewById(R.id.feedback_submit).performClick();
        TestSupport.waitFor("feedback sent", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(screen.getString(R.string.thx_for_feedback), ShadowToast.getTextOfLatestToast());
        assertEquals("MyScoreActivity", started(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void aboutShowsTitleAndVersion() {
        // No sign-in is needed to read the about screen.
        MyAboutWeActivity screen = start(tapMenu(hub(), R.string.aboutUs), MyAboutWeActivity.class);
        assertEquals("About", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("V 1.0.0", ((TextView) screen.findViewById(R.id.version)).getText().toString());
    }

    /** Taps a row of the avatar chooser (0 camera, 1 gallery, 2 close). */
    static void choose(Dialog chooser, int row) {
        ListView list = chooser.findViewById(R.id.listAvatarChoices);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        TestSupport.settle(0);
    }

    /** Plays the other app: writes a real PNG of that size and colour where the app reads the result. */
    static void writeImage(Uri uri, int width, int height, int colour) {
        // Encodes a solid bitmap as PNG; the quality argument does not affect PNG.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier opens a new stream on each read, so the app can read the same URI more than
        // once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Size hints let Robolectric's bitmap decoding report the right dimensions outside native
        // graphics.
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, width, height);
    }

    /** True when the image view shows that bitmap (a later profile fetch may still replace it). */
    static boolean shows(ImageView view, Bitmap bitmap) {
        // Compares by identity, so a copy of the bitmap with the same pixels does not count.
        return bitmap != null && view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() == bitmap;
    }

    /** Waits until the avatar is shown, then checks the server serves the file the app saved last. */
    static void assertAvatarShown(UserInfoActivity info) throws Exception {
        ImageView avatar = info.findViewById(R.id.userInfoAvatarView);
        TestSupport.waitFor("avatar", () -> shows(avatar, UserManager.getInstance().getAvatar()));
        // The test expects the msg_user_locked toast at this point.
        assertEquals(info.getString(R.string.msg_user_locked), ShadowToast.getTextOfLatestToast());
        // Sorting the avatar_ files by name and taking the last picks the one the test treats as
        // newest; its bytes must equal the small head image the server returns for the profile's
        // smallImg id.
        File[] saved = info.getFilesDir().listFiles((dir, n) -> n.startsWith("avatar_"));
        Arrays.sort(saved);
        long id = UserManager.getInstance().userInfo.getSmallImg();
        assertArrayEquals(Files.readAllBytes(saved[saved.length - 1].toPath()),
                TestSupport.fetch(callback -> ApiClient.getInstance().getHeadImgSmall(id, callback)));
    }

    /** The avatar the views and the server show has the colour of the picture picked (native graphics only). */
    static void assertAvatarColour(UserInfoActivity info, MyScoreActivity hub, int colour) throws Exception {
        ImageView avatar = info.findViewById(R.id.userInfoAvatarView);
        TestSupport.waitFor("avatar in its colour", () -> {
            Bitmap shown = UserManager.getInstance().getAvatar();
            // Both views must show the same bitmap as UserManager, and its pixel (5, 5) must be
            // the picked colour; any pixel works since the pictures are one colour.
            return shows(avatar, shown) && shows(hub.findViewById(R.id.userInfoAvatarView), shown) && shown.getPixel(5, 5) == colour;
        });
        assertAvatarShown(info);
        long id = UserManager.getInstance().userInfo.getSmallImg();
        byte[] served = TestSupport.fetch(callback -> ApiClient.getInstance().getHeadImgSmall(id, callback));
        // Decoding the served bytes checks that the uploaded file kept the colour too.
        assertEquals(colour, BitmapFactory.decodeByteArray(served, 0, served.length).getPixel(5, 5));
    }

    /**
     * Native graphics mode gives bitmaps real pixels, which the colour checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromTheCameraThenTheGalleryIsUploadedAndShownInItsColour() throws Exception {
        TestSupport.signInNewUser("secret1");
        MyScoreActivity hub = hub();
        UserInfoActivity info = openUserInfo(hub);
        info.findViewById(R.id.userInfoAvatarView).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The first camera choice asks for the camera permission; once granted, choosing again
        // starts the capture.
        choose(chooser, 0);
        assertEquals("android.permission.CAMERA", shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        choose(chooser, 0);

        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The app names where the capture goes in the output extra; writing a 640x480 red picture
        // there plays the camera app.
        writeImage(camera.getParcelableExtra("output"), 640, 480, Color.RED);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop asks for a 300x300 result written back to the same URI it reads from.
        assertEquals(300, crop.getIntExtra("outputX", 0));
        assertEquals(300, crop.getIntExtra("outputY", 0));
        assertEquals(crop.getData(), crop.getParcelableExtra("output"));
        writeImage(crop.getData(), 300, 300, Color.RED);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        assertAvatarColour(info, hub, Color.RED);
        // The chooser is closed once the crop result is handled.
        assertFalse(chooser.isShowing());

        info.findViewById(R.id.userInfoAvatarView).performClick();
        choose(ShadowDialog.getLatestDialog(), 1);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // Any content URI serves, since writeImage registers the bytes for it; the app receives it
        // as the result's data.
        Uri picture = Uri.parse("content://media/external/images/media/blue");
        writeImage(picture, 240, 240, Color.BLUE);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertAvatarColour(info, hub, Color.BLUE);
    }

    @Test
    public void aPictureThatCannotBeReadEndsTheUploadWithItsToast() {
        TestSupport.signInNewUser("secret1");
        UserInfoActivity info = openUserInfo(hub());
        info.findViewById(R.id.userInfoAvatarView).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        choose(chooser, 1);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // A file URI for a picture that does not exist, so reading it fails.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(info.getCacheDir(), "gone.png"))));
        // Handling the result opens a progress dialog at once; both it and the chooser must close,
        // and the upload error toast shows.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSupport.waitFor("upload ended", () -> !progress.isShowing() && !chooser.isShowing());
        assertEquals(info.getString(R.string.title_error_upload_file), ShadowToast.getTextOfLatestToast());
    }
}
