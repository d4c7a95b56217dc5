/*
 * Completes sign-up for a user who arrives from WeChat login. onCreate copies the union ID, head
 * image URL, nickname and both tokens from the launching Intent into fields, then shows a
 * NicknameFragment given that nickname. When the fragment calls onLogin, the entered nickname and
 * email go to the WeChat registration endpoint together with the stored union ID, and the integer
 * reply is mapped to toasts. On "user already exists" a WeChat login request follows. Its "user
 * does not exist" reply saves a third-party account built from the stored fields, so onCreate must
 * fill them before any callback uses them.
 */
package com.torbenor.yodrumscorelibrary.login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;

import app.account.LoginFragment;
import app.api.ApiClient;
import app.login.NicknameFragment;
import app.login.UserAccount;
import app.login.UserManager;
import app.network.HttpCallback;

/**
 * 微信登录后的注册页面
 */
public class RegisterWeixinActivity extends MDLActivityBase implements LoginFragment.OnLoginRegister {

    /**
     * These start as empty strings but are overwritten in onCreate by getStringExtra, which yields
     * null for any extra the Intent does not carry.
     */
    public String unionId = "";
    public String headImgUrl = "";
    public String nickName = "";
    public String accessToken = "";
    public String refreshToken = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_weixin);

        Intent intent = getIntent();
        unionId = intent.getStringExtra("unionID");
        headImgUrl = intent.getStringExtra("headImgUrl");
        nickName = intent.getStringExtra("nickName");
        accessToken = intent.getStringExtra("accessToken");
        refreshToken = intent.getStringExtra("refreshToken");

        showWeixinFragment();
    }

    public void showWeixinFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle fmBundle = new Bundle();
        // The nickname taken from the Intent is passed in the fragment's arguments under the
        // "nickName" key.
        fmBundle.putString("nickName",this.nickName);
        Fragment fragment = new NicknameFragment();
        fragment.setArguments(fmBundle);
        ft.replace(R.id.login_container, fragment);
        ft.commit();
    }

    @Override
    public void onLogin(String nickname, String pwd, String email, String phone, String smsCode) {
        // From the callback only nickname and email are used; the union ID comes from the Intent.
        // pwd, phone and smsCode are ignored here.
        ApiClient.getInstance().wechatRegister(nickname, email, unionId, new HttpCallback() {
            @Override
            public void onError(Exception error) {
                super.onError(error);
                showToastResId(R.string.server_not_reachable);
            }

            @Override
            public void onSuccess(String contentType, byte[] content) {
                try {
                    // The reply body is read as a bare integer code. Text that does not parse ends
                    // in the catch and shows the unknown-error toast.
                    int code = Integer.parseInt(new String(content, "UTF-8"));
                    switch (code) {
                        case -1001:
                            showToastResId(R.string.user_already_exists);
                            // The login reuses the union ID and head image URL stored from the
                            // Intent, not anything the user typed.
                            ApiClient.getInstance().wechatLogin(unionId, headImgUrl, new HttpCallback(){
                                @Override
                                public void onSuccess(String contentType, byte[] content) {
                                    try {
                                        int code = Integer.parseInt(new String(content, "UTF-8"));
                                        switch (code) {
                                            case -3552:
                                                showToastResId(R.string.unknown_error);
                                                break;
                                            case -1002:
                                                showToastResId(R.string.user_does_not_exist);
                                                // Builds the account from the Intent's union ID,
                                                // token pair and head image. The nickname and email
                                                // entered in the fragment are not stored.
                                                UserAccount account = UserAccount.createThirdParty(unionId, accessToken, refreshToken, headImgUrl);
                                                UserManager.getInstance().saveAccount(account);
                                                break;
                                            default:
                                                showToastResId(R.string.unknown_error);
                                        }
                                        // Reached after every reply that parses, so the activity
                                        // closes whether or not an account was saved. Only a parse
                                        // failure keeps it open.
                                        finish();
                                    }
                                    catch (Exception ex ) {
                                        ex.printStackTrace();
                                        showToastResId(R.string.unknown_error);
                                    }
                                }
                            });
                            break;
                        case -1009:
                            showToastResId(R.string.sig_invalid);
                            break;
                        case -1099:
                            showToastResId(R.string.wechat_invalid);
                            break;
                        case -1250:
                            showToastResId(R.string.wechat_id_already_registered);
                            break;
                        case -2045:
                            showToastResId(R.string.nickname_already_exists);
                            break;
                        // Any code not listed above shows the unknown-error toast and leaves the
                        // activity open.
                        default:
                            showToastResId(R.string.unknown_error);
                            break;
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    showToastResId(R.string.unknown_error);
                }
            }
        });
    }

}
