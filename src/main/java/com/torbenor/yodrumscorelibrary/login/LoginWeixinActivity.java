/*
 * Runs a Weixin login through broadcasts. onCreate asks WeixinApiManager to start authorization
 * and registers a receiver for the "com.torbenor.weixin.message" action. The receiver closes the
 * screen when authorization is cancelled or denied. On a user-info broadcast it sends the union id
 * and avatar URL to wechatLogin. A reply of -1002 saves a third-party UserAccount, and -3552 opens
 * RegisterWeixinActivity with the profile fields. After any integer reply the activity clears its
 * intent and finishes. onResume treats the intent as a one-time marker, so coming back to this
 * screen later closes it.
 */
package com.torbenor.yodrumscorelibrary.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;

import app.api.ApiClient;
import app.login.UserAccount;
import app.login.UserManager;
import app.network.HttpCallback;
import app.weixin.WeixinApiManager;

public class LoginWeixinActivity extends MDLActivityBase {

    /**
     * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    public BroadcastReceiver receiver = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_weixin);

        WeixinApiManager.getInstance().requestAuth();
        registerWeixinReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver added in onCreate so broadcasts stop reaching an activity that is
        // gone.
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first onResume after onCreate finds the launch intent and clears it; any later
        // onResume finds null and finishes, so the screen does not stay open once the user returns
        // to it.
        if (getIntent() == null) {
            finish();
        } else {
            setIntent(null);
        }
    }

    public final void registerWeixinReceiver()
    {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // type and message are used without null checks, so every broadcast on this action
                // must carry these extras.
                String type = intent.getStringExtra("com.torbenor.weixin.type.type");

                if (type.equals("com.torbenor.weixin.type.auth")) {
                    String message = intent.getStringExtra("com.torbenor.weixin.message");
                    if (message.equals("Auth Cancel")) {
                        finish();
                    } else if (message.equals("Auth Deny")) {
                        finish();
                    }
                } else if (type.equals("com.torbenor.weixin.type.getUserInfo")) {
                    final String nickname = intent.getStringExtra("nickname");
                    final String unionId = intent.getStringExtra("Union Id");
                    final String accessToken = intent.getStringExtra("Access Token");
                    final String refreshToken = intent.getStringExtra("Refresh Token");
                    final String headImgUrl = intent.getStringExtra("headimgurl");

                    // Only the union id and avatar URL are sent to the server; the nickname and
                    // tokens are kept for saving the account or for registration.
                    ApiClient.getInstance().wechatLogin(unionId, headImgUrl, new HttpCallback() {
                        public void onError(Exception e) {
                            super.onError(e);
                            showToastResId(R.string.toast_network_error);
                        }

                        public void onSuccess(String tag, byte[] responseBytes) {
                            try{
                                // A non-numeric reply throws and is caught below, which shows a
                                // toast but does not finish the activity.
                                int statu = Integer.parseInt(new String(responseBytes, "UTF-8"));

                                if (statu == -1002) {
                                    showToastResId(R.string.toast_login_success);

                                    UserAccount account = UserAccount.createThirdParty(unionId, accessToken, refreshToken, headImgUrl);
                                    UserManager.getInstance().saveAccount(account);
                                }
                                else if (statu == -3552) {
                                    // For -3552 the Weixin profile and tokens are passed to
                                    // registration under the extra names below.
                                    Intent registerIntent = new Intent(LoginWeixinActivity.this, RegisterWeixinActivity.class);

                                    registerIntent.putExtra("nickName", nickname);
                                    registerIntent.putExtra("unionID", unionId);
                                    registerIntent.putExtra("headImgUrl", headImgUrl);
                                    registerIntent.putExtra("accessToken", accessToken);
                                    registerIntent.putExtra("refreshToken", refreshToken);

                                    startActivity(registerIntent);
                                }
                                else {
                                    showToastResId(R.string.toast_system_error);
                                }

                                // Every branch above that parsed an integer ends the screen here.
                                setIntent(null);
                                finish();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                showToastResId(R.string.toast_system_error);
                            }
                        }
                    });
                }
            }
        };
        // On API 33 and later the export flag is passed; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app's own package or the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter("com.torbenor.weixin.message"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter("com.torbenor.weixin.message"));
        }
    }
}
