/*
 * Shows a fixed layout, with no logic of its own, that LoginYodrumActivity opens when the account
 * lookup returns -2044.
 */
package com.torbenor.yodrumscorelibrary.login;

import android.os.Bundle;

import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;

public class ForgetPasswordYodrumFailActivity extends MDLActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_yodrum_fail);
    }
}
