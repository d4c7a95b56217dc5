/*
 * Robolectric tests of user persistence through UserDao and UserManager, each starting from
 * TestSupport.freshApp. The first test checks that the current account is the latest one saved,
 * that saving an existing name and type replaces its row, and what logout leaves behind. The
 * second test checks that the DAO calls close their cursors.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbenor.yodrumscorelibrary.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import app.database.UserDao;

@RunWith(RobolectricTestRunner.class)
public class UserStoreTest {
    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void latestSavedAccountIsTheLoggedInOneUntilLogout() {
        UserManager users = UserManager.getInstance();
        assertFalse(users.isLoggedIn());

        UserAccount older = UserAccount.create("alice", 1, "pw1", "", "", "", 1000L, 1);
        UserAccount newer = UserAccount.create("13800000000", 2, "pw2", "", "", "", 2000L, 1);
        UserDao.getInstance().saveUser(older);
        UserDao.getInstance().saveUser(newer);
        // The later save, with login type 2, becomes the current account in place of the first
        // one.
        assertEquals("13800000000", users.getCurrentAccount().getName());
        assertEquals(2, users.getLoginType());
        assertTrue(users.isLoggedIn());

        // Saving the same name and type again updates its row instead of adding one.
        UserDao.getInstance().saveUser(UserAccount.create("alice", 1, "pw3", "", "", "", 3000L, 1));
        assertEquals("pw3", users.getCurrentAccount().getToken());

        users.logout();
        // After logout the current account still resolves, here to alice (the row saved last), but
        // isLoggedIn turns false.
        assertEquals("alice", users.getCurrentAccount().getName());
        assertFalse(users.isLoggedIn());
    }

    @Test
    public void savingAndReadingAccountsLeavesNoCursorOpen() {
        UserDao store = UserDao.getInstance();
        // The close-guard error count is taken first, so any cursor left unclosed by the calls
        // below shows up as a larger count.
        int open = ShadowCloseGuard.getErrors().size();
        UserAccount account = UserAccount.create("bob", 1, "pw1", "", "", "", 1000L, 1);
        store.saveUser(account);
        store.updateLogin(account);
        assertEquals("bob", store.getLatestUser().getName());
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }
}
