package com.torbenor.yodrumscorelibrary.wxapi;

import android.app.Activity;
import android.os.Bundle;

import app.weixin.WeixinApiManager;

/**
 * Started by the WeChat SDK with the answer to an auth or share request.
 */
public class WXEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeixinApiManager.getInstance().handleIntent(getIntent());
        finish();
    }
}
