/*
 * Keeps the signed-in user's state as a process-wide singleton: the account comes from UserDao on
 * every call, while the server profile and downloaded head images are held in memory. relogin
 * picks a login flow by account type, and when the server answers with status -1002 the flow calls
 * saveAccount, which triggers fetchUserInfo. fetchUserInfo stores the profile, passes its token to
 * ApiClient and may download a small head image; it sends a USER_STATUS_UPDATED broadcast after
 * the profile arrives and again after the image arrives. A receiver registered when the singleton
 * is created handles Weixin messages, either logging out or completing a third-party login.
 */
package app.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.torbenor.helper.application.MDLApplication;

import app.api.ApiClient;
import app.database.UserDao;
import app.network.HttpCallback;
import app.weixin.WeixinApiManager;

import java.util.HashMap;

public class UserManager {

    /**
     * Created lazily by getInstance; code that reads this field directly may see null.
     */
    public static UserManager instance;

    /**
     * Keys are the decimal string of the profile's small image id, written by fetchUserInfo and
     * read by getAvatar.
     */
    public HashMap<String, Bitmap> headImages;

    /**
     * Synchronized, so concurrent first calls create one instance and register the receiver once.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
            instance.registerStatusReceiver();
        }

        return instance;
    }


    /**
     * Null until fetchUserInfo parses a profile; logout sets it back to null.
     */
    public UserProfile userInfo;

    public BroadcastReceiver statusReceiver;

    public UserManager() {
        statusReceiver = null;
        headImages = new HashMap<>();
        userInfo = null;
    }

    public final void sendStatusBroadcast() {
        Intent intent = new Intent();
        intent.setAction("USER_STATUS_UPDATED");
        MDLApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * The profile getters return data only when the latest stored account has status 1 and a
     * profile has loaded; otherwise they fall back to an empty string, 0 or null.
     */
    public String getEmail() {
        if (isLoggedIn()) {
            if (userInfo != null) {
                 return userInfo.getEmail();
            }
        }
        return "";
    }

    public int getFreeGolds() {
        if (isLoggedIn()) {
            if (userInfo != null) {
                return userInfo.getFreeGolds();
            }
        }
        return 0;
    }

    public int getGoldsNum() {
        if (isLoggedIn()) {
            if (userInfo != null) {
                return userInfo.getGoldsNum();
            }
        }
        return 0;
    }

    /**
     * Not cached; every call queries the DAO, so the login state follows the database.
     */
    public UserAccount getCurrentAccount() {
        return UserDao.getInstance().getLatestUser();
    }

    public int getLoginType() {
        UserAccount account = getCurrentAccount();
        if (account == null) {
            return 0;
        }
        return account.getType();
    }

    /**
     * Falls back to null rather than the empty string that getEmail and getTelephone use.
     */
    public String getNickname() {
        if (isLoggedIn()) {
            if (userInfo != null) {
                return userInfo.getNickName();
            }
      }
        return null;
    }

    public String getTelephone() {
        if (isLoggedIn()) {
            if (userInfo != null) {
                return userInfo.getTelephone();
            }
        }
        return "";
    }

    /**
     * Unlike the other getters, this does not check isLoggedIn, so a stale profile still yields
     * its token.
     */
    public String getToken() {
        return userInfo == null ? "" : userInfo.getToken();
    }

    /**
     * Type 3 accounts take their avatar from WeixinApiManager. Other types use the cache, which
     * stays empty until the head image download has finished.
     */
    public Bitmap getAvatar() {
        UserAccount account = getCurrentAccount();
        if (account == null) return null;

        // login type 3 keeps its avatar in the WeChat manager
        if (account.getType() == 3) {
            return WeixinApiManager.getInstance().getAvatar();

        } else {
            if (userInfo != null)
                return headImages.get(Long.toString(userInfo.getSmallImg()));
        }

        return null;
    }


    /**
     * The result arrives asynchronously through the callback chain; callers learn of it only from
     * the broadcasts.
     */
    public void fetchUserInfo() {
        
        ApiClient.getInstance().getUser(new HttpCallback() {
            @Override
            public void onSuccess(String url, byte[] rawData) {
                try {
                    String response = new String(rawData, "UTF-8");
                    // If parsing throws, the catch below leaves the previous profile and ApiClient
                    // token unchanged.
                    userInfo = UserProfile.fromJson(response);
                    ApiClient.getInstance().setToken(userInfo.getToken());

                    Log.e("UserManager", "user info received");
                    // The first broadcast lets listeners show the text fields before the head
                    // image has loaded.
                    sendStatusBroadcast();
                    long smallImg = userInfo.getSmallImg();
                    // Only a positive id starts a download; with 0 or below, getAvatar finds no
                    // cache entry.
                    if (smallImg > 0) {
                        final UserAccount account = getCurrentAccount();
                        // The account's nickname field receives the image URL: for id 42 it is the
                        // base URL followed by "headImg/small/42".
                        account.setNickName(MDLApplication.getBaseUrl()+"headImg/small/" +smallImg);
                        UserDao.getInstance().saveUser(account);
                        ApiClient.getInstance().getHeadImgSmall(smallImg, new HttpCallback() {
                            @Override
                            public void onSuccess(String url, byte[] rawData) {
                                try {
                                    Bitmap headImg = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
                                    // The key is built the same way as in getAvatar, so the lookup
                                    // there finds this bitmap.
                                    headImages.put(Long.toString(smallImg), headImg);
                                    sendStatusBroadcast();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String getName() {
        if (isLoggedIn()) {
            if (userInfo != null) {
                return userInfo.getName();
            }
        }
        return null;
    }

    public void registerStatusReceiver() {
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Two message types are handled; any other type is ignored.
                String type = intent.getStringExtra("com.torbenor.weixin.type.type");
                if (type.equals("com.torbenor.weixin.type.refreshToken")) {
                    String errorMessage = intent.getStringExtra("com.torbenor.weixin.message");
                    if (errorMessage.equals("Refresh Token Failure")) {
                        logout();
                    }
                } else if (type.equals("com.torbenor.weixin.type.getUserInfo")) {
                    final String unionId = intent.getStringExtra("Union Id");
                    final String accessToken = intent.getStringExtra("Access Token");
                    final String refreshToken = intent.getStringExtra("Refresh Token");
                    final String headImgUrl = intent.getStringExtra("headimgurl");

                    ApiClient.getInstance().wechatLogin(unionId, headImgUrl, new HttpCallback() {
                        @Override
                        public void onSuccess(String url, byte[] rawData) {
                            try {
                                String str = new String(rawData, "UTF-8");
                                // The response body is read as a bare integer; a non-numeric body
                                // throws NumberFormatException, which the catch below absorbs.
                                int status = Integer.parseInt(str);
                                // Only this status stores the third-party account, and saving it
                                // then fetches the profile.
                                if (status == -1002) {

                                    UserAccount account = UserAccount.createThirdParty(unionId,
                                            accessToken, refreshToken, headImgUrl);
                                    UserManager.getInstance().saveAccount(account);

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };

        // From API 33 the receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED
        // accepts only broadcasts from this app.
        IntentFilter filter = new IntentFilter("com.torbenor.weixin.message");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MDLApplication.getInstance().registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            MDLApplication.getInstance().registerReceiver(statusReceiver, filter);
        }
    }

    /**
     * Status 1 is the only value treated as logged in.
     */
    public boolean isLoggedIn() {
        UserAccount account = getCurrentAccount();
        return (account != null && account.getStatus() == 1);
    }

    /**
     * Types 1, 2 and 3 each select a flow; any other type does nothing.
     */
    public void relogin() {
        final UserAccount account = getCurrentAccount();
        if (account.getType() == 1) {
            loginLocal(account);
        } else if (account.getType() == 2) {
            loginMobile(account);
        } else if (account.getType() == 3) {
            refreshSession(account);
        }
    }


    /**
     * The account is saved before the profile is fetched, and the fetch then sends the status
     * broadcasts.
     */
    public void saveAccount(final UserAccount account) {
        UserDao.getInstance().saveUser(account);
        fetchUserInfo();
    }

    public final void loginMobile(final UserAccount account) {
        ApiClient.getInstance().mobileLogin(account.getName(), account.getToken(), new HttpCallback() {
            @Override
            public void onSuccess(String url, byte[] rawData) {
                try {
                    String str = new String(rawData, "UTF-8");
                    int status = Integer.parseInt(str);
                    if (status == -1002) {
                        saveAccount(account);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The account's name, phone and password fields hold the stored tokens passed to
     * restoreTokens. The receiver logs out if a refreshToken message reports "Refresh Token
     * Failure".
     */
    public final void refreshSession(final UserAccount account) {
        WeixinApiManager.getInstance().restoreTokens(account.getName(), account.getPhone(), account.getPassword());
        WeixinApiManager.getInstance().refreshAccessToken();
    }

    /**
     * The login request is sent only after checkCodeForLogin succeeds; the body of that first
     * response is ignored.
     */
    public final void loginLocal(final UserAccount account) {
        ApiClient.getInstance().checkCodeForLogin(new HttpCallback() {
            @Override
            public void onSuccess(String url, byte[] rawData) {
                ApiClient.getInstance().login(account.getName(), account.getToken(), "", new HttpCallback() {
                    @Override
                    public void onSuccess(String url, byte[] rawData) {
                        try {
                            String str = new String(rawData, "UTF-8");
                            int status = Integer.parseInt(str);
                            if (status == -1002) {
                                saveAccount(account);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the DAO record and the profile are changed; headImages and the token already handed to
     * ApiClient are kept.
     */
    public void logout() {
        UserAccount account = getCurrentAccount();
        if (account != null) {
            UserDao.getInstance().updateLogin(account);
        }

        userInfo = null;
    }

    /**
     * The password is stored in the token field, which loginLocal and loginMobile send as the
     * credential.
     */
    public void updatePassword(String password){
        UserAccount account = getCurrentAccount();
        account.setToken(password);
        UserDao.getInstance().saveUser(account);
    }
}
