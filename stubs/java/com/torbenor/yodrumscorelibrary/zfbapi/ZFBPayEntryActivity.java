// Stand-in for the Alipay payment entry (billing): no payment service is here, so every order
// answers unpaid: it says so and finishes with RESULT_CANCELED.
package com.torbenor.yodrumscorelibrary.zfbapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.torbenor.yodrumscorelibrary.R;

public class ZFBPayEntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, R.string.zfb_pay_unavailable, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
