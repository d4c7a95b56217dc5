package com.torbenor.yodrumscorelibrary.wxapi;

import android.app.Activity;
import android.os.Bundle;

import app.weixin.WeixinApiManager;

/**
 * Started by the WeChat SDK with the answer to a pay request.
 */
public class WXPayEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeixinApiManager.getInstance().handleIntent(getIntent());
        finish();
    }
}
