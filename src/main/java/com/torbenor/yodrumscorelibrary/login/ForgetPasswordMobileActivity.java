/*
 * Completes a password reset for a phone-number account. onCreate shows a RegisterFragment and
 * reads the validation id and number that LoginMobileActivity.onCheckAccount put in the intent. It
 * then tells the user a code was sent to that number. When onResetPassword is called, the SMS code
 * and new password go to ApiClient.mobileForgetPassword together with the stored validateId and
 * mobile, and the integer reply picks a toast. Both fields must have been read in onCreate before
 * a reset call is made.
 */
package com.torbenor.yodrumscorelibrary.login;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;

import app.account.ForgetPasswordFragment;
import app.api.ApiClient;
import app.login.RegisterFragment;
import app.network.HttpCallback;

public class ForgetPasswordMobileActivity extends MDLActivityBase implements ForgetPasswordFragment.OnForgetPasswordListener {

    public RegisterFragment fragment;
    /**
     * Server-issued validation id from the "validateID" extra; onCreate overwrites the empty
     * default, and the value is null if the extra is absent.
     */
    public String validateId = "";
    public String mobile = "";

    public void showFragment()
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragment = new RegisterFragment();
        fragmentTransaction.replace(R.id.main_view, fragment);
        fragmentTransaction.commit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_mobile);
        showFragment();

        Intent i = getIntent();
        validateId = i.getStringExtra("validateID");
        mobile = i.getStringExtra("mobile");


        // The full number is appended as it is, with no masking.
        showAlertDialog("", getString(R.string.tip_sended) + mobile);
    }

    @Override
    public void onResetPassword(String smsCode, final String password, String captcha) {

        // The captcha argument is not sent; the request uses the mobile and validateId captured in
        // onCreate.
        ApiClient.getInstance().mobileForgetPassword(mobile, password, validateId, smsCode, new HttpCallback(){
            @Override
            public void onSuccess(String tag, byte[] responseBytes) {
                try {
                    // The body must be a plain decimal integer; any other text throws
                    // NumberFormatException, which is caught below as a system error.
                    int result = Integer.parseInt(new String(responseBytes, "UTF-8"));

                    switch (result) {
                        case -3560:
                            showToastResId(R.string.toast_register_for_neworks_fail);
                            break;
                        case -1422:
                            showToastResId(R.string.toast_mobile_not_found);
                            break;
                        // Only this code closes the activity after its toast; every other code
                        // leaves the form open for another try.
                        case -1427:
                            showToastResId(R.string.toast_password_is_worng);
                            finish();
                            break;
                        // Three different codes share the same SMS toast.
                        case -1372:
                        case -1371:
                        case -1373:
                            showToastResId(R.string.toast_sms_invalid);
                            break;
                        default:
                            showToastResId(R.string.toast_system_error);
                            break;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    showToastResId(R.string.toast_system_error);
                }
            }

            // Transport failures arrive here instead of onSuccess, so only the network toast is
            // shown.
            public void onError(Exception e) {
                super.onError(e);
                showToastResId(R.string.toast_network_error);
            }
        });
    }

    @Override
    public void onCaptchaClicked() {

    }

}
